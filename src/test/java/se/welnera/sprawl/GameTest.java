/*
 * Tests the game window, the drawing loop's switches and pacing, and the warning output on the
 * shared test game, and tests stopApp in a separate JVM. Frame counts come from panel.getFr, read
 * before and after a pause. main is the child JVM's program: it opens a small game window and then
 * makes it close itself.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class GameTest {

	@Test
	void windowShowsTheGameAreaCentredInItsBorder() throws Exception {
		start();
		JFrame f = SprawlGame.getWindow();
		assertEquals("Sprawl tests", f.getTitle());
		SprawlGame.setBorderColor(Color.RED);
		SwingUtilities.invokeAndWait(() -> {
			// Growing the window by 200 and 100 moves the panel to (100,50), half the growth each
			// way, so the game area stays centred.
			f.setSize(f.getWidth() + 200, f.getHeight() + 100);
			f.validate();
		});
		assertEquals(new Point(100, 50), SwingUtilities.convertPoint(SprawlGame.panel, 0, 0, f.getContentPane()));
		robot.waitForIdle();
		Point c = f.getContentPane().getLocationOnScreen();
		// (10,10) inside the content pane lies in the border, so it reads the border colour.
		assertEquals(Color.RED, robot.getPixelColor(c.x + 10, c.y + 10));
		// pack and a black border return the window to the shape the other pixel tests read from.
		SwingUtilities.invokeAndWait(f::pack);
		SprawlGame.setBorderColor(Color.BLACK);
	}

	@Test
	void loopDrawsFramesUntilSuspendedAndOnlyWithTheLightsOn() throws Exception {
		start();
		backdrop(Color.BLUE);
		assertEquals(Color.BLUE, pixel(10, 10));
		SprawlGame.setLightsOn(false);
		// With the lights off the frame is black, whatever the backdrop.
		assertEquals(Color.BLACK, pixel(10, 10));
		SprawlGame.setLightsOn(true);
		SprawlGame.setTestCounterVisible(true, 20, 40);
		assertTrue(shows(Color.WHITE, 20, 25, 60, 20));
		SprawlGame.setTestCounterVisible(false, 0, 0);

		SprawlGame.suspendAnimation();
		SprawlGame.pause(100);
		int fr = SprawlGame.panel.getFr();
		SprawlGame.halt.proceed();		// a wake-up with no resume leaves it halted
		SprawlGame.pause(200);
		int halted = SprawlGame.panel.getFr();
		SprawlGame.resumeAnimation();
		SprawlGame.pause(200);
		// The count taken after the stray wake-up matches the one from before it, and it rises
		// only after resumeAnimation.
		assertEquals(fr, halted);
		assertTrue(SprawlGame.panel.getFr() > fr);
	}

	@Test
	void frameRateAndYieldTimePaceTheLoop() throws Exception {
		start();
		SprawlGame.setFrameRate(10);
		int slow = framesInOneSecond();
		SprawlGame.setFrameRate(50);
		int fast = framesInOneSecond();
		SprawlGame.setYieldTime(100);		// never less than this between frames
		int yielding = framesInOneSecond();
		// Back to 3 ms, so later frames are no longer held 100 ms apart.
		SprawlGame.setYieldTime(3);
		// The bounds leave room for timing jitter. At 100 ms between frames a second holds about
		// 10 frames, and 11 allows one more.
		assertTrue(slow >= 7 && slow <= 12, slow + " frames at 10 FPS");
		assertTrue(fast >= 30 && fast <= 55, fast + " frames at 50 FPS");
		assertTrue(yielding <= 11, yielding + " frames yielding 100 ms");
	}

	static int framesInOneSecond() {
		// Two frames are drawn first, so the new rate is in force before counting starts.
		frames(2);
		int fr = SprawlGame.panel.getFr();
		SprawlGame.pause(1000);
		return SprawlGame.panel.getFr() - fr;
	}

	@Test
	void warningsAndErrorsCanBeSuppressed() throws Exception {
		start();
		// Each line is "SPRAWL Warning - " or "SPRAWL ERROR - ", then the source, ": " and the
		// text.
		assertEquals("SPRAWL Warning - Test: w\nSPRAWL ERROR - Test: e\n", output(() -> {
			SprawlGame.printWarning("Test", "w");
			SprawlGame.printError("Test", "e");
		}));
		SprawlGame.setSuppressWarnings(true);
		assertEquals("", output(() -> {
			SprawlGame.printWarning("Test", "w");
			SprawlGame.printError("Test", "e");
		}));
		SprawlGame.setSuppressWarnings(false);
	}

	// stopApp ends the JVM, so it runs in a child JVM: closing the window calls it from the event thread
	@Test
	void stopAppClosesTheWindowAndEndsTheJvm() throws Exception {
		// The child uses the java binary of the running JVM and the same class path, so it finds
		// this class and the game.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), GameTest.class.getName())
				.redirectErrorStream(true).start();
		try {
			// A child that never ends fails the test after 60 s and is killed in the finally
			// block. Exit code 0 and the stopping message show that stopApp ended it.
			assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the JVM did not end");
			assertEquals(0, p.exitValue());
			assertTrue(new String(p.getInputStream().readAllBytes()).contains("SPRAWL IS STOPPING..."));
		} finally {
			p.destroyForcibly();
		}
	}

	public static void main(String[] args) {
		SprawlGame.setDebug(false);
		// A 200 x 100 centred window titled "Stopping".
		new SprawlGame(200, 100, SprawlGame.WINDOWCENTERED, "Stopping");
		SprawlGame.registerWindowAdapter(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SprawlGame.stopApp();
			}
		});
		// Posting WINDOW_CLOSING on the system event queue runs the adapter on the event thread,
		// as a real close would. main then returns, and stopApp ends the JVM.
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(SprawlGame.getWindow(), WindowEvent.WINDOW_CLOSING));
	}
}
