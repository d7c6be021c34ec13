// Stand-in for the Baidu Map SDK's OverlayOptions (com.baidu.mapapi.map); own code written from the app's callers.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
