// Stand-in for AMap's location SDK (com.amap.api.location.LocationManagerProxy), written from
// HomePage: it hands the request on to Android's LocationManager and resolves each fix to an
// address with a Geocoder before passing it on as an AMapLocation.
package com.amap.api.location;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy
{
    private static LocationManagerProxy instance;

    private final Context context;
    private final LocationManager manager;
    private final Geocoder geocoder;
    private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context)
    {
        this.context = context;
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        geocoder = new Geocoder(context, Locale.getDefault());
    }

    /** One proxy per application. */
    public static LocationManagerProxy getInstance(Activity activity)
    {
        Context app = activity.getApplicationContext();
        if (instance == null || instance.context != app)
            instance = new LocationManagerProxy(app);
        return instance;
    }

    /** The geocoder that turns the fixes into addresses. */
    public Geocoder getGeocoder()
    {
        return geocoder;
    }

    /** provider "lbs" (network positioning) is Android's network provider. */
    public void requestLocationData(String provider, long minTime, float minDistance,
            final AMapLocationListener listener)
    {
        LocationListener relay = new LocationListener()
        {
            @Override
            public void onLocationChanged(Location location)
            {
                listener.onLocationChanged(new AMapLocation(location, resolve(location)));
            }
        };
        removeUpdates(listener);
        relays.put(listener, relay);
        // The AMap SDK locates "lbs" requests with its own network positioning. Here they go to
        // Android's network provider instead.
        manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider,
                minTime, minDistance, relay, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener)
    {
        LocationListener relay = relays.remove(listener);
        if (relay != null)
            manager.removeUpdates(relay);
    }

    private Address resolve(Location location)
    {
        try
        {
            List<Address> found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            return found == null || found.isEmpty() ? null : found.get(0);
        } catch (IOException e)
        {
            return null;
        }
    }
}
