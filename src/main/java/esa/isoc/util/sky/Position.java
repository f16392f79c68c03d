package esa.isoc.util.sky;

/**
 * A position on the sky in equatorial J2000 coordinates, in degrees.
 */
public class Position {

	/** Right ascension of the north galactic pole (J2000), in degrees. */
	private static final double NGP_RA = 192.85948;

	/** Declination of the north galactic pole (J2000), in degrees. */
	private static final double NGP_DEC = 27.12825;

	/** Galactic longitude of the north celestial pole, in degrees. */
	private static final double NCP_L = 122.93192;

	/**
	 * Values are stored as given with no range check. Only the galactic constructor normalises RA
	 * to [0, 360).
	 */
	private final double ra;

	private final double dec;

	/**
	 * @param ra
	 *            right ascension J2000, in degrees
	 * @param dec
	 *            declination J2000, in degrees
	 */
	public Position(double ra, double dec) {
		this.ra = ra;
		this.dec = dec;
	}

	/**
	 * @param lon
	 *            galactic l, or right ascension when galactic is false, in degrees
	 * @param lat
	 *            galactic b, or declination when galactic is false, in degrees
	 * @param galactic
	 *            true when the pair is galactic l and b; it is converted to equatorial J2000
	 */
	public Position(double lon, double lat, boolean galactic) {
		if (!galactic) {
			this.ra = lon;
			this.dec = lat;
			return;
		}
		// This rotates about the north galactic pole. For example, l = 0 and b = 0 give about RA
		// 266.405 and Dec -28.936.
		double b = Math.toRadians(lat);
		double dl = Math.toRadians(NCP_L - lon);
		double poleDec = Math.toRadians(NGP_DEC);
		double sinDec = Math.sin(poleDec) * Math.sin(b) + Math.cos(poleDec) * Math.cos(b)
				* Math.cos(dl);
		double y = Math.cos(b) * Math.sin(dl);
		double x = Math.cos(poleDec) * Math.sin(b) - Math.sin(poleDec) * Math.cos(b)
				* Math.cos(dl);
		double alpha = NGP_RA + Math.toDegrees(Math.atan2(y, x));
		// Java's % keeps the sign, so 360 is added before a second %. For example, -10 gives (-10
		// + 360) % 360 = 350.
		this.ra = ((alpha % 360) + 360) % 360;
		// asin keeps Dec in [-90, 90].
		this.dec = Math.toDegrees(Math.asin(sinDec));
	}

	/**
	 * Copies the given position.
	 */
	public Position(Position other) {
		this(other.ra, other.dec);
	}

	/**
	 * Returns the great-circle angle between this position and the other one.
	 * 
	 * @param other
	 * @return the angle in degrees
	 */
	public double calcAngle(Position other) {
		double d1 = Math.toRadians(dec);
		double d2 = Math.toRadians(other.dec);
		double dRa = Math.toRadians(other.ra - ra);
		double y1 = Math.cos(d2) * Math.sin(dRa);
		double y2 = Math.cos(d1) * Math.sin(d2) - Math.sin(d1) * Math.cos(d2) * Math.cos(dRa);
		double x = Math.sin(d1) * Math.sin(d2) + Math.cos(d1) * Math.cos(d2) * Math.cos(dRa);
		// atan2 of the sine and cosine parts stays accurate for tiny angles and for angles near
		// 180°, where acos loses precision. The result lies in [0, 180].
		return Math.toDegrees(Math.atan2(Math.sqrt(y1 * y1 + y2 * y2), x));
	}

	@Override
	public String toString() {
		return "RA " + ra + ", Dec " + dec;
	}

}
