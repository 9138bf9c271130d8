// Stand-in for the AMap SDK's Polyline (the SDK is a native map renderer that cannot run here): a line kept in its map's list, not drawn.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;

    public Polyline(List<Polyline> owner, PolylineOptions options) {
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }
}
