/*
 * Sums the great-circle distance between each pair of consecutive points of every track with the
 * haversine formula on a 6371 km sphere, and reports the total to the callback synchronously in
 * kilometres. Altitude is folded in as a Pythagorean leg, though both ends are passed as zero.
 */
package com.galsarix.payday.api.trackcalculators;

import com.galsarix.payday.model.track.Track;
import com.galsarix.payday.model.track.TrackPoint;

import java.util.Collection;

public class PythagorasCalculator implements IDistanceObtainer {

    @Override
    public void getDistance(Collection<Track> tracks, DistanceCallback distanceCallback) {
        double distanceInKm = 0;
        for (Track track : tracks) {
            TrackPoint[] points = new TrackPoint[track.getPoints().size()];
            track.getPoints().toArray(points);
            // A track with zero or one point adds nothing, since the loop bound is size minus one.
            for (int i = 0; i < track.getPoints().size() - 1; i++) {
                TrackPoint point1 = points[i];
                TrackPoint point2 = points[i + 1];
                distanceInKm += calculateDistanceBetweenTwoPoints(point1.getLatitude(), point2.getLatitude(),
                        point1.getLongitude(), point2.getLongitude(), 0, 0);
            }
        }
        // Per-pair results are in metres, so dividing by 1000 gives km; e.g. a 2500 m total
        // reports 2.5.
        distanceCallback.setDistanceInKm(distanceInKm/1000);
    }

    private double calculateDistanceBetweenTwoPoints(double startLat, double endLat, double startLng, double endLng, double startAlt, double endAlt) {
        final int R = 6371; // Radius of the earth

        Double latDistance = deg2rad(endLat - startLat);
        Double lonDistance = deg2rad(endLng - startLng);
        Double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(deg2rad(startLat)) * Math.cos(deg2rad(endLat))
                * Math.sin(lonDistance / 2) * Math.sin(lonDistance / 2);
        Double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        // R is in km, so multiplying by 1000 yields metres; one degree of latitude along a
        // meridian comes to about 111195 m.
        double distance = R * c * 1000; // convert to meters

        double height = startAlt - endAlt;

        // With both altitudes zero the height term is zero and the square root returns the surface
        // distance unchanged.
        distance = Math.pow(distance, 2) + Math.pow(height, 2);

        return Math.sqrt(distance);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

}
