package se.welnera.sprawl;

import java.awt.Point;
import java.awt.geom.Point2D;

// Rotated rectangle data, held as four corner points

public class SprawlRotatedRectangle {

	/**
	 * Corners are kept in constructor argument order. Point stores them as integer coordinates.
	 */
	Point2D [] corners = new Point2D[4];
	
	SprawlRotatedRectangle(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
		corners[0] = new Point(x1,y1);
		corners[1] = new Point(x2,y2);
		corners[2] = new Point(x3,y3);
		corners[3] = new Point(x4,y4);
	}

	// Read out corner co-ordinates
	
	Point2D [] getCorners() {

		if (corners == null) {
			System.out.println("Error: SprawlRotatedRectangle - uninitiated corner data, null returned.");
			return null;
		}
		
		if (corners.length != 4) {
			System.out.println("Error: SprawlRotatedRectangle - invalid corner data - null returned.");
		}
		
		return corners; 
	}
	
	// Reset or alter area data
	
	void setCorners(Point2D [] in) {
		// The array is stored as given, with no length check or copy. Later changes made by the
		// caller show through.
		corners = in;
	}
	
}
