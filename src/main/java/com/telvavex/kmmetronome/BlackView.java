package com.telvavex.kmmetronome;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The black look: the beat sweep drawn as a bar whose length is step percent of the width.
 */
public class BlackView extends View {
	public int step;
	public Paint paint = new Paint();

	public BlackView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setStep(int step) {
		this.step = step;
	}

	@Override
	public void onDraw(Canvas canvas) {
		canvas.drawColor(Color.BLACK);
		paint.setColor(Color.WHITE);
		int top = getHeight() * 2 / 5;
		canvas.drawRect(0, top, getWidth() * step / 100f, getHeight() - top, paint);
	}
}
