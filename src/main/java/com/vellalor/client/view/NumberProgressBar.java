/*
 * Draws a horizontal bar whose filled part, percentage text and empty part sit side by side, so
 * the text moves along with the progress. setProgress clamps the value and asks for a redraw.
 * onMeasure sizes the height from the text font plus padding, and onDraw splits the width among
 * the three parts.
 */
package com.vellalor.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 下载进度条：已完成部分、百分比文字、未完成部分
 */
public class NumberProgressBar extends View {
    /**
     * Nothing here changes max, so progress works as a percentage.
     */
    private int max = 100;
    private int progress = 0;
    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight, textOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        reachedPaint.setColor(Color.parseColor("#36b3a2"));
        unreachedPaint.setColor(Color.parseColor("#cccccc"));
        textPaint.setColor(Color.parseColor("#36b3a2"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        barHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        textOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height fits one line of text plus vertical padding; the width is taken as given by the
        // parent.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    public void setProgress(int progress) {
        // Clamped to 0..max, so 120 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public String getProgressText() {
        // Integer division: 37 with max 100 gives "37%".
        return progress * 100 / max + "%";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = getProgressText();
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The fill scales the room left after the text and its two gaps: 300 px of room, text 30,
        // gaps 8 each, at 50 gives 254 × 50 / 100 = 127 px of fill.
        float reachedEnd = left + (right - left - textWidth - 2 * textOffset) * progress / max;
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        float textStart = reachedEnd + textOffset;
        // Shifting the baseline by half of descent plus ascent centers the glyphs on the bar.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        // At full progress unreachedStart equals right, so the empty part is not drawn.
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
