// Listener of SlidingMenu, told each time the menu is opened.
package com.vallebex.video.thirdlib.slidingmenu;

public interface j
{
    /** Called each time the menu is shown (by d(), toggle() or a swipe). */
    void a();
}
