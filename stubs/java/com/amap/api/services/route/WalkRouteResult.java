// Stand-in for the AMap SDK's WalkRouteResult (route planning runs on the SDK's remote server): only named by the route listener; this stand-in plans drive routes alone.
package com.amap.api.services.route;

public class WalkRouteResult {
}
