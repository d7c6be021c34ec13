// Stand-in for the Baidu Map SDK's BitmapDescriptor (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

/** An icon, named by its drawable resource. */
public final class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
