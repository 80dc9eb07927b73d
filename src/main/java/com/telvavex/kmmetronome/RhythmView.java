/*
 * Draws a single row of note images for a list of note codes passed in through setData, scaling
 * every note to the view's height with the first bitmap's aspect ratio and stopping once the row
 * reaches the canvas width.
 */
package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class RhythmView extends View {
	/**
	 * onDraw iterates this list directly, so setData has to be called before the view is first
	 * drawn.
	 */
	public ArrayList<Integer> notes;
	/**
	 * Zero until the first draw; once set, it and noteHeight are kept, so a later change in view
	 * height does not rescale the notes.
	 */
	public int noteWidth;
	public int noteHeight;

    public RhythmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public void setData(ArrayList<Integer> notes){
		this.notes = notes;
	}
    @Override
    public void onDraw(Canvas canvas){
    	int width = canvas.getWidth();
    	int xPos = 0;
    	// every note advances by the width of the first one
    	int step = 0;
    	// A note is still drawn if it starts inside the width, even when it overhangs the right
    	// edge.
    	for(int i=0;i<notes.size() && xPos < width;++i){
    		Bitmap b;
    		// Note values 12, 24, 48, 96, their accented forms 268, 280, 304, 352, and codes 1 to
    		// 4, 16, 32 and -2 pick light images; any other code leaves b null.
    		switch (notes.get(i)){
            case 1:
            	b=BitmapFactory.decodeResource(getResources(), R.drawable.demisemiquaver_white);
            	break;
            case 2:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.semiquaver_white);
                break;
            case 3:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.quaver_white);
                break;
            case 4:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.crotchet_white);
                break;
            case -2:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.accent_white);
                break;
            case 12:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2_white);
                break;
            case 16:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.sextuplet_white);
                break;
            case 24:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2_white);
                break;
            case 32:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.triplet_white);
                break;
            case 48:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.eight2_white);
                break;
            case 96:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.quarter2_white);
                break;
            case 268:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.thirty_second2a_white);
                break;
            case 280:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.sixteenth2a_white);
                break;
            case 304:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.eight2a_white);
                break;
            case 352:
                b= BitmapFactory.decodeResource(getResources(), R.drawable.quarter2a_white);
                break;
            default:
                b = null;
        }
    		if(noteWidth==0){
        		int bWidth=b.getWidth(),bHeight=b.getHeight();
        		noteHeight=getHeight();
        		// Keeps the bitmap's aspect: a 60x120 image in a 90-pixel-high view gives a
        		// 45-pixel width.
        		noteWidth=noteHeight*bWidth/bHeight;
        	}
        	b = Bitmap.createScaledBitmap(b, noteWidth, noteHeight, true);
        	if(i==0) step = b.getWidth();
        	canvas.drawBitmap(b, xPos, 0, null);
        	xPos+=step;
        }
    }
}
