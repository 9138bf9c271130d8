// Stand-in for the AMap SDK's TextureMapView (the SDK is a native map renderer that cannot run here): the same non-drawing map view as MapView.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
