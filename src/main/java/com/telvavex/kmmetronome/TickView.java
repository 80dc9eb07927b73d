/*
 * Draws one of two tick images, picked by setLeft, scaled to fit the view while keeping its aspect
 * ratio, and centered. Scaling runs once on the first onDraw and is cached in the fields until
 * setActionBarHeight clears the flag.
 */
package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class TickView extends View {

	public Bitmap scaledLeftTickBitmap;
	public Bitmap scaledRightTickBitmap;
	/**
	 * Guards the cached scaled bitmaps and offsets; false makes the next onDraw recompute them.
	 */
	public boolean bitmapsScaled = false;
	public int offsetX;
	public int offsetY;
	public Bitmap leftTickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tick_l);
	public Bitmap rightTickBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.tick_r);
	public boolean left;
	
	@Override
	public void onDraw(Canvas canvas) {
		if (!bitmapsScaled) {
			View parent = (View)getParent();
			
			int screenWidth = canvas.getWidth();
			int screenHeight = parent.getHeight();
			
			// The right bitmap is scaled to the left one's size.
			int bitmapWidth = leftTickBitmap.getWidth();
			int bitmapHeight = leftTickBitmap.getHeight();
			
			// Fit the tick bitmap into the available area, keeping its aspect ratio
			float sx = (screenWidth - 20) * 1.0f / bitmapWidth;
			float sy = (screenHeight - 20*2) * 1.0f / bitmapHeight;
			
			int scaledWidth, scaledHeight;
			// For example, a 500x840 area and a 200x400 bitmap give sx=480/200=2.4 and
			// sy=800/400=2.0, so sy wins: 400x800, with offsets 50 and 20.
			if (sx < sy) {
				scaledWidth = (int)(bitmapWidth * sx);
				scaledHeight = (int)(bitmapHeight * sx);
			} else {
				scaledWidth = (int)(bitmapWidth * sy);
				scaledHeight = (int)(bitmapHeight * sy);
			}
			
			scaledLeftTickBitmap = Bitmap.createScaledBitmap(leftTickBitmap, scaledWidth, scaledHeight, false);
			scaledRightTickBitmap = Bitmap.createScaledBitmap(rightTickBitmap, scaledWidth, scaledHeight, false);
			
			offsetX = (screenWidth - scaledWidth)/2;
			offsetY = (screenHeight - scaledHeight)/2;
			
			bitmapsScaled = true;
		}
		canvas.drawBitmap(left ? scaledLeftTickBitmap : scaledRightTickBitmap, offsetX, offsetY, null);
	}

	public TickView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActionBarHeight(int actionBarHeight) {
		// Only marks the cache stale, so the sizes are recomputed on the next onDraw.
		bitmapsScaled = false;
	}

	public void setLeft(boolean left) {
		this.left = left;
	}
}
