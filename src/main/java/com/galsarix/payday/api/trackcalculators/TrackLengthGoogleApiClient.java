/*
 * Splits a sequence of track points into groups of at most ten and builds one Google Directions
 * URL per group, with the first point as origin, the last as destination and the rest as
 * waypoints. getLengthOfTrack sends each URL through a shared static AsyncHttpClient and only logs
 * the responses.
 */
package com.galsarix.payday.api.trackcalculators;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.utils.Logger;
import com.galsarix.payday.utils.Util;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@Deprecated
public class TrackLengthGoogleApiClient {

    /**
     * The ${...} placeholders are filled with plain String.replace calls in getApiUrl.
     */
    private static final String API_URL = "http://maps.googleapis.com/maps/api/directions/json?origin=${fromLatitude},${fromLongitude}&destination=${toLatitude},${toLongitude}&units=metric&mode=driving";

    /**
     * Caps the points per URL, origin and destination included, both when splitting and when
     * building.
     */
    private static final int MAX_WAYPOINTS = 10;
    private static final DecimalFormat numberFormat;
    /**
     * Static, so every call shares one client.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    static {
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        numberFormat = new DecimalFormat("0.000000###", symbols);
    }

    public static float getLengthOfTrack(Collection<TrackPoint> trackPoints) {
        // Fewer than two points have no segment, and getApiUrl would reject them.
        if (trackPoints.size() < 2) {
            return 0f;
        }
        List<String> urls = getApiUrls(trackPoints);
        Logger.debug("Url for getting destination:" + urls);

        for (String url : urls) {
            AsyncHttpResponseHandler asyncHttpResponseHandler = new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    Logger.debug("Get distance: " + new String(bytes));
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                    Logger.error("There is error " + i);
                }
            };
            client.get(url, asyncHttpResponseHandler);
        }

        return 0.2f;
    }

    /**
     * Gets list of apiUrls needed to call to get track distance.
     * This is because there is limit of waypoints (10) in one request
     */
    private static List<String> getApiUrls(Collection<TrackPoint> trackPoints) {
        List<List<TrackPoint>> points = new ArrayList<>();
        List<TrackPoint> part = new ArrayList<>();
        points.add(part);
        for (TrackPoint trackPoint : trackPoints) {
            part.add(trackPoint);
            if (part.size() == MAX_WAYPOINTS) {
                part = new ArrayList<>();
                // The next group starts with the point that filled the last one, so the segment
                // between groups is still covered; e.g. 20 points give groups 0-9, 9-18 and 18-19.
                part.add(trackPoint); //last point of previous part must be first point of this part
                points.add(part);
            }
        }
        // A trailing group holding only the carried-over point adds no segment and would fail
        // getApiUrl's minimum of two, so it is dropped; e.g. 19 points leave a final group holding
        // just point 18.
        if (part.size() == 1) {
            points.remove(part);
        }

        List<String> urls = new ArrayList<>();
        for (List<TrackPoint> trackPointList : points) {
            urls.add(getApiUrl(trackPointList));
        }
        return urls;
    }

    /**
     * @return api url to google service
     */
    private static String getApiUrl(Collection<TrackPoint> trackPoints) {
        // Groups from getApiUrls always have 2 to 10 points, so this throws only for other input.
        if (trackPoints.size() > MAX_WAYPOINTS || trackPoints.size() < 2) {
            throw new IllegalArgumentException("There can be max " + MAX_WAYPOINTS + " and min two trackpoints, but there are " + trackPoints.size());
        }
        List<TrackPoint> wayPoints = new LinkedList<>();
        Iterator<TrackPoint> iterator = trackPoints.iterator();
        TrackPoint origin = null;
        TrackPoint destination = null;
        // After the loop origin is the first point and destination the last; every later point,
        // the destination included, is in wayPoints, so the destination is removed next.
        while (iterator.hasNext()) {
            destination = iterator.next();
            if (origin == null) {
                origin = destination;
            } else {
                wayPoints.add(destination);
            }
            if (wayPoints.size() > MAX_WAYPOINTS) {
                break;
            }
        }
        wayPoints.remove(destination);

        String url = API_URL.replace("${fromLatitude}", numberFormat.format(origin.getLatitude()))
                .replace("${fromLongitude}", numberFormat.format(origin.getLongitude()))
                .replace("${toLatitude}", numberFormat.format(destination.getLatitude()))
                .replace("${toLongitude}", numberFormat.format(destination.getLongitude()));

        // With only two points there are no intermediate stops and the parameter is omitted; e.g.
        // points A, B, C, D give origin A, destination D, and B and C joined by Util.joinStrings
        // with '|'.
        if (!wayPoints.isEmpty()) {
            url += "&waypoints=" + Util.joinStrings(wayPoints, "|", new Util.Function<TrackPoint, String>() {
                @Override
                public String extract(TrackPoint trackPoint) {
                    return numberFormat.format(trackPoint.getLatitude()) + "," + numberFormat.format(trackPoint.getLongitude());
                }
            });
        }
        return url;
    }


}
