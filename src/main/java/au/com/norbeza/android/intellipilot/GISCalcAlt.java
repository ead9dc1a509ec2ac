package au.com.norbeza.android.intellipilot;

/**
 * Geographic Information System Calculator.
 * Alternate methods.
 *
 */
public class GISCalcAlt {

    // Degrees per milliarc second: (1/3600)x(1/1000)
    private static double MILLI_ARC_SECOND_FACTOR = 2.7777777777777776e-07;

    /**
     * Compute Great Circle distance between two points.
     * 
     * @param latFrom
     *            start latitude in degrees
     * @param lngFrom
     *            start longitude in degrees
     * @param latTo
     *            end latitude in degrees
     * @param lngTo
     *            end longitude in degrees
     * @return Great Circle distance in kilometers
     */
    public static double greatCircleDistance(double latFrom, double lngFrom, double latTo, double lngTo) {
        // great circle distance in radians
        double angle = Math.acos(Math.min(1, Math.sin(Math.PI / 180 * latFrom) * Math.sin(Math.PI / 180 * latTo) + 
                       Math.cos(Math.PI / 180 * latFrom) * Math.cos(Math.PI / 180 * latTo) * Math.cos((lngTo - lngFrom) * (Math.PI / 180))));
        // convert back to degrees, then to nautical miles and kilometers
        double distance = angle * 1.852 * 60.0 / (Math.PI / 180);
        // Radians to degrees, then 60 nautical miles per degree and 1.852 km per nautical mile.
        // Example: 1 degree of arc gives 111.12 km.
        return distance;
    }

    /**
     * Compute initial bearing between two points given in radians.
     *
     * @return initial bearing in degrees
     */
    public static double initialBearing(double lat1, double lon1, double lat2, double lon2) {
        // Unlike greatCircleDistance, all four inputs here are radians.
        double dLon = lon2 - lon1;
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.cos(dLon) * (Math.sin(lat1) * Math.cos(lat2));
        // atan2 gives -180 to 180 degrees, not 0 to 360. Example: due east along the equator gives
        // y=1, x=0, so 90.
        return Math.toDegrees(Math.atan2(y,x));
    }

}
