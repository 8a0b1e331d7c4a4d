/*
 * Turns a degree angle and a length into integer x and y offsets; both single-axis methods call
 * getCartesian.
 */
package se.welnera.sprawl;

import java.awt.Point;

public class SprawlRotation {

	private static final double TWO_PI = Math.PI * 2.0;
	
	public static Point getCartesian(int deg, int l) {		
		// Degree 0 gives angle π, so length 10 yields (10,0); degree 90 gives π/2 and yields
		// (0,10).
		double angle = (0.5 - (float)deg/360) * TWO_PI;
		int xl = -Math.round((float)(l * Math.cos(angle)));
		int yl = Math.round((float)(l * Math.sin(angle)));
		return new Point(xl,yl);
	}
	
	public static int getCartesianX(int deg, int l) {
		return getCartesian(deg, l).x;
	}

	public static int getCartesianY(int deg, int l) {
		return getCartesian(deg, l).y;
	}
}
