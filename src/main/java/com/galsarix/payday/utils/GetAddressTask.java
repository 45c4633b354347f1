/*
 * Turns track points into readable address strings on a background thread using the platform
 * Geocoder. doInBackground walks the points in order and adds one string per point, so the result
 * list lines up with the input by index. A null point, a geocoder error or no match each yields
 * the unknown-address string. For a match, only the first address is used, formatted from its
 * first line, locality and country.
 */
package com.galsarix.payday.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import com.galsarix.payday.R;
import com.galsarix.payday.model.track.TrackPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetAddressTask extends AsyncTask<TrackPoint, Void, List<String>> {

    private Context context;

    public GetAddressTask(Context context) {
        super();
        this.context = context;
    }

    @Override
    protected List<String> doInBackground(TrackPoint... trackPoints) {
        // Uses the device's default locale, so the address text follows the user's language.
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<String> result = new ArrayList<String>();

        for (TrackPoint trackPoint : trackPoints) {
            if (trackPoint == null) {
                result.add(context.getString(R.string.unknown_address));

            } else {
                result.add(getAddressForLocation(geocoder, trackPoint));
            }
        }

        return result;
    }

    private String getAddressForLocation(Geocoder geocoder, TrackPoint trackPoint) {
        List<Address> addresses = null;

        try {
            // Asks for at most one result, since only the first address is used.
            addresses = geocoder.getFromLocation(trackPoint.getLatitude(), trackPoint.getLongitude(), 1);
        } catch (IOException e) {
            Logger.error("Cannot get address from location " + trackPoint, e);
            // Network or service failures give the unknown-address text for this point instead of
            // failing the whole batch.
            return context.getString(R.string.unknown_address);

        } catch (IllegalArgumentException e) {
            Logger.error("Illegal arguments " +
                    Double.toString(trackPoint.getLatitude()) + " , " +
                    Double.toString(trackPoint.getLongitude()) +
                    " passed to address service", e);
            return context.getString(R.string.unknown_address);
        }

        //Wow we actually know full address
        if (addresses != null && addresses.size() > 0) {
            return formatAddress(addresses.get(0));
        }

        //Ok our geocoder is lost
        return context.getString(R.string.unknown_address);
    }

    private String formatAddress(Address address) {
        String addressString = "";

        // Line 0 is used whenever the address has any line.
        if (address.getMaxAddressLineIndex() >= 0) {
            addressString += address.getAddressLine(0);
        }

        if (address.getLocality() != null) {
            if (!addressString.isEmpty()) {
                addressString += ", ";
            }
            addressString += address.getLocality();
        }

        // If earlier parts exist, the short country code follows a comma; on its own, the full
        // country name is used instead. For example, line Main St 1, locality Springfield and code
        // US give Main St 1, Springfield, US.
        if (address.getCountryCode() != null) {
            if (!addressString.isEmpty()) {
                addressString += ", ";
                addressString += address.getCountryCode();
            } else {
                addressString += address.getCountryName();
            }
        }

        return addressString;
    }

}
