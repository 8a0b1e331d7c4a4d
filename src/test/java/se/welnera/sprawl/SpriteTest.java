/*
 * Runs sprites on backdrops of the shared test game and reads back both their state and the drawn
 * pixels, waiting frames between steps. The tests cover sprite list order, hit tests in image and
 * screen coordinates, queued movements, animations, fades, shadows, flips, timed visibility,
 * rotation and sorting. Changes to the sprite list take effect only between frames. For that
 * reason the tests wait frames before checking sprList.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class SpriteTest {

	/**
	 * The result is a mutable ArrayList, so it compares equal to bd.sprList by contents and order.
	 */
	static ArrayList<SprawlSprite> list(SprawlSprite... s) {
		return new ArrayList<>(List.of(s));
	}

	@Test
	void queuedSpriteActionsAreCarriedOutAndDrawnInListOrder() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlSprite red = sprite(bd, Color.RED, 100, 100);
		SprawlSprite blue = sprite(bd, Color.BLUE, 110, 100);
		// Both 40-pixel sprites cover x 105, and blue, added later, is drawn on top.
		assertEquals(Color.BLUE, pixel(105, 100));
		bd.spriteToTop(red);
		assertEquals(Color.RED, pixel(105, 100));
		SprawlSprite green = new SprawlSprite(new SprawlImage(image("green", 40, 40, Color.GREEN)), 105, 100);
		bd.addSpriteAtBottom(green);
		// Worked order: spriteToTop(red) gives [blue, red], adding green at the bottom gives
		// [green, blue, red], and moving green then blue to the top gives [red, green, blue].
		bd.spritesToTop(list(green, blue));
		frames(2);
		assertEquals(list(red, green, blue), bd.sprList);
		assertEquals(bd.sprList, bd.getSpriteList());
		assertEquals(Color.BLUE, pixel(105, 100));

		bd.deleteSprite(blue);
		assertFalse(bd.isSpriteInSpriteList(blue));
		assertEquals(Color.GREEN, pixel(105, 100));
		// The list is [red, green] after blue was deleted, so this step empties it; the next two
		// calls rebuild it as [blue, red] and then [green, blue, red].
		bd.deleteSprites(list(green, red));
		bd.addSprites(list(blue, red));
		bd.addSpritesAtBottom(list(green));
		frames(2);
		assertEquals(list(green, blue, red), bd.sprList);
		assertTrue(bd.isSpriteInSpriteList(green));
		bd.clearSprites();
		assertEquals(Color.BLACK, pixel(105, 100));
		assertTrue(bd.sprList.isEmpty());
	}

	@Test
	void hitsFindTheTopmostVisibleSpriteInImageAndScreenCoordinates() throws Exception {
		start();
		// The comment below maps image points to the screen as 200 plus image x minus the scroll,
		// and 100 plus image y.
		SprawlBackdrop bd = SprawlGame.addBackdrop(image("wide", 1600, 600, Color.BLACK), true, 400, 300, 200, 100);
		SprawlSprite under = sprite(bd, Color.RED, 1000, 150);
		SprawlSprite over = sprite(bd, Color.BLUE, 1010, 150);
		SprawlSprite fixed = new SprawlSprite(new SprawlImage(image("green", 40, 40, Color.GREEN)), 50, 50, 0, true);
		bd.addSprite(fixed);
		bd.scrollX(800, 0);
		// The scroll takes time, so the test polls until the left edge reaches 800 before it reads
		// pixels.
		waitUntil(() -> bd.getLeftEdgeX() == 800, 2000);
		// The fixed sprite at 50,50 appears at 250,150, which is 200 + 50 and 100 + 50, even after
		// the 800-pixel scroll.
		assertEquals(Color.GREEN, pixel(250, 150));

		Point onScreen = new Point(405, 250);		// 200 + 1005 - 800, 100 + 150
		assertSame(over, bd.checkHit(onScreen));
		assertEquals(5, over.getClickOffsetX());
		assertEquals(0, over.getClickOffsetY());
		// The covered sprite still reports a hit, because checkHit, not isHit, chooses the topmost
		// sprite.
		assertTrue(under.isHitOnScreen(onScreen));
		assertTrue(under.isHit(new Point(1005, 150)));
		// x 150 lies left of the backdrop's area, which starts at 200.
		assertNull(bd.checkHit(new Point(150, 250)));
		over.setVisible(false);
		// Hidden sprites are skipped, so the hit falls through to the sprite below.
		assertSame(under, bd.checkHit(onScreen));
		assertSame(fixed, bd.checkHit(new Point(250, 150)));

		// a quarter turn swaps the sides of the hit box
		SprawlSprite tall = new SprawlSprite(new SprawlImage(image("flat", 40, 20, Color.RED)), 1200, 150);
		bd.addSprite(tall);
		frames(3);
		// The point is 15 below the sprite's y, which is outside the flat 20-pixel image but
		// inside the 40 pixels it spans after the turn.
		assertFalse(tall.isHit(new Point(1200, 165)));
		tall.setRotation(90);
		frames(3);
		assertTrue(tall.isHit(new Point(1200, 165)));
	}

	@Test
	void movementsRunInTurnAfterTheirDelays() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlSprite sp = sprite(bd, Color.RED, 0, 0);
		// This shadow lasts only while the sprite moves and is back at 0 once it is static.
		sp.setShadowOffsetUntilStatic(5, 5);
		sp.addMove(new SprawlMovement(sp, SprawlMovement.ABSOLUTE, 100, 0, 200, 300));
		sp.addMove(new SprawlMovement(100, 0, 100, 50, 100, 0));
		// The first move's delay holds x at 0 during this short pause.
		SprawlGame.pause(50);
		assertEquals(0, sp.getX());
		assertFalse(sp.isStatic());
		sp.waitForStatic();
		assertEquals(new Point(100, 50), new Point(sp.getX(), sp.getY()));
		assertEquals(0, sp.shadowX);

		sp.setShadowOffset(3, 3);		// a later shadow stays after the move
		sp.addMove(new SprawlMovement(sp, SprawlMovement.RELATIVE, 10, 10, 100, 0));
		sp.waitForStatic();
		assertEquals(new Point(110, 60), new Point(sp.getX(), sp.getY()));
		assertEquals(3, sp.shadowX);
		SprawlMovement back = new SprawlMovement(sp, SprawlMovement.RELATIVE, -10, 0, 50, 0);
		sp.addMove(new SprawlMovement(sp, SprawlMovement.ABSOLUTE, 500, 500, 5000, 0));
		// setMove replaces the queued 5000 ms move, so only the relative step back runs: 110 - 10
		// = 100.
		sp.setMove(back);
		sp.waitForStatic();
		assertEquals(new Point(100, 60), new Point(sp.getX(), sp.getY()));
		sp.addMove(new SprawlMovement(sp, SprawlMovement.ABSOLUTE, 500, 500, 5000, 1000));
		// Clearing drops the move during its 1000 ms delay, so the sprite is static at once.
		sp.clearMoves();
		assertTrue(sp.isStatic());

		sp.savePosition();
		sp.setX(7);
		sp.restorePosition();
		assertEquals(100, sp.getX());

		// each queued move starts when the one before was due to end
		long start = System.currentTimeMillis();
		for (int i = 0; i < 10; i++)
			sp.addMove(new SprawlMovement(sp, SprawlMovement.RELATIVE, 1, 0, 100, 0));
		sp.waitForStatic();
		// Ten back-to-back 100 ms moves take about one second in total, with 0.1 s allowed either
		// way.
		assertEquals(1.0, (System.currentTimeMillis() - start) / 1000.0, 0.1);
	}

	@Test
	void animationsRepeatInTurnAndRestOnTheirLastFrame() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlImage a = new SprawlImage(image("red", 40, 40, Color.RED));
		SprawlImage b = new SprawlImage(image("blue", 40, 40, Color.BLUE));
		SprawlImage c = new SprawlImage(image("white", 40, 40, Color.WHITE));
		SprawlSprite sp = sprite(bd, Color.GREEN, 100, 100);
		SprawlAnimation twice = new SprawlAnimation(2, 0);
		twice.addAnimPt(new SprawlAnimPt(a, 150));
		twice.addAnimPt(new SprawlAnimPt(b, 150));
		SprawlAnimation later = new SprawlAnimation(1, 150);
		later.addAnimPt(new SprawlAnimPt(c, 150));
		long start = System.currentTimeMillis();
		List<SprawlImage> shown = new ArrayList<>();
		SprawlImage last = sp.getImage();
		sp.setAnimation(twice);
		sp.addAnimation(later);
		// Polls every 5 ms and records each change of image, stopping when the animations end or
		// after 3 s.
		do {
			SprawlGame.pause(5);
			if (sp.getImage() != last)
				shown.add(last = sp.getImage());
		} while (sp.isAnimating() && System.currentTimeMillis() - start < 3000);
		assertEquals(List.of(a, b, a, b, c), shown);
		// Four frames of 150 ms plus the 150 ms delay of the second animation give the 750 ms
		// lower bound.
		assertTrue(System.currentTimeMillis() - start >= 750);
		assertSame(c, sp.getImage());
		assertEquals(Color.WHITE, pixel(100, 100));
		SprawlSprite turned = new SprawlSprite(a, 300, 100, 90);		// a turned sprite shows its frames too
		bd.addSprite(turned);
		SprawlAnimation toBlue = new SprawlAnimation(1, 0);
		toBlue.addAnimPt(new SprawlAnimPt(b, 50));
		turned.setAnimation(toBlue);
		waitUntil(() -> !turned.isAnimating(), 1000);
		assertEquals(Color.BLUE, pixel(300, 100));

		// With a repeat count of -1 the animation is still running after 300 ms of 20 ms frames.
		SprawlAnimation forever = new SprawlAnimation(-1, 0);
		forever.addAnimPt(new SprawlAnimPt(a, 20));
		forever.addAnimPt(new SprawlAnimPt(b, 20));
		sp.setAnimation(forever);
		SprawlGame.pause(300);
		assertTrue(sp.isAnimating());
		// an animation set over a running one waits its own delay
		SprawlAnimation delayed = new SprawlAnimation(1, 300);
		delayed.addAnimPt(new SprawlAnimPt(c, 100));
		start = System.currentTimeMillis();
		sp.setAnimation(delayed);
		waitUntil(() -> sp.getImage() == c, 2000);
		assertTrue(System.currentTimeMillis() - start >= 300);
		sp.setAnimation(forever);
		// Clearing stops even the endless animation.
		sp.clearAnimations();
		assertFalse(sp.isAnimating());
	}

	@Test
	void fadesShadowsFlipsAndTimedVisibilityChangeTheSpriteOnScreen() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.WHITE);
		SprawlSprite sp = sprite(bd, Color.RED, 100, 100);
		sp.createShadow();
		sp.setShadowOffset(10, 10);
		// 125,125 is covered by the shadow, offset 10, but not by the sprite itself; the default
		// intensity darkens white to about 191.
		assertEquals(191, pixel(125, 125).getRed(), 3);
		sp.setShadowIntensity(1f);
		assertEquals(Color.BLACK, pixel(125, 125));
		sp.setShadowOffset(0, 0);

		sp.fadeOut(100);
		SprawlGame.pause(200);
		assertEquals(Color.WHITE, pixel(100, 100));
		sp.fadeTo(0.5f, 100);
		SprawlGame.pause(200);
		// Red at half opacity over white leaves green near 255 / 2, about 128.
		assertEquals(128, pixel(100, 100).getGreen(), 3);
		assertEquals(0.5f, sp.getOpacity());
		sp.fadeIn(100);
		SprawlGame.pause(200);
		assertEquals(Color.RED, pixel(100, 100));

		SprawlImage blue = new SprawlImage(image("blue", 40, 40, Color.BLUE));
		sp.setFlip(blue, 200, 0, 6, 6, false);
		waitUntil(sp::isFlipping, 1000);
		// While flipping, the shadow uses the 6,6 offset; with false it returns to 0 after the
		// flip, and with true it stays.
		assertEquals(6, sp.shadowX);
		waitUntil(() -> !sp.isFlipping(), 1000);
		assertEquals(Color.BLUE, pixel(100, 100));
		assertEquals(0, sp.shadowX);
		sp.setFlip(sp.getImage(), 100, 0, 6, 6, true);
		SprawlGame.pause(300);
		assertEquals(6, sp.shadowX);
		sp.setFlip(new SprawlImage(image("red", 40, 40, Color.RED)), 100, 100);
		// The 100 ms delay keeps the flip queued before it starts.
		assertTrue(sp.isQueuedForFlipping());
		SprawlGame.pause(400);
		assertEquals(Color.RED, pixel(100, 100));

		sp.setVisibleFor(100);
		SprawlGame.pause(200);
		assertFalse(sp.isVisible());
		assertEquals(Color.WHITE, pixel(100, 100));
	}

	@Test
	void fadesAskedForWhileTheLoopFadesDoNotLockUp() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlSprite sp = sprite(bd, Color.RED, 100, 100);
		// A one-minute fade keeps the game loop fading this sprite each frame while the other
		// thread asks for new fades.
		sp.fadeIn(60000);		// the loop fades the sprite every frame
		Thread caller = new Thread(() -> {
			for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end;)
				sp.fadeOut(60000);
		});
		// Daemon, so a thread that stays blocked cannot keep the JVM alive; being alive after the
		// 3 s join means the calls did not return.
		caller.setDaemon(true);
		caller.start();
		caller.join(3000);
		assertFalse(caller.isAlive());
	}

	@Test
	void aMoveOrFadeWithNoTimeEndsAtOnce() throws Exception {
		start();
		SprawlSprite sp = new SprawlSprite(new SprawlImage(image("red", 40, 40, Color.RED)), 0, 0);	// updated here, in the same millisecond
		sp.addMove(new SprawlMovement(sp, SprawlMovement.ABSOLUTE, 50, 60, 0, 0));
		// The sprite is on no backdrop, so move and fade are called directly, with no time passed
		// since it was made; a zero duration must still reach the target.
		sp.move();
		assertEquals(new Point(50, 60), new Point(sp.getX(), sp.getY()));
		sp.fadeTo(0.5f, 0);
		sp.fade();
		assertEquals(0.5f, sp.getOpacity());
	}

	@Test
	void rotateShortestTurnsTheShortWayRound() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlSprite sp = sprite(bd, Color.RED, 100, 100);
		// Each case is start angle, target angle, 1 for clockwise, and expected distance; for
		// example 350 to 10 turns 20 degrees clockwise through 0.
		int[][] cases = { { 350, 10, 1, 20 }, { 10, 350, 0, 20 }, { 0, 90, 1, 90 }, { 90, 0, 0, 90 }, { 0, 270, 0, 90 }, { 270, 0, 1, 90 } };
		for (int[] c : cases) {
			sp.setRotation(c[0]);
			sp.rotateShortest(c[1], 100);
			assertEquals(c[2] == 1, sp.rotClockwise, c[0] + " to " + c[1]);
			assertEquals(c[3], sp.rotDist, c[0] + " to " + c[1]);
			waitUntil(() -> !sp.isRotating(), 1000);
			assertEquals(c[1], sp.getRotation());
		}
	}

	@Test
	void spritesSortByTheirY() throws Exception {
		start();
		SprawlImage im = new SprawlImage(image("red", 4, 4, Color.RED));
		SprawlSprite low = new SprawlSprite(im, 0, 90), high = new SprawlSprite(im, 50, 10), mid = new SprawlSprite(im, 9, 50);
		ArrayList<SprawlSprite> l = list(low, high, mid);
		// Sprites sort by y alone, so 10, 50 and 90 give high, mid and low, whatever their x.
		java.util.Collections.sort(l);
		assertEquals(list(high, mid, low), l);
	}
}
