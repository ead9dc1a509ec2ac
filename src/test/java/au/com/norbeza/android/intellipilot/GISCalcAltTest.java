package au.com.norbeza.android.intellipilot;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GISCalcAltTest {

  @Test
  public void distanceAndBearingBetweenSydneyAndMelbourne() {
    // YSSY and YMML: about 705 km apart, Melbourne lies to the south-west.
    assertEquals(705, GISCalcAlt.greatCircleDistance(-33.9461, 151.1772, -37.6733, 144.8433), 5);
    double bearing = GISCalcAlt.initialBearing(Math.toRadians(-33.9461), Math.toRadians(151.1772),
        Math.toRadians(-37.6733), Math.toRadians(144.8433));
    assertEquals(-127, bearing, 2);
    // Circuits around -36.885 give 0 to within a metre, also where the acos argument rounds to
    // just above 1 (at latitudes that differ by machine).
    for (int i = -36900; i <= -36870; i++) {
      assertEquals(0, GISCalcAlt.greatCircleDistance(i / 1000.0, 150, i / 1000.0, 150), 0.001);
    }
  }
}
