// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation), written from HomePage:
// an Android Location with the address it resolves to. The extras carry "desc", the address's
// parts separated by spaces.
package com.amap.api.location;

import android.location.Address;
import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location
{
    private final String address;
    private final String street;

    /** address may be null when the position resolved to no address. */
    AMapLocation(Location location, Address address)
    {
        super(location);
        StringBuilder desc = new StringBuilder();
        if (address != null)
        {
            String[] parts = { address.getAdminArea(), address.getLocality(),
                    address.getSubLocality(), address.getThoroughfare(), address.getFeatureName() };
            for (String part : parts)
            {
                if (part != null)
                    desc.append(desc.length() == 0 ? "" : " ").append(part);
            }
        }
        this.address = address != null && address.getMaxAddressLineIndex() >= 0
                ? address.getAddressLine(0) : desc.toString();
        this.street = address != null ? address.getThoroughfare() : null;
        Bundle extras = new Bundle();
        extras.putString("desc", desc.toString());
        setExtras(extras);
    }

    public String getAddress()
    {
        return address;
    }

    public String getStreet()
    {
        return street;
    }
}
