// Page-switch listener of ViewFlow: told the new page's view (null past the last page) and its position.
package com.vallebex.video.thirdlib.viewflow;

import android.view.View;

/**
 * Called from ViewFlow's switchTo and from a swipe past the last page; re-selecting the same page
 * and rebuilding the pages never call it.
 */
public interface ViewSwitchListener
{
    /**
     * Called after each page switch with the new page's view and position; called with a null view
     * and the last position when the user swipes on past the last page.
     */
    void onSwitched(View view, int position);
}
