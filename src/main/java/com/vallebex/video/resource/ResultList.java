package com.vallebex.video.resource;

import java.util.ArrayList;

/**
 * The videos a list page shows, in the server's order.
 */
public final class ResultList extends ArrayList<VideoInfo> {
}
