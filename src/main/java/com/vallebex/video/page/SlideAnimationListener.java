/*
 * Ends the slides started by BasePage.animateSlide: it detaches the finished animation from the
 * page's view and, when asked, hides that view.
 */
package com.vallebex.video.page;

import android.view.View;
import android.view.animation.Animation;

final class SlideAnimationListener implements Animation.AnimationListener {

    final BasePage page;
    final Boolean hideOnEnd;

    SlideAnimationListener(BasePage page, Boolean hideOnEnd) {
        this.page = page;
        this.hideOnEnd = hideOnEnd;
    }

    @Override
    public final void onAnimationEnd(Animation animation) {	//图层动画结束
        // Detaching the finished animation first means the view is left at its layout position
        // before any visibility change.
        page.rootView.clearAnimation();
        // True for the page that slid out, so it ends hidden; the incoming page keeps its
        // visibility.
        if (hideOnEnd) {
            page.rootView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
        // Nothing
    }

    @Override
    public final void onAnimationStart(Animation animation) {
        // Nothing
    }
}
