/*
 * Checks two helpers that need no running game: SprawlRotation's angle-to-offset sums and
 * SprawlSpriteQ's wait and notify.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;

import org.junit.jupiter.api.Test;

class HelpersTest {

	@Test
	void rotationGivesOffsetsClockwiseFromTheRightOnTheScreen() {
		// Angles are degrees clockwise from the right, since screen y grows downward: 90 points
		// down.
		assertEquals(new Point(10, 0), SprawlRotation.getCartesian(0, 10));
		assertEquals(new Point(0, 10), SprawlRotation.getCartesian(90, 10));
		assertEquals(new Point(-10, 0), SprawlRotation.getCartesian(180, 10));
		assertEquals(new Point(0, -10), SprawlRotation.getCartesian(270, 10));
		// 10 * cos 45 is about 7.07, given as the whole number 7; at 315 the y offset is -7.
		assertEquals(7, SprawlRotation.getCartesianX(45, 10));
		assertEquals(-7, SprawlRotation.getCartesianY(315, 10));
	}

	@Test
	void spriteQueueHoldsAWaiterUntilNotified() throws Exception {
		SprawlSpriteQ q = new SprawlSpriteQ();
		Thread waiter = new Thread(q::waitForStatic);
		waiter.start();
		TestGame.waitUntil(q::waitQueued, 2000);
		// The 50 ms pause shows the waiter stays blocked until notifyStatic, not just until it is
		// queued.
		SprawlGame.pause(50);
		assertTrue(waiter.isAlive());
		q.notifyStatic();
		waiter.join(2000);
		assertFalse(waiter.isAlive());
		assertFalse(q.waitQueued());
	}
}
