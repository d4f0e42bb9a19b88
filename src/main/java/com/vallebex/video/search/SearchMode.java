package com.vallebex.video.search;

/**
 * Chooses the rf suffix in requestPage. HEATWORD also changes the hid parameter.
 */
public enum SearchMode
{
	// search modes
    HANDWRITE,HEATWORD,HISTORY
}
