package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The modern look's beat LEDs: size LEDs in a row, the one at phase lit and none lit at phase -1.
 */
public class LedsView extends View {
	public int phase = -1;
	public int size = 4;
	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LedsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPhase(int phase) {
		this.phase = phase;
	}

	public void setSize(int size) {
		this.size = size;
	}

	@Override
	public void onDraw(Canvas canvas) {
		float cell = getWidth() * 1.0f / size;
		float radius = Math.min(cell, getHeight()) * 0.35f;
		for (int i = 0; i < size; i++) {
			paint.setColor(i == phase ? (i == 0 ? Color.RED : Color.GREEN) : Color.DKGRAY);
			canvas.drawCircle(cell * i + cell / 2, getHeight() / 2f, radius, paint);
		}
	}
}
