// Side menu that takes over the activity's window content and slides it right to show a menu behind it.
package com.vallebex.video.thirdlib.slidingmenu;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Two full-size children, behind and then above, so above draws on top. Opening sets above's
 * translationX rather than laying the views out again, and behind is visible only while some of it
 * is uncovered. menuShowing is the resting state, and the offset follows it except during a drag;
 * applyState, onLayout and the touch handlers restore that link.
 */
public class SlidingMenu extends FrameLayout
{
    /** Width of the left edge strip that starts a swipe in margin touch mode (0), in dp. */
    private static final int MARGIN_DP = 48;

    /** Holds the menu layout, under the content. */
    private final FrameLayout behind;
    /** Holds the activity's content, slid right to show the menu. */
    private final FrameLayout above;
    /**
     * Black paint whose alpha is set on each frame to dim the uncovered menu.
     */
    private final Paint dimPaint = new Paint();
    /**
     * Sideways movement, in pixels, past which a touch counts as a swipe rather than a tap.
     */
    private final int touchSlop;
    private final float density;

    /** 0 = menu on the left (the only side laid out). */
    private int side;
    /** 1 = swipe anywhere on the content, 0 = only from the left margin. */
    private int touchMode = 1;
    /** Whether swipes open and close the menu. */
    private boolean slidingEnabled = true;
    /**
     * In pixels; it stays 0 until setDefaultShadowWidth, and no shadow is drawn while it is 0.
     */
    private int shadowWidth;
    private Drawable shadow;
    /** Width of the content strip left in view while the menu is shown, in pixels. */
    private int behindOffset;
    /**
     * Between 0 and 1, clamped in setFadeDegree; 0 turns dimming off.
     */
    private float fadeDegree;
    private OnOpenListener openListener;
    /**
     * The resting state; the drawn offset differs from it only during a drag.
     */
    private boolean menuShowing;

    // State of the current touch gesture.
    private float downX;
    private float downY;
    /**
     * The content offset at touch-down; a drag moves the content relative to it.
     */
    private float downOffset;
    /**
     * Set once a move qualifies as a swipe; while it is set, onLayout does not snap the content
     * back.
     */
    private boolean dragging;
    /** True when the gesture started on the content strip while the menu was shown. */
    private boolean downOnStrip;

    public SlidingMenu(Activity activity)
    {
        super(activity);
        this.density = getResources().getDisplayMetrics().density;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.dimPaint.setColor(Color.BLACK);
        this.behind = new FrameLayout(activity);
        this.behind.setVisibility(View.INVISIBLE);
        addView(this.behind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.above = new FrameLayout(activity);
        addView(this.above, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Sets the menu side: 0 = left. */
    public void setMode(int side)
    {
        this.side = side;
    }

    /** Sets the touch mode: 1 = swipe anywhere on the content, 0 = only from the left margin. */
    public void setTouchModeAbove(int touchMode)
    {
        this.touchMode = touchMode;
    }

    /** Enables or disables opening and closing by swipe; showMenu(), showContent() and toggle() always work. */
    public void setSlidingEnabled(boolean enabled)
    {
        this.slidingEnabled = enabled;
        // Ending a drag in progress snaps the content back to its resting position, and
        // canStartSwipe then keeps the rest of the gesture from starting a new drag.
        if (!enabled && this.dragging)
        {
            this.dragging = false;
            applyState();
        }
    }

    /** Sets the shadow width to the default 15dp. */
    public void setDefaultShadowWidth()
    {
        // For example, density 2.0 gives 30 px.
        this.shadowWidth = Math.round(15 * this.density);
        invalidate();
    }

    /** Sets the shadow drawn at the content's left edge while the menu is (partly) shown. */
    public void setShadowDrawable(int drawableResId)
    {
        this.shadow = getContext().getDrawable(drawableResId);
        invalidate();
    }

    /** Sets the behind offset to the default 60dp: that much content stays in view when the menu is shown. */
    public void setDefaultBehindOffset()
    {
        // For example, density 3.0 leaves 180 px of content in view.
        this.behindOffset = Math.round(60 * this.density);
        // The menu is as wide as the view minus the offset.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.behind.getLayoutParams();
        params.rightMargin = this.behindOffset;
        this.behind.setLayoutParams(params);
        // Applied again so that an open menu moves to the new maxOffset at once.
        applyState();
    }

    /** Sets how much (0..1) the menu is dimmed while the content covers it. */
    public void setFadeDegree(float degree)
    {
        // For example, 1.5 becomes 1 and -0.2 becomes 0.
        this.fadeDegree = Math.max(0f, Math.min(1f, degree));
        invalidate();
    }

    /**
     * Moves the activity's window content (the decor view's first child) into this view and puts
     * this view in the decor view in its place.
     */
    public void attachToActivity(Activity activity)
    {
        // A view that is already attached is left alone, so a second call does not move the
        // content again.
        if (getParent() != null)
            return;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is taken as the window content; when there is none, only this
        // view is added.
        View content = decor.getChildAt(0);
        if (content != null)
        {
            // Keeps the window background behind the content once it slides off the decor.
            if (content.getBackground() == null && decor.getBackground() != null)
            {
                // A new drawable is made from the background's constant state, so the decor keeps
                // its own drawable.
                Drawable.ConstantState state = decor.getBackground().getConstantState();
                if (state != null)
                    content.setBackground(state.newDrawable(getResources()));
            }
            // Removed first, because a view can have only one parent.
            decor.removeView(content);
            this.above.addView(content, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        // Index 0 puts this view in the content's old slot, ahead of the decor's other children.
        decor.addView(this, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into the menu container. */
    public void setMenu(int layoutResId)
    {
        // Replaces any earlier menu, so repeated calls leave a single menu.
        this.behind.removeAllViews();
        // Inflating against behind without attaching gives the menu root layout params from
        // behind.
        View menu = LayoutInflater.from(getContext()).inflate(layoutResId, this.behind, false);
        this.behind.addView(menu);
    }

    /** Sets the listener called each time the menu is shown. */
    public void setOnOpenListener(OnOpenListener listener)
    {
        this.openListener = listener;
    }

    /** Shows the menu at once and tells the listener. */
    public void showMenu()
    {
        // Ends any drag in progress before snapping, so onLayout keeps the content at the new
        // resting state.
        this.dragging = false;
        this.menuShowing = true;
        applyState();
        // Called after the content has moved, and on every showMenu call, even when the menu was
        // already shown.
        if (this.openListener != null)
            this.openListener.onOpen();
    }

    /** Shows the content (closes the menu) at once. */
    public void showContent()
    {
        this.dragging = false;
        this.menuShowing = false;
        applyState();
    }

    /** Whether the menu is showing. */
    public boolean isMenuShowing()
    {
        return this.menuShowing;
    }

    /** Closes the menu if it is showing, else shows it. */
    public void toggle()
    {
        if (this.menuShowing)
            showContent();
        else
            showMenu();
    }

    /** Content shift when the menu is fully shown: the view width (or screen width before layout) minus the offset. */
    private int maxOffset()
    {
        // For example, width 1080 and offset 180 give 900. Before layout getWidth is 0, so the
        // screen width is used instead.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        // Clamped at 0 so an offset wider than the view leaves the content in place instead of
        // shifting it left.
        return Math.max(0, width - this.behindOffset);
    }

    /** Current content shift, in pixels. */
    private float offset()
    {
        return this.above.getTranslationX();
    }

    /** Shifts the content and shows the menu container when any of it is uncovered. */
    private void setOffset(float offset)
    {
        this.above.setTranslationX(offset);
        // At offset 0 the menu is made invisible, so it is not drawn under content that covers it
        // fully.
        this.behind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        invalidate();
    }

    /** Puts the content where the open/closed state says. */
    private void applyState()
    {
        // Snaps straight to the target, with no animation.
        setOffset(this.menuShowing ? maxOffset() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // The width is known now: re-applies the state with it.
        if (!this.dragging)
            applyState();
    }

    /** Left edge of the content on screen. */
    private int contentLeft()
    {
        return this.above.getLeft() + Math.round(offset());
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Children draw first, so the dim and the shadow go on top of the uncovered menu.
        super.dispatchDraw(canvas);
        int left = contentLeft();
        // Nothing extra is drawn while the menu is fully covered.
        if (left <= 0)
            return;
        // Dims the uncovered menu, less as the content moves away.
        int max = maxOffset();
        // For example, offset 450 of a maximum of 900 gives covered 0.5, and with fadeDegree 0.6
        // the alpha is (int)(0.6 × 0.5 × 255) = 76; a fully open menu gets 0.
        float covered = max > 0 ? 1f - Math.min(1f, offset() / max) : 0f;
        int alpha = (int) (this.fadeDegree * covered * 255);
        if (alpha > 0)
        {
            this.dimPaint.setAlpha(alpha);
            canvas.drawRect(0, 0, left, getHeight(), this.dimPaint);
        }
        // Shadow just left of the content's edge.
        if (this.shadow != null && this.shadowWidth > 0)
        {
            // For example, left 450 and width 30 place the shadow from 420 to 450.
            this.shadow.setBounds(left - this.shadowWidth, 0, left, getHeight());
            this.shadow.draw(canvas);
        }
    }

    /** Whether a swipe may start from this touch-down position. */
    private boolean canStartSwipe()
    {
        if (!this.slidingEnabled)
            return false;
        // An open menu can always be swiped shut, whatever the touch mode.
        if (this.touchMode == 1 || this.menuShowing)
            return true;
        // In margin mode a closed menu opens only from the left 48dp, e.g. 144 px at density 3.0.
        return this.downX <= MARGIN_DP * this.density;
    }

    /** Whether the finger has moved clearly sideways, in a direction that moves the menu. */
    private boolean isMenuDrag(MotionEvent ev)
    {
        float dx = ev.getX() - this.downX;
        float dy = ev.getY() - this.downY;
        // A move counts only once it passes the slop and is more sideways than vertical, so
        // vertical scrolling in the content keeps its touches.
        if (Math.abs(dx) <= this.touchSlop || Math.abs(dx) <= Math.abs(dy))
            return false;
        // Right opens (unless fully shown), left closes (unless fully hidden).
        return dx > 0 ? this.downOffset < maxOffset() : this.downOffset > 0;
    }

    private void onDown(MotionEvent ev)
    {
        this.downX = ev.getX();
        this.downY = ev.getY();
        this.downOffset = offset();
        this.dragging = false;
        // For example, with the menu open at offset 900, a down at x 950 is on the content strip
        // and one at x 400 is on the menu.
        this.downOnStrip = this.menuShowing && this.downX >= contentLeft();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                onDown(ev);
                // While the menu is shown, touches on the content strip belong to this view.
                return this.downOnStrip;
            case MotionEvent.ACTION_MOVE:
                // Returning true sends the rest of the gesture to onTouchEvent and cancels it for
                // the child that had it.
                if (canStartSwipe() && isMenuDrag(ev))
                {
                    this.dragging = true;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                // Reached when no child consumed the down, or after onInterceptTouchEvent claimed
                // it; onDown then runs again with the same values.
                onDown(ev);
                // Keeps the gesture only when it may move or close the menu.
                return this.downOnStrip || canStartSwipe();
            case MotionEvent.ACTION_MOVE:
                // Needed when this view took the gesture at touch-down, because interception is
                // not consulted for the moves that follow.
                if (!this.dragging && canStartSwipe() && isMenuDrag(ev))
                    this.dragging = true;
                if (this.dragging)
                {
                    // The content follows the finger, between closed and fully shown.
                    float moved = this.downOffset + ev.getX() - this.downX;
                    // For example, with downOffset 900 and the finger 300 px to the left, the
                    // offset is 600; past either end the content stops at 0 or at maxOffset.
                    setOffset(Math.max(0, Math.min(moved, maxOffset())));
                }
                return true;
            case MotionEvent.ACTION_UP:
            {
                float dx = ev.getX() - this.downX;
                if (this.dragging)
                {
                    this.dragging = false;
                    // Only the net move since touch-down decides: right past the slop opens, left
                    // past it closes, and anything shorter snaps back.
                    if (dx > this.touchSlop)
                    {
                        // showMenu runs only when the menu was closed, so the open listener is not
                        // called again for a menu that is already open.
                        if (!this.menuShowing)
                            showMenu();
                        else
                            applyState();
                    }
                    else if (dx < -this.touchSlop)
                        showContent();
                    else
                        applyState();
                }
                else if (this.downOnStrip && Math.abs(dx) <= this.touchSlop)
                    // A tap on the content strip closes the menu.
                    showContent();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture, for example one taken over by a parent, leaves the menu at
                // its resting state.
                this.dragging = false;
                applyState();
                return true;
            default:
                // Other actions, such as extra pointers, are consumed and have no effect.
                return true;
        }
    }
}
