/*
 * Checks the splash screen by reading screen pixels through the shared robot, measuring from the
 * centre of the screen. A positive time makes the constructor block for that long and then dispose
 * the frame. A zero time leaves the splash open until close is called.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class SplashTest {
	static final Dimension SCREEN = SprawlGame.getScreenSize();

	/**
	 * Waits for the event queue to go idle and then 300 ms, so the splash has been drawn before
	 * the pixel at this offset from the screen centre is read.
	 */
	static Color onScreen(int x, int y) {
		robot.waitForIdle();
		SprawlGame.pause(300);
		return robot.getPixelColor(SCREEN.width / 2 + x, SCREEN.height / 2 + y);
	}

	static boolean showsWhite() {		// in the splash screen's upper left quarter
		robot.waitForIdle();
		SprawlGame.pause(300);
		// This 200 x 100 area runs left of and above the screen centre, which is the upper left
		// quarter of a centred 400 x 200 splash; columns gives -1 when no white pixel is found.
		java.awt.image.BufferedImage im = robot.createScreenCapture(new java.awt.Rectangle(SCREEN.width / 2 - 200, SCREEN.height / 2 - 100, 200, 100));
		return columns(Color.WHITE, im, 0)[0] != -1;
	}

	@Test
	void splashScreensShowTheirImageAndMessagesUntilClosed() throws Exception {
		start();
		SprawlSplashScreen splash = new SprawlSplashScreen(image("splash", 400, 200, Color.BLUE), 0);
		assertEquals(Color.BLUE, onScreen(0, 0));
		// A 400 x 200 image reaches 200 and 100 out from the centre, so this point lies 20 pixels
		// in from each edge of the corner.
		assertEquals(Color.BLUE, onScreen(-180, -80));
		splash.setMessages("MMMMMMMM", "", "", new Font("Dialog", Font.BOLD, 40));
		assertTrue(showsWhite());
		splash.setMessages("", "", "");
		assertFalse(showsWhite());
		splash.setMessages("MMMMMMMM", "", "");
		assertTrue(showsWhite());
		splash.close();
		assertFalse(splash.l_frame.isDisplayable());

		long start = System.currentTimeMillis();
		SprawlSplashScreen timed = new SprawlSplashScreen(image("splash", 400, 200, Color.BLUE), 300);
		assertTrue(System.currentTimeMillis() - start >= 300);
		assertFalse(timed.l_frame.isDisplayable());
	}

	@Test
	void theDefaultSplashScreenShowsTheDefaultImageForFiveSeconds() throws Exception {
		start();
		Color[] seen = new Color[1];
		// The default constructor blocks for five seconds, so the sample must be taken on another
		// thread while the splash is open; onScreen's own wait delays the read.
		Thread look = new Thread(() -> seen[0] = onScreen(0, 0));
		look.start();
		long start = System.currentTimeMillis();
		new SprawlSplashScreen();
		assertTrue(System.currentTimeMillis() - start >= 5000);
		look.join();
		java.awt.image.BufferedImage image = ImageIO.read(new File("images", "sprawlsplash.jpg"));
		// The expected colour is the centre pixel of images/sprawlsplash.jpg.
		assertEquals(new Color(image.getRGB(image.getWidth() / 2, image.getHeight() / 2)), seen[0]);
	}
}
