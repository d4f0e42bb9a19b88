// Swipeable one-page-per-screen flow of adapter views, used by the guidance screen.
package com.vallebex.video.thirdlib.viewflow;

import android.content.Context;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * AdapterView that builds every page as a child at once and lays the pages side by side at
 * multiples of its width. It shows the current page by scrolling to current * width. Touch
 * handling decides between a swipe and a child's tap, and page changes go through switchTo so the
 * indicator and the listener see the same page.
 */
public class ViewFlow extends AdapterView<Adapter>
{
    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private ViewSwitchListener listener;
    /** Index of the page on screen. */
    private int current;
    /** Horizontal distance, in pixels, a finger must move for a swipe. */
    private final int touchSlop;
    /**
     * Start of the current gesture, written on ACTION_DOWN by whichever touch path saw it first;
     * every swipe distance is measured from these values.
     */
    private float downX;
    private float downY;
    /** True once the current gesture is known to be a horizontal swipe. */
    private boolean dragging;

    /** Rebuilds the pages when the adapter's data changes. */
    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            // Both callbacks rebuild all pages from scratch; no page view is reused across
            // rebuilds.
            rebuildPages();
        }

        @Override
        public void onInvalidated()
        {
            rebuildPages();
        }
    };

    public ViewFlow(Context context)
    {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // The platform touch slop is already scaled for the screen density, so the swipe threshold
        // is a similar physical distance on every device.
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Binds the indicator, which then follows the page count and the current page. */
    public void setFlowIndicator(CircleFlowIndicator indicator)
    {
        this.indicator = indicator;
        // Pushes the count and page at once, so an indicator bound after setAdapter still starts
        // with the right state.
        updateIndicator();
    }

    /** Sets the page-switch listener. */
    public void setOnViewSwitchListener(ViewSwitchListener listener)
    {
        this.listener = listener;
    }

    @Override
    public Adapter getAdapter()
    {
        return this.adapter;
    }

    /** Sets the adapter: one page per item, showing page 0. */
    @Override
    public void setAdapter(Adapter adapter)
    {
        // Detaching from the old adapter first stops its later data changes from rebuilding this
        // flow.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(this.observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(this.observer);
        // A new adapter always starts at page 0, even when the old position would still exist.
        this.current = 0;
        rebuildPages();
    }

    /** Creates one child per adapter item, keeping the current page when it still exists. */
    private void rebuildPages()
    {
        // Old pages are dropped without a layout pass; the requestLayout at the end then measures
        // and places the new set together.
        removeAllViewsInLayout();
        int count = getCount();
        for (int k = 0; k < count; k++)
        {
            // convertView is always null, so each page is a new view; the page's own layout params
            // are kept, and defaults are used only when it has none.
            View page = this.adapter.getView(k, null, this);
            LayoutParams params = page.getLayoutParams();
            if (params == null)
                params = generateDefaultLayoutParams();
            addViewInLayout(page, -1, params, true);
        }
        // Clamps the page: with current 4, a shrink to 3 pages moves to page 2, and a shrink to 0
        // pages gives 0. The listener is not called here.
        if (this.current >= count)
            this.current = Math.max(0, count - 1);
        snap();
        updateIndicator();
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount()
    {
        return this.adapter == null ? 0 : this.adapter.getCount();
    }

    @Override
    public int getSelectedItemPosition()
    {
        // An empty flow reports INVALID_POSITION instead of the leftover 0.
        return getCount() == 0 ? INVALID_POSITION : this.current;
    }

    @Override
    public long getSelectedItemId()
    {
        return getCount() == 0 ? INVALID_ROW_ID : this.adapter.getItemId(this.current);
    }

    @Override
    public View getSelectedView()
    {
        // Children are added in adapter order, so the child index equals the page index; with no
        // pages this gives null.
        return this.current < getChildCount() ? getChildAt(this.current) : null;
    }

    /** Jumps straight to a page; tells the listener when the page changes. */
    @Override
    public void setSelection(int position)
    {
        int count = getCount();
        if (count == 0)
            return;
        // Out-of-range positions are clamped: -3 becomes 0, and 10 with 4 pages becomes 3.
        int target = Math.max(0, Math.min(position, count - 1));
        if (target == this.current)
        {
            // Staying on the same page only re-scrolls and never calls the listener.
            snap();
            return;
        }
        switchTo(target);
    }

    /** Re-snaps to the current page after a size or orientation change. */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        snap();
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The view takes the size it is given; every page gets exactly that size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // An UNSPECIFIED size falls back to the screen size, because the flow has no natural size
        // of its own.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
            width = getResources().getDisplayMetrics().widthPixels;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
            height = getResources().getDisplayMetrics().heightPixels;
        // Every page is measured EXACTLY at the flow's size, which keeps the k * width layout and
        // the scroll arithmetic in step.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int k = 0; k < getChildCount(); k++)
            getChildAt(k).measure(childWidthSpec, childHeightSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        // Pages sit side by side, one view width apart.
        int width = right - left;
        int height = bottom - top;
        for (int k = 0; k < getChildCount(); k++)
            getChildAt(k).layout(k * width, 0, (k + 1) * width, height);
        // During a drag the finger sets the scroll position, so a layout pass must not pull the
        // page back.
        if (!this.dragging)
            snap();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A new width moves every page boundary, so the scroll offset is recomputed from the new
        // width.
        snap();
    }

    /** Scrolls so the current page fills the view. */
    private void snap()
    {
        // Before the first layout the width is 0 and this scrolls to 0; onSizeChanged and onLayout
        // correct it later.
        scrollTo(this.current * getWidth(), 0);
    }

    private void updateIndicator()
    {
        if (this.indicator != null)
            this.indicator.setPages(getCount(), this.current);
    }

    /** Makes a page current at once, updates the indicator and tells the listener. */
    private void switchTo(int position)
    {
        // current is set first, so snap, the indicator and getSelectedView all see the new page
        // before the listener runs.
        this.current = position;
        snap();
        updateIndicator();
        if (this.listener != null)
            this.listener.onSwitched(getSelectedView(), position);
    }

    /** Ends a swipe of horizontal distance dx (negative = finger moved left). */
    private void finishSwipe(float dx)
    {
        int count = getCount();
        if (count == 0)
            return;
        // The finger must travel more than the slop: with a slop of 16, dx -40 moves forward and
        // dx -10 only snaps back.
        if (dx < -this.touchSlop)
        {
            // Finger moved left: next page, or "past the end" on the last page.
            if (this.current < count - 1)
                switchTo(this.current + 1);
            else
            {
                // The page stays put; only the listener learns that the user swiped on past the
                // end.
                snap();
                if (this.listener != null)
                    this.listener.onSwitched(null, this.current);
            }
        }
        else if (dx > this.touchSlop && this.current > 0)
            switchTo(this.current - 1);
        else
            snap();
    }

    /** True when the finger has moved clearly more sideways than up or down. */
    private boolean isHorizontalSwipe(MotionEvent ev)
    {
        float dx = Math.abs(ev.getX() - this.downX);
        float dy = Math.abs(ev.getY() - this.downY);
        // Both conditions must hold: at dx 30 and dy 40, the gesture stays with the child even
        // though it is past the slop.
        return dx > this.touchSlop && dx > dy;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.dragging = false;
                // Returning false on DOWN lets the children receive the touch; the flow only
                // records where it started.
                return false;
            case MotionEvent.ACTION_MOVE:
                // Takes over the gesture from a child once it is a horizontal swipe.
                if (isHorizontalSwipe(ev))
                {
                    this.dragging = true;
                    // Returning true makes the platform cancel the child's touch and send the rest
                    // of the gesture to onTouchEvent.
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A child took the touch and no move was seen: the swipe is judged here.
                if (isHorizontalSwipe(ev))
                    finishSwipe(ev.getX() - this.downX);
                this.dragging = false;
                return false;
            default:
                // A cancel or any other action ends the drag state without switching page.
                this.dragging = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // With no pages the flow does not consume the touch, so it can reach views behind it.
        if (getCount() == 0)
            return false;
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                this.downX = ev.getX();
                this.downY = ev.getY();
                this.dragging = false;
                // The flow must consume DOWN to receive the MOVE and UP events of the same
                // gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.dragging && isHorizontalSwipe(ev))
                    this.dragging = true;
                if (this.dragging)
                {
                    // The pages follow the finger, kept within the first and last page.
                    int width = getWidth();
                    // Example: width 480 on page 1 with the finger 100 px to the left gives x =
                    // 480 + 100 = 580, which is then clamped to between 0 and (count-1)*480.
                    int x = this.current * width - (int) (ev.getX() - this.downX);
                    scrollTo(Math.max(0, Math.min(x, (getCount() - 1) * width)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
                this.dragging = false;
                // dragging is cleared before finishSwipe, so any later layout pass snaps again.
                finishSwipe(ev.getX() - this.downX);
                return true;
            case MotionEvent.ACTION_CANCEL:
                this.dragging = false;
                // A cancelled gesture never changes the page.
                snap();
                return true;
            default:
                return true;
        }
    }
}
