package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * The classic look's metronome body, drawn behind the TickView as a trapezoid that fills the view.
 */
public class MetronomeView extends View {
	public Path body;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MetronomeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.rgb(120, 70, 30));
	}

	@Override
	public void onDraw(Canvas canvas) {
		// The shape is fitted on the first draw and kept until setActionBarHeight clears it.
		if (body == null) {
			int w = getWidth(), h = getHeight();
			body = new Path();
			body.moveTo(w * 0.35f, h * 0.05f);
			body.lineTo(w * 0.65f, h * 0.05f);
			body.lineTo(w * 0.85f, h * 0.95f);
			body.lineTo(w * 0.15f, h * 0.95f);
			body.close();
		}
		canvas.drawPath(body, paint);
	}

	/**
	 * Makes the next onDraw fit the body again, as TickView does with its bitmaps.
	 */
	public void setActionBarHeight(int actionBarHeight) {
		body = null;
	}
}
