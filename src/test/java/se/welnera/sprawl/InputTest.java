/*
 * Checks that mouse, wheel, key and window events on the game panel reach listeners registered
 * through SprawlGame, and that deleted listeners stop getting them. A Robot moves, clicks, scrolls
 * and types over the panel, and a window-closing event is posted. Each event received is kept in
 * order, so find can look it up by id.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.AWTEvent;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class InputTest {
	/**
	 * Listeners add events on the event thread while the test thread reads them, so a
	 * copy-on-write list serves both without locking.
	 */
	final List<AWTEvent> events = new CopyOnWriteArrayList<>();

	@Test
	void eventsOnTheGameAreaReachTheGameUntilTheListenersAreDeleted() throws Exception {
		start();
		MouseAdapter mouse = new MouseAdapter() {
			public void mousePressed(MouseEvent e) { events.add(e); }
			public void mouseMoved(MouseEvent e) { events.add(e); }
			public void mouseWheelMoved(MouseWheelEvent e) { events.add(e); }
		};
		KeyAdapter keys = new KeyAdapter() {
			public void keyPressed(KeyEvent e) { events.add(e); }
		};
		SprawlGame.registerMouseListener(mouse);
		SprawlGame.registerMouseMotionListener(mouse);
		SprawlGame.registerMouseWheelListener(mouse);
		SprawlGame.registerKeyListener(keys);
		SprawlGame.registerWindowAdapter(new WindowAdapter() {
			public void windowClosing(WindowEvent e) { events.add(e); }
		});

		SwingUtilities.invokeAndWait(SprawlGame.panel::requestFocus);		// another test's window may hold the focus
		// Key events go only to the focus owner, so typing waits until the panel holds the focus.
		waitUntil(SprawlGame.panel::isFocusOwner, 3000);
		act();
		// The key press and the posted close come after the mouse actions, so waiting for both
		// also gives the mouse events time to arrive.
		waitUntil(() -> find(KeyEvent.KEY_PRESSED) != null && find(WindowEvent.WINDOW_CLOSING) != null, 3000);
		MouseEvent press = (MouseEvent) find(MouseEvent.MOUSE_PRESSED);
		// The Robot pressed at the panel's screen origin plus (120,80), so the event holds
		// (120,80) in panel coordinates.
		assertEquals(new Point(120, 80), press.getPoint());
		assertNotNull(find(MouseEvent.MOUSE_MOVED));
		assertNotNull(find(MouseEvent.MOUSE_WHEEL));
		assertEquals(KeyEvent.VK_A, ((KeyEvent) find(KeyEvent.KEY_PRESSED)).getKeyCode());
		assertNotNull(find(WindowEvent.WINDOW_CLOSING));

		SprawlGame.deleteMouseListener(mouse);
		SprawlGame.deleteMouseMotionListener(mouse);
		SprawlGame.deleteKeyListener(keys);
		events.clear();
		// The wheel listener and window adapter stay registered, so only pressed, moved and key
		// events are checked. The 300 ms pause gives late events time, since their absence cannot
		// be waited for.
		act();
		SprawlGame.pause(300);
		assertNull(find(MouseEvent.MOUSE_PRESSED));
		assertNull(find(MouseEvent.MOUSE_MOVED));
		assertNull(find(KeyEvent.KEY_PRESSED));
	}

	void act() {
		Point p = SprawlGame.panel.getLocationOnScreen();
		robot.mouseMove(p.x + 110, p.y + 70);
		// Two moves make sure the pointer really moves over the panel, even if it already stood at
		// one of the points.
		robot.mouseMove(p.x + 120, p.y + 80);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseWheel(1);
		robot.keyPress(KeyEvent.VK_A);
		robot.keyRelease(KeyEvent.VK_A);
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(SprawlGame.getWindow(), WindowEvent.WINDOW_CLOSING));
		robot.waitForIdle();
	}

	AWTEvent find(int id) {
		// Returns the first kept event with the given id, or null.
		for (AWTEvent e : events)
			if (e.getID() == id)
				return e;
		return null;
	}
}
