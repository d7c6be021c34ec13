// Stand-in for the Baidu Map SDK's UiSettings (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

/** Gesture and control switches; the stand-in's flat map only pans and zooms. */
public final class UiSettings {
    private boolean compass = true;
    private boolean overlooking = true;
    private boolean rotate = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isOverlookingGesturesEnabled() {
        return overlooking;
    }

    public boolean isRotateGesturesEnabled() {
        return rotate;
    }
}
