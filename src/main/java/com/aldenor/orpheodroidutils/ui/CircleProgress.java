/*
 * A custom View that draws a circular progress arc starting at the top, with one line of text
 * centred inside it. The setters store the progress, colour and text, then call invalidate so that
 * onDraw repaints. On every pass, onDraw derives the stroke width, the text size and the arc
 * bounds from the current view size, so the drawing follows any resize.
 */
package com.aldenor.orpheodroidutils.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a progress arc in the given colour around a centred text.
 */
public class CircleProgress extends View {

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int progress;
    private String text = "";

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress, int color) {
        this.progress = progress;
        arcPaint.setColor(color);
        textPaint.setColor(color);
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a tenth of the shorter side, so a 200x300 view draws a 20px stroke and
        // 50px text.
        float stroke = Math.min(getWidth(), getHeight()) / 10f;
        arcPaint.setStrokeWidth(stroke);
        textPaint.setTextSize(stroke * 2.5f);
        // The bounds are inset by the stroke width on every side, which keeps the whole thick
        // stroke inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // The arc starts at -90 degrees, which is twelve o'clock, and sweeps clockwise by 3.6
        // degrees per unit, so progress 25 draws a quarter circle and 100 a full one.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, arcPaint);
        // Ascent is negative, so subtracting ascent and descent and halving places the baseline
        // where the glyphs sit vertically centred.
        canvas.drawText(text, getWidth() / 2f, (getHeight() - textPaint.ascent() - textPaint.descent()) / 2f, textPaint);
    }
}
