/*
 * Drives SprawlBackdrop through the shared test game and checks the results by reading screen
 * pixels, edge positions and printed output. Each test calls start first, then builds backdrops
 * and sprites with the TestGame helpers. Scrolls and fades that take time are awaited with pause,
 * waitUntil or frames before anything is read. The tests cover placement and cropping, hiding,
 * scrolling and its limits, freezing, brightness and fades, and replacing the image. They also
 * cover sprite actions requested from several threads at once, and steps that take no time.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Point;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BackdropTest {
	@Test
	void backdropsFillPlaceCropAndHide() throws Exception {
		start();
		backdrop(Color.RED);
		String blue = image("blue", 300, 300, Color.BLUE);
		// The 300-pixel square placed at (600,400) would end at x 900 and y 700, so 100 pixels are
		// cut from the right and from the bottom of an area whose last pixel is (799,599).
		String out = output(() -> SprawlGame.addBackdrop(blue, true, 300, 300, 600, 400));
		assertTrue(out.contains("cropped right edge 100"), out);
		assertTrue(out.contains("cropped bottom edge 100"), out);
		// The 400-wide halves image is shown 200 wide at (0,0), and the last pair (200,0) starts
		// the view 200 pixels into it, which is why (100,100) reads yellow and not green.
		SprawlGame.addBackdrop(image("halves", 400, 200, Color.GREEN, Color.YELLOW), true, 200, 200, 0, 0, 200, 0);
		// Added invisible at (300,0), so (350,50) keeps the red beneath it until setVisible(true).
		SprawlBackdrop hidden = SprawlGame.addBackdrop(image("white", 200, 200, Color.WHITE), false, 200, 200, 300, 0);

		assertEquals(Color.BLUE, pixel(700, 500));
		assertEquals(Color.BLUE, pixel(799, 599));
		// Points just above, left of and outside the blue square's corner stay red, so the image
		// is drawn only inside its placed area.
		assertEquals(Color.RED, pixel(590, 390));
		assertEquals(Color.RED, pixel(799, 300));
		assertEquals(Color.RED, pixel(400, 599));
		assertEquals(Color.YELLOW, pixel(100, 100));
		assertEquals(Color.RED, pixel(350, 50));
		hidden.setVisible(true);
		assertEquals(Color.WHITE, pixel(350, 50));
		// contains covers x 300 to 499; x 500, at 300 + 200, is already outside.
		assertTrue(hidden.contains(new Point(499, 199)));
		assertFalse(hidden.contains(new Point(500, 100)));
	}

	@Test
	void scrollingShowsTheRestOfTheImage() throws Exception {
		start();
		SprawlBackdrop bd = SprawlGame.addBackdrop(image("wide", 1600, 600, Color.RED, Color.BLUE), true, W, H);
		sprite(bd, Color.GREEN, 1200, 300);
		// Scrolls the left edge to 800 over 300 ms, and the sprite at x 1200 on the backdrop then
		// shows at 1200 - 800 = 400 on screen.
		bd.scrollX(800, 300);
		waitUntil(() -> bd.getLeftEdgeX() == 800, 2000);
		assertEquals(800, bd.getLeftEdgeX());
		assertEquals(Color.BLUE, pixel(100, 100));
		assertEquals(Color.GREEN, pixel(400, 300));
	}

	@Test
	void scrollsAndEdgesAreClampedToTheImage() throws Exception {
		start();
		SprawlBackdrop bd = SprawlGame.addBackdrop(image("big", 1000, 700, Color.RED), true, W, H);
		// With a 1000 x 700 image in the W x H viewport, the left edge stops at 1000 - 800 = 200
		// and the top edge at 700 - 600 = 100, however far the scroll asks. frames(2) lets the
		// zero-time scrolls take effect on drawn frames.
		bd.scrollX(5000, 0);
		bd.scrollY(5000, 0);
		frames(2);
		assertEquals(200, bd.getLeftEdgeX());
		assertEquals(100, bd.getTopEdgeY());
		bd.scrollX(-5, 0);
		bd.scrollY(-5, 0);
		frames(2);
		assertEquals(0, bd.getLeftEdgeX());
		assertEquals(0, bd.getTopEdgeY());
		bd.setTopEdgeY(5000);
		assertEquals(100, bd.getTopEdgeY());
		bd.setTopEdgeY(-3);
		assertEquals(0, bd.getTopEdgeY());

		// While frozen, setLeftEdgeX and setTopEdgeY leave the edges where they were; after
		// unFreeze the same call moves them.
		bd.freeze();
		bd.setLeftEdgeX(50);
		bd.setTopEdgeY(50);
		assertEquals(0, bd.getLeftEdgeX());
		assertEquals(0, bd.getTopEdgeY());
		bd.unFreeze();
		bd.setLeftEdgeX(50);
		assertEquals(50, bd.getLeftEdgeX());

		// a viewport larger than the image keeps the image inside it
		bd.setViewPort(1200, 900);
		// The limit is now the viewport minus the image: 1200 - 1000 = 200 for x and 900 - 700 =
		// 200 for y. So 150 is in range and prints nothing, while 5000 is clamped to 200 with a
		// message.
		assertEquals("", output(() -> bd.scrollX(150, 0)));
		frames(2);
		assertEquals(150, bd.getLeftEdgeX());
		assertTrue(output(() -> bd.scrollX(5000, 0)).contains("x set to 200."));
		frames(2);
		assertEquals(200, bd.getLeftEdgeX());
		bd.setTopEdgeY(5000);
		assertEquals(200, bd.getTopEdgeY());
		bd.scrollY(5000, 0);
		frames(2);
		assertEquals(200, bd.getTopEdgeY());
	}

	@Test
	void fadingAndBrightnessDarkenTheBackdrop() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.RED);
		// Half brightness gives about 255 * 0.5 = 128 red, checked to within 2.
		bd.setBrightness(0.5f);
		assertEquals(128, pixel(10, 10).getRed(), 2);
		bd.fadeOut(200);
		// Each 200 ms fade gets 300 ms, so it has ended before the pixel is read.
		SprawlGame.pause(300);
		assertEquals(Color.BLACK, pixel(10, 10));
		bd.fadeTo(200, 0.5f);
		SprawlGame.pause(300);
		assertEquals(128, pixel(10, 10).getRed(), 2);
		bd.fadeIn(200);
		SprawlGame.pause(300);
		assertEquals(Color.RED, pixel(10, 10));
	}

	@Test
	void newImagesReplaceTheBackdropFromTheTopLeft() throws Exception {
		start();
		SprawlBackdrop bd = SprawlGame.addBackdrop(image("big", 1000, 700, Color.RED), true, W, H);
		bd.setLeftEdgeX(100);
		// A 100 x 100 image replaces the backdrop from the top-left. The left edge returns to 0,
		// the reported width is W, and blue reaches (790,590), so the small image covers the whole
		// viewport.
		bd.loadBackdrop(image("small", 100, 100, Color.BLUE));
		assertEquals(0, bd.getLeftEdgeX());
		assertEquals(W, bd.getBackdropImageWidth());
		assertEquals(Color.BLUE, pixel(790, 590));
		bd.setBackdrop(new SprawlImage(image("green", W, H, Color.GREEN)));
		assertEquals(Color.GREEN, pixel(790, 590));
	}

	@Test
	void aBiggerImageOrViewportSetAfterTheFirstFrameIsDrawnWhole() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.RED);
		assertEquals(Color.RED, pixel(100, 100));
		// The larger image swapped in after the first frame can be scrolled to (800,600), where
		// (100,100) shows green from the new image.
		bd.setBackdrop(new SprawlImage(image("redgreen", 1600, 1200, Color.RED, Color.GREEN)));
		bd.scrollX(800, 0);
		bd.scrollY(600, 0);
		assertEquals(Color.GREEN, pixel(100, 100));

		SprawlBackdrop vp = backdrop(Color.BLACK);
		assertEquals(Color.BLACK, pixel(600, 300));
		vp.setViewPort(1600, 1200);
		sprite(vp, Color.BLUE, 1000, 300);
		// The sprite at x 1000 in the widened viewport shows at 1000 - 400 = 600 once the left
		// edge is 400.
		vp.setLeftEdgeX(400);
		assertEquals(Color.BLUE, pixel(600, 300));
	}

	@Test
	void spriteActionsAskedForAtTheSameTimeAreAllCarriedOut() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlImage im = new SprawlImage(image("red", 40, 40, Color.RED));
		SprawlSprite a = new SprawlSprite(im, 100, 100), b = new SprawlSprite(im, 200, 100);
		Thread[] adders = { new Thread(() -> bd.addSprite(a)), new Thread(() -> bd.addSprite(b)) };
		synchronized (bd.spriteActionLock) {		// both ask before either is let in
			for (Thread t : adders)
				t.start();
			// The lock is let go only when both threads are BLOCKED on it, so both addSprite
			// requests are pending together. The set comparison then needs both sprites in
			// sprList, in any order.
			waitUntil(() -> adders[0].getState() == Thread.State.BLOCKED && adders[1].getState() == Thread.State.BLOCKED, 2000);
		}
		for (Thread t : adders)
			t.join(2000);
		frames(3);
		assertEquals(Set.of(a, b), Set.copyOf(bd.sprList));
	}

	@Test
	void aScrollOrFadeWithNoTimeEndsAtOnce() throws Exception {
		start();
		SprawlBackdrop bd = new SprawlBackdrop(image("wide", 1600, 600, Color.RED, Color.BLUE), true, W, H);	// drawn here, in the same millisecond
		// With zero time, one scrollX() or fade() step already lands on its target, 100 and 0.5,
		// even though no time has passed since the backdrop was made.
		bd.scrollX(100, 0);
		bd.scrollX();
		assertEquals(100, bd.getLeftEdgeX());
		bd.fadeTo(0, 0.5f);
		bd.fade();
		assertEquals(0.5f, bd.fadeLevel);
	}
}
