// Row of page dots under a ViewFlow: one circle per page, the current page's circle filled.
package com.vallebex.video.thirdlib.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * View that draws one circle per page in a single centred row. Its measured size comes from
 * rowWidth plus the radius and stroke, and ViewFlow drives it through setPages.
 */
public class CircleFlowIndicator extends View
{
    /** Outline colour of every circle. */
    private static final int STROKE_COLOR = 0xFFAAAAAA;
    /** Fill colour of the current page's circle. */
    private static final int FILL_COLOR = 0xFFFFFFFF;

    /**
     * strokePaint serves both sizing, where its stroke width widens the row in rowWidth and
     * onMeasure, and drawing, where it outlines every circle; fillPaint paints only the current
     * page's circle.
     */
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Circle radius and gap between circles, in pixels. */
    private final float radius;
    /**
     * Radius and gap are 4 and 6 density-independent pixels converted with the display density, so
     * at density 2 the radius is 8 px and the gap 12 px.
     */
    private final float gap;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context)
    {
        this(context, null);
    }

    public CircleFlowIndicator(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        this.radius = 4 * density;
        this.gap = 6 * density;
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // The stroke is at least one pixel wide: 1 px at density 0.75, 3 px at density 3.
        this.strokePaint.setStrokeWidth(Math.max(1f, density));
        this.strokePaint.setColor(STROKE_COLOR);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setColor(FILL_COLOR);
    }

    /** Sets the page count and the current page; called by ViewFlow on binding and on every switch. */
    void setPages(int count, int current)
    {
        // The comparison uses the count as passed, before clamping, so a page switch alone only
        // redraws, while a change in the number of pages also asks for a new layout because the
        // width depends on it.
        boolean countChanged = count != this.count;
        // Negative counts are stored as 0, which rowWidth and onDraw treat as nothing to draw.
        this.count = Math.max(0, count);
        this.current = current;
        if (countChanged)
            requestLayout();
        invalidate();
    }

    /** Number of circles drawn (the flow's page count). */
    public int getPageCount()
    {
        return this.count;
    }

    /** Index of the filled circle (the flow's current page). */
    public int getCurrentPage()
    {
        return this.current;
    }

    /** Width of the row of circles, without padding. */
    private int rowWidth()
    {
        if (this.count == 0)
            return 0;
        // Example at density 2 with 3 pages (radius 8, gap 12, stroke 2): 3*16 + 2*12 + 2*2 = 76
        // px, the stroke allowance covering both ends of the row.
        return (int) Math.ceil(this.count * 2 * this.radius + (this.count - 1) * this.gap + 2 * this.strokePaint.getStrokeWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Wraps to the row of circles plus padding; fills whatever exact size the parent asks for.
        int wantedWidth = rowWidth() + getPaddingLeft() + getPaddingRight();
        // One diameter plus the same stroke allowance, e.g. 16 + 4 = 20 px at density 2, before
        // padding.
        int wantedHeight = (int) Math.ceil(2 * this.radius + 2 * this.strokePaint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        // resolveSize takes the wanted size under AT_MOST unless it exceeds the limit, takes the
        // parent's size under EXACTLY and the wanted size under UNSPECIFIED.
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (this.count == 0)
            return;
        // Centres the row inside the padded area.
        float innerLeft = getPaddingLeft();
        float innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float innerTop = getPaddingTop();
        float innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // row leaves out the stroke allowance, so centring uses only the diameters and gaps.
        float row = this.count * 2 * this.radius + (this.count - 1) * this.gap;
        // x is the first circle's centre: with innerWidth 100 and row 72 (3 pages at density 2), x
        // = 0 + 14 + 8 = 22.
        float x = innerLeft + (innerWidth - row) / 2 + this.radius;
        float y = innerTop + innerHeight / 2;
        for (int k = 0; k < this.count; k++)
        {
            // The filled disc is drawn before the outline so the outline stays on top of it.
            if (k == this.current)
                canvas.drawCircle(x, y, this.radius, this.fillPaint);
            canvas.drawCircle(x, y, this.radius, this.strokePaint);
            // The step between centres is one diameter plus the gap, 28 px in the example, giving
            // centres 22, 50 and 78.
            x += 2 * this.radius + this.gap;
        }
    }
}
