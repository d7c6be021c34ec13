// Stand-in for the Baidu Map SDK's BitmapDescriptorFactory (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
