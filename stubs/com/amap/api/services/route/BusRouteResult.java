// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: only named in the route listener, as the app plans drive routes only.
package com.amap.api.services.route;

public class BusRouteResult {
}
