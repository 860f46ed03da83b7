/*
 * A drawable that fills its whole canvas with one colour as a rounded rectangle, using an
 * anti-aliased fill paint and a corner radius of 15 pixels. Alpha and colour-filter calls have no
 * effect, so the constructor colour alone sets the look.
 */
package com.peldavia.v7pelletburner.utils;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;

public class RoundedRecangleWithColor extends GradientDrawable
{
	private Paint	paint	= new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundedRecangleWithColor(int color)
	{

		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);

	}

	@Override
	public void draw(Canvas canvas)
	{
		// The rectangle spans the canvas size, not the drawable's bounds.
		RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
		canvas.drawRoundRect(rect, 15, 15, paint);
	}

	@Override
	public void setAlpha(int alpha)
	{

	}

	@Override
	public void setColorFilter(ColorFilter cf)
	{

	}

	@Override
	public int getOpacity()
	{
		return 0;
	}

}
