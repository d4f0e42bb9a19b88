/*
 * Caps each route at six pooled connections, the same as the shared client's total limit.
 */
package com.vallebex.video.net;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnectionsPerRoute implements ConnPerRoute {
    public final int getMaxForRoute(HttpRoute route) {
        return 6;
    }
}
