// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationListener), written from
// HomePage: a LocationListener that also receives the AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener
{
    void onLocationChanged(AMapLocation location);
}
