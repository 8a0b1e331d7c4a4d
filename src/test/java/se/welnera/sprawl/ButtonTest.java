/*
 * Checks SprawlButton's scaling, hit area and state images as drawn on a backdrop. After the
 * button's sprite is added, each state change is read from the colour at the button's top-left
 * corner, (200,150).
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import org.junit.jupiter.api.Test;

class ButtonTest {

	@Test
	void buttonsShowTheirStatesAndAreHitWhereTheyAreDrawn() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlButton b = new SprawlButton(1, 2, 0.5f, 400, 300, image("off", 200, 80, Color.GRAY), image("up", 200, 80, Color.BLUE),
				image("down", 200, 80, Color.RED), image("over", 200, 80, Color.GREEN));
		// The 0.5 factor halves each 200 x 80 image to 100 x 40.
		for (SprawlImage im : new SprawlImage[] { b.unavailable, b.inactive, b.active, b.mouseover }) {
			assertEquals(100, im.getWidth());
			assertEquals(40, im.getHeight());
		}
		// The given position (400,300) is halved too, to (200,150), while setX and setY later take
		// their values as they are.
		assertEquals(new Rectangle(200, 150, 100, 40), b.getArea());
		bd.addSprite(b.getSprite());
		assertEquals(Color.BLUE, pixel(200, 150));
		assertTrue(b.isHit(new Point(245, 165)));
		// Hits are not the plain area rectangle: (255,150) lies inside getArea yet misses.
		assertFalse(b.isHit(new Point(255, 150)));
		b.setX(300);
		b.setY(250);
		assertEquals(new Rectangle(300, 250, 100, 40), b.getArea());
		b.setX(200);
		b.setY(150);

		b.showEnterAnim();
		assertEquals(Color.GREEN, pixel(200, 150));
		b.showExitAnim();
		assertEquals(Color.BLUE, pixel(200, 150));
		b.showClickAnim();
		assertEquals(Color.RED, pixel(200, 150));
		// After 700 ms the click image has given way to the normal one again.
		SprawlGame.pause(700);
		assertEquals(Color.BLUE, pixel(200, 150));

		b.setDown(true);
		assertTrue(b.isDown());
		assertEquals(Color.RED, pixel(200, 150));
		b.setDown(false);
		b.setAvailable(false);
		assertEquals(Color.GRAY, pixel(200, 150));
		// An unavailable button shows grey and takes no hits. After clearSprites and two frames it
		// takes none either, since its sprite has left the backdrop.
		assertFalse(b.isHit(new Point(200, 150)));
		b.setAvailable(true);
		assertTrue(b.isHit(new Point(200, 150)));
		bd.clearSprites();
		frames(2);
		assertFalse(b.isHit(new Point(200, 150)));
	}
}
