package com.vallebex.video.player;

// Gesture states
enum GestureState {
    None,   // Idle
    Down,   // Finger down on screen
    /**
     * UpDown and LeftRight are fixed once movement passes the swipe threshold, and they last until
     * the next down.
     */
    UpDown, // Moving up and down
    LeftRight,  // Moving left and right
    Click,  // A click action captured
    Cancle
}
