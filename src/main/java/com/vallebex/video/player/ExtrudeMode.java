package com.vallebex.video.player;

// Video extrude mode
enum ExtrudeMode {
    ExtrudeX,   // Extrude on X-axis
    ExtrudeY,   // Extrude on Y-axis
    /**
     * Both axes. PlayerManager starts with ExtrudeX.
     */
    ExtrudeXY
}
