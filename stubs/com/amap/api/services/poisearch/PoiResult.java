// Stand-in for the AMap SDK (com.amap.api.*), which can't be had here: a page of places; only named in the listener, as the app runs no keyword POI search.
package com.amap.api.services.poisearch;

public class PoiResult {
}
