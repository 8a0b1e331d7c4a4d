package se.welnera.sprawl;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;

// The one game that all tests in a JVM share (SprawlGame's state is static), with helpers
// that make art in the game's folders and read back what reaches the screen.
//
class TestGame {
	static final int W = 800, H = 600;
	static Robot robot;

	/**
	 * Synchronized so tests in parallel build one game. panel is null only before the first call.
	 */
	static synchronized void start() throws Exception {
		if (SprawlGame.panel == null) {
			SprawlGame.setDebug(false);
			new SprawlGame(W, H, SprawlGame.WINDOW, "Sprawl tests");
			SprawlGame.setLightsOn(true);
			robot = new Robot();
		}
		// each test starts on an empty screen: earlier backdrops are hidden
		synchronized (SprawlGame.panel.bdrList) {
			for (SprawlBackdrop bd : SprawlGame.panel.bdrList)
				bd.setVisible(false);
		}
	}

	// Writes images/test-NAME.png, filled with the colours given from left to right in equal bands
	static String image(String name, int w, int h, Color... bands) throws Exception {
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = im.createGraphics();
		for (int i = 0; i < bands.length; i++) {
			g.setColor(bands[i]);
			// Bands are w / n wide, so the last w % n columns stay transparent. For example, 40
			// wide with 3 bands leaves column 39 clear.
			g.fillRect(i * w / bands.length, 0, w / bands.length, h);
		}
		g.dispose();
		String file = "test-" + name + ".png";
		// The same name overwrites the file. Each file is removed when the JVM exits.
		made(new File("images", file));
		ImageIO.write(im, "png", new File("images", file));
		return file;
	}

	static File made(File f) {
		f.deleteOnExit();
		return f;
	}

	static SprawlBackdrop backdrop(Color c) throws Exception {
		// One file per colour, named by its RGB value.
		return SprawlGame.addBackdrop(image("bd" + c.getRGB(), W, H, c), true, W, H);
	}

	static SprawlSprite sprite(SprawlBackdrop bd, Color c, int x, int y) throws Exception {
		SprawlSprite sp = new SprawlSprite(new SprawlImage(image("sp" + c.getRGB(), 40, 40, c)), x, y);
		bd.addSprite(sp);
		// Two frames let the sprite be drawn before the caller looks at the screen.
		frames(2);
		return sp;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++)
			SprawlGame.waitFrame();
	}

	// The colour on the screen at x, y of the game area, once the next frames are drawn
	static Color pixel(int x, int y) {
		// Three frames let changes queued before this call reach the screen. Game coordinates are
		// shifted by the panel's screen position.
		frames(3);
		Point p = SprawlGame.panel.getLocationOnScreen();
		return robot.getPixelColor(p.x + x, p.y + y);
	}

	// The part of the game area at x, y, w x h on the screen, once the next frames are drawn
	static BufferedImage screen(int x, int y, int w, int h) {
		frames(3);
		Point p = SprawlGame.panel.getLocationOnScreen();
		return robot.createScreenCapture(new Rectangle(p.x + x, p.y + y, w, h));
	}

	// The columns of that part that show colour c: first and last, or -1, -1
	static int[] columns(Color c, int x, int y, int w, int h) {
		return columns(c, screen(x, y, w, h), x);
	}

	// The columns of an image that show colour c, counted from x
	static int[] columns(Color c, BufferedImage im, int x) {
		int[] found = { -1, -1 };
		for (int i = 0; i < im.getWidth(); i++)
			for (int j = 0; j < im.getHeight(); j++)
				if (im.getRGB(i, j) == c.getRGB()) {
					// Columns are scanned left to right, so the first match stays and the last is
					// overwritten until the rightmost.
					found[0] = found[0] == -1 ? x + i : found[0];
					found[1] = x + i;
				}
		return found;
	}

	static boolean shows(Color c, int x, int y, int w, int h) {
		return columns(c, x, y, w, h)[0] != -1;
	}

	// What the game prints on System.out while r runs
	static String output(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			// System.out is restored even if r throws.
			System.setOut(out);
		}
		return buf.toString();
	}

	static void waitUntil(java.util.function.BooleanSupplier done, int ms) {
		long end = System.currentTimeMillis() + ms;
		// A timeout returns silently. The caller's next assertion then reports the failure.
		while (!done.getAsBoolean() && System.currentTimeMillis() < end)
			SprawlGame.pause(5);
	}
}
