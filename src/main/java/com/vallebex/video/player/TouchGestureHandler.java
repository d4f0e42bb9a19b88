/*
 * A touch sequence starts in Down and becomes Click if released before moving 60 px on either axis
 * from the down point. The first larger move locks it to LeftRight or UpDown, whichever axis moved
 * more. While locked, each move sets offset from the last recorded point, and that point only
 * moves on when the delta passes a threshold, so small moves add up until they count. The screen
 * size is read from Settings once, when the object is built.
 */
package com.vallebex.video.player;

import android.view.MotionEvent;

import com.vallebex.video.support.Settings;

/**
 * Sorts a touch sequence into a click, a horizontal drag or a vertical drag. offset holds the
 * delta of the latest move.
 */
public final class TouchGestureHandler {
	// Gesture detection
	GestureState state = GestureState.None;
	private float lastX;
	private float lastY;
	private float downX;
	private float downY;
	float offset;
	boolean isLeftSide;
	
	private float swipeThreshold = 60f;
	private float screenHeight =Settings.getInt("h");
	private float screenWidth =Settings.getInt("w");
	
	TouchGestureHandler() {}

	/**
	 * Scales the offset by screen width: 108 px on a 1080 px wide screen gives 0.1; a zero offset
	 * gives 0.
	 */
	final float getOffsetRatio() {
		return offset != 0 ? offset / screenWidth : 0;
    }
	
	public final boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            state = GestureState.Down;
            lastX = event.getX();
            lastY = event.getY();
            downX = lastX;
            downY = lastY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    		float x = event.getX();
            float y = event.getY();
            if (state == GestureState.Down) {
                // The offset field is left unchanged on this path.
                float offsetX = x - downX;
                float offsetY = y - downY;
                if (offsetX < 0) offsetX = -offsetX;
                if (offsetY < 0) offsetY = -offsetY;
                // The 60 px dead zone is measured from the down point, so a slow drift still
                // counts once it adds up to 60 px.
                if (offsetX < swipeThreshold && offsetY < swipeThreshold)
                    return true;
                if (offsetX > offsetY) {
                    state = GestureState.LeftRight;
                } else {
                    state = GestureState.UpDown;
                }
                lastX = x;
                lastY = y;
            } else if (state == GestureState.LeftRight) {
                // Positive when the finger moves left. Below width/50 (21.6 px at width 1080),
                // offset is set back to 0 and lastX stays, so the next move is measured from the
                // same point.
                offset = lastX - x;
                if (offset > screenWidth / 50 || offset < -screenWidth / 50) {
                    lastX = x;
                    lastY = y;
                } else {
                	offset = 0;
                }
            } else if (state == GestureState.UpDown) {
            	// Compares the down x position with half of the stored height setting.
            	isLeftSide = downX < screenHeight / 2;
            	// The vertical delta also goes into offset and is positive when moving up. Its
            	// threshold is width/30.
            	offset = lastY - y;
                if (offset > screenWidth / 30 || offset < -screenWidth / 30) {
                    lastX = x;
                    lastY = y;
                } else {
                	offset = 0;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A move that locked an axis prevents the Click; any other state is left as it is on
            // release.
            if (state == GestureState.Down)
                state = GestureState.Click;
        }
        return true;
    }
}
