// Listener of SlidingMenu, told each time the menu is opened.
package com.vallebex.video.thirdlib.slidingmenu;

/**
 * Registered through SlidingMenu.setOnOpenListener; called after the content has moved to the open
 * position.
 */
public interface OnOpenListener
{
    /** Called each time the menu is shown (by showMenu(), toggle() or a swipe). */
    void onOpen();
}
