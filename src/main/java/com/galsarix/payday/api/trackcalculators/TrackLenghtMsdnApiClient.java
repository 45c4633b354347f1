/*
 * Computes the driving distance of tracks by asking the Bing Maps Routes service about each piece
 * of every track and summing the travelDistance values. getDistance splits tracks into overlapping
 * pieces of at most 25 points and sends one asynchronous GET per piece through AsyncHttpClient. A
 * DistanceCollector counts the responses down and calls the callback once, either when all pieces
 * have succeeded or on the first failure. If no track has two points, 0 is reported immediately.
 */
package com.galsarix.payday.api.trackcalculators;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;
import com.galsarix.payday.utils.Logger;

import cz.msebera.android.httpclient.Header;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

@Deprecated
public class TrackLenghtMsdnApiClient implements IDistanceObtainer {

    /**
     * Appended by generateUrl as the last query parameter of every request.
     */
    private static final String BING_MAPS_KEY = "YOUR_BING_MAPS_KEY";
    private static final DecimalFormat numberFormat; //TODO add to utils?

    static {
        // The pattern gives six to nine decimals, and the symbols force a '.' separator whatever
        // the device locale, so 48.1 becomes 48.100000 in the URL.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator('.');
        numberFormat = new DecimalFormat("0.000000###", symbols);
    }

    @Override
    public void getDistance(Collection<Track> tracks, final DistanceCallback distanceCallback) {
        AsyncHttpClient client = new AsyncHttpClient();
        List<List<TrackPoint>> ways = new ArrayList<>();

        for (Track track : tracks) {
            List<TrackPoint> pointList = new ArrayList<>(track.getPoints());
            // Each piece takes 25 points and the next starts at index 24, so adjacent pieces share
            // an endpoint and no segment is lost; e.g. 50 points yield pieces 0-24, 24-48 and
            // 48-49.
            while (pointList.size() > 25) { //cut track to 25point lists (24points at a time)
                ways.add(pointList.subList(0, 25));
                pointList = pointList.subList(24, pointList.size());
            }
            // After the loop the remainder has at least two points unless the track itself had
            // fewer than two, and a lone point has no length.
            if (pointList.size() > 1) {
                ways.add(pointList);
            }
        }

        // Without this early return no request would be sent and the callback would never fire.
        if (ways.isEmpty()) {
            distanceCallback.setDistanceInKm(0);
            return;
        }

        // The expected count is fixed before any request goes out, so an early response cannot
        // finish the countdown too soon.
        DistanceCollector distanceCollector = new DistanceCollector(ways.size(), distanceCallback);

        for (List<TrackPoint> way : ways) {
            getLengthOfWay(client, way, distanceCollector);
        }


    }

    private void getLengthOfWay(AsyncHttpClient client, List<TrackPoint> trackPoints, final DistanceCollector distanceCollector) {

        final AsyncHttpResponseHandler httpResponseHandler = new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String jsonbody = new String(bytes);
                // Gson fills MsdnResponse.resourceSets from the JSON by field name.
                MsdnResponse response = new Gson().fromJson(jsonbody, MsdnResponse.class);
                Logger.debug("Success " + new String(bytes));

                try {
                    // Any RuntimeException while reading the distance marks the whole calculation
                    // as failed, so later successes are ignored.
                    distanceCollector.addWayDistance(response.getDistance());
                } catch (RuntimeException e) {
                    distanceCollector.error("TODO message");
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // bytes can be null when no response body arrived, hence the guard before building
                // a String.
                Logger.error("Fail status:" + i + " " + (bytes == null ? "no body" : new String(bytes)), throwable);
                distanceCollector.error("TODO message");
            }
        };
        String apiUrl = generateUrl(trackPoints);
        Logger.debug("URL:" + apiUrl);
        client.get(apiUrl, httpResponseHandler);
    }

    /**
     * Generates url for getting the driving distance along the given track points (max 25)
     */
    public String generateUrl(List<TrackPoint> trackPoints) {

        // getDistance never passes more than 25 points, matching this limit.
        if (trackPoints.size() > 25) {
            throw new IllegalArgumentException("There are too many trackPoints, max is 25, but there is " + trackPoints.size());
        }

        // Waypoints are numbered wp.0, wp.1 and so on in track order; e.g. two points give
        // wp.0=lat,lng&wp.1=lat,lng& before key=.
        int i = 0;
        StringBuilder stringBuilder = new StringBuilder("http://dev.virtualearth.net/REST/V1/Routes/Driving?output=json&mfa=true&ra=excludeItinerary&");
        for (TrackPoint trackPoint : trackPoints) {
            stringBuilder.append("wp.");
            stringBuilder.append(i++);
            stringBuilder.append('=');
            stringBuilder.append(format(trackPoint.getLatitude()));
            stringBuilder.append(',');
            stringBuilder.append(format(trackPoint.getLongitude()));
            stringBuilder.append('&');
        }
        stringBuilder.append("key=");
        stringBuilder.append(BING_MAPS_KEY);
        return stringBuilder.toString();
    }

    private static String format(double number) {
        return numberFormat.format(number);
    }

    /**
     * numberOfWays counts the pieces still pending and fullDistance accumulates their sum.
     */
    private static class DistanceCollector {

        boolean isError = false;
        private final DistanceCallback callback;

        private int numberOfWays;
        private double fullDistance;

        private DistanceCollector(int numberOfWays, DistanceCallback callback) {
            this.numberOfWays = numberOfWays;
            this.callback = callback;
        }

        /**
         * Reports when the last pending piece succeeds; e.g. with 3 pieces, the third success
         * reports the sum of all three.
         */
        public void addWayDistance(double distance) {
            if (isError) {
                return;
            }
            fullDistance += distance;
            numberOfWays--;
            if (numberOfWays == 0) {
                callback.setDistanceInKm(fullDistance);
            }
        }

        /**
         * Only the first error reaches the callback, and setting isError also stops addWayDistance
         * from ever reporting a total afterwards.
         */
        public void error(String message) {
            if (isError) {
                return;
            }
            callback.error(message);
            isError = true;
        }

    }

    private static class MsdnResponse {
        /**
         * Matched by Gson to the top-level resourceSets array; each set is a map whose resources
         * entry getDistance reads.
         */
        List<Map<String, Object>> resourceSets;

        public double getDistance() {
            // Reads travelDistance from the first resource of the first resource set; any other
            // response shape throws here and is reported as an error.
            return (double) ((Map<String, Object>) ((List) resourceSets.get(0).get("resources")).get(0)).get("travelDistance");
        }
    }

}
