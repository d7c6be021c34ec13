// Stand-in for the Baidu Location SDK's LocationClient (com.baidu.location); own code written from the app's callers.
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.StandInGeo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reports the device position from the "midaria.location" setting (see StandInGeo) to the
 * registered listeners on the main looper: once on start and on each request, then every scan
 * span while started. Without a location permission each fix is a TypeCriteriaException.
 */
public final class LocationClient {
    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private int session;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (!started) {
            started = true;
            session++;
            deliver(session, true);
        }
    }

    public void stop() {
        started = false;
        session++;
    }

    public boolean isStarted() {
        return started;
    }

    /** 0 when a fix was requested, 1 when the client is not started. */
    public int requestLocation() {
        // In the SDK, requestLocation also returns 2 when no listener is registered and 6 when
        // requests come too close together. This stub returns only 1 or 0, and it queues a fix for
        // every call made while started.
        if (!started) {
            return 1;
        }
        deliver(session, false);
        return 0;
    }

    private void deliver(final int forSession, final boolean repeat) {
        Runnable fix = new Runnable() {
            @Override
            public void run() {
                if (!started || forSession != session) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
                if (repeat && option.scanSpan >= 1000) {
                    StandInGeo.postDelayed(this, option.scanSpan);
                }
            }
        };
        StandInGeo.post(fix);
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        location.coorType = option.coorType;
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            location.locType = BDLocation.TypeCriteriaException;
            return location;
        }
        LatLng p = StandInGeo.position();
        // The fix type and radius here depend only on openGps; this code never reads the option's
        // location mode or timeout. In the SDK, Battery_Saving mode uses network positioning only
        // and Device_Sensors mode uses GPS only.
        location.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = p.latitude;
        location.longitude = p.longitude;
        location.radius = option.openGps ? 10f : 40f;
        if (option.needAddress) {
            location.city = StandInGeo.cityAt(p);
            location.street = StandInGeo.street(p);
            location.streetNumber = StandInGeo.streetNumber(p);
            location.addrStr = StandInGeo.address(p);
        }
        return location;
    }
}
