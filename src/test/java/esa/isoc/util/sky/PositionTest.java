/*
 * Checks that galactic (0, 0) converts to the galactic centre's equatorial position, and that
 * calcAngle gives zero for identical points and 90 degrees from the pole.
 */
package esa.isoc.util.sky;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PositionTest {

	@Test
	public void galacticCentreConvertsToEquatorial() {
		assertTrue(new Position(0, 0, true).calcAngle(new Position(266.405, -28.936)) < 0.001);
	}

	@Test
	public void calcAngleIsGreatCircleDistance() {
		Position p = new Position(83.633083, 22.0145);
		assertEquals(0, p.calcAngle(p), 1e-9);
		// The pole is 90 degrees from every point on the equator, whatever that point's RA.
		assertEquals(90, new Position(0, 90).calcAngle(new Position(123, 0)), 1e-9);
	}
}
