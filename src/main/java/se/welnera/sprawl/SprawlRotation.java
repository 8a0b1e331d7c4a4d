package se.welnera.sprawl;

import java.awt.Point;

public class SprawlRotation {

	private static final double TWO_PI = Math.PI * 2.0;
	
	public static Point getCartesian(int deg, int l) {		
		float i = (float)deg/360;
		double k = (0.5 - i);
		k = k * TWO_PI;
		double sine = Math.sin(k);
		double cosine = Math.cos(k);
		int xl = -Math.round((float)(l * cosine));
		int yl = Math.round((float)(l * sine));
		return new Point(xl,yl);
	}
	
	public static int getCartesianX(int deg, int l) {
		double xd = getCartesian(deg, l).getX();
		int xi = (int)xd;
		return xi;
	}

	public static int getCartesianY(int deg, int l) {
		double yd = getCartesian(deg, l).getY();
		int yi = (int)yd;
		return yi;
	}
}
