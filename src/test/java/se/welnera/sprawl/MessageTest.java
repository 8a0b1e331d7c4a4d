/*
 * Checks SprawlMessage and how backdrops hold and draw messages. It covers the layers below and
 * above the fade, message lists, text changes applied on frames, viewport-fixed messages,
 * alignment and art. It also covers word wrap, default settings, timed display and font loading.
 * Screen checks look for the text colour in a box around where each message is placed. Changes
 * made through the backdrop's set, add and delete methods are read after frames(2).
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class MessageTest {
	static final Font BIG = new Font("Dialog", Font.BOLD, 40);

	static SprawlMessage message(String text, int x, int y, int align, int art) {
		// Every message from this helper is white in a 40-point bold font, with -1 as its length.
		return new SprawlMessage(text, x, y, BIG, Color.WHITE, align, art, -1);
	}

	@Test
	void messagesShowUnderOrOverTheFadeLayerAndChangeInTurn() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.RED);
		// Brightness 0 blacks out the backdrop, so a low message, drawn under that fade, cannot be
		// seen, while a high one can.
		bd.setBrightness(0);
		SprawlMessage low = message("MMM", 200, 100, SprawlMessage.LEFT, SprawlMessage.NONE);
		SprawlMessage high = message("MMM", 200, 300, SprawlMessage.LEFT, SprawlMessage.NONE);
		bd.addMessageLow(low);
		bd.addMessageHigh(high);
		assertFalse(shows(Color.WHITE, 200, 60, 120, 50));
		assertTrue(shows(Color.WHITE, 200, 260, 120, 50));

		bd.setMessageText(high, "changed");
		// The text change is applied during a frame, so two frames are drawn before it is read.
		frames(2);
		assertEquals("changed", high.getText());
		SprawlMessage other = message("", 0, 0, 0, 0);
		// setMessageTexts changes several messages at once, one SprawlMessageInfo each, including
		// one never added to the backdrop.
		bd.setMessageTexts(new ArrayList<>(List.of(new SprawlMessageInfo(low, "one"), new SprawlMessageInfo(other, "two"))));
		frames(2);
		assertEquals("one", low.getText());
		assertEquals("two", other.getText());

		bd.deleteMessageHigh(high);
		assertFalse(shows(Color.WHITE, 200, 260, 120, 50));
		bd.deleteMessageLow(low);
		bd.addMessagesLow(new ArrayList<>(List.of(low, other)));
		bd.addMessagesHigh(new ArrayList<>(List.of(high)));
		frames(2);
		assertEquals(List.of(low, other), bd.msgListLow);
		assertEquals(List.of(high), bd.msgListHigh);
		// Adding a message sets its backdrop, and deleting it sets that back to null.
		assertSame(bd, other.getBackdrop());
		bd.deleteMessagesLow(new ArrayList<>(List.of(other)));
		frames(2);
		assertEquals(List.of(low), bd.msgListLow);
		assertNull(other.getBackdrop());
		bd.deleteMessagesHigh(new ArrayList<>(List.of(high)));
		bd.clearMessagesLow();
		frames(2);
		assertTrue(bd.msgListLow.isEmpty());
		assertTrue(bd.msgListHigh.isEmpty());
		bd.addMessageHigh(high);
		bd.clearMessagesHigh();
		frames(2);
		assertTrue(bd.msgListHigh.isEmpty());
	}

	@Test
	void viewportMessagesStayOnScreenWhenTheBackdropScrolls() throws Exception {
		start();
		SprawlBackdrop bd = SprawlGame.addBackdrop(image("wide", 1600, 600, Color.RED, Color.BLUE), true, W, H);
		// The true flag keeps this message fixed to the viewport at (100,100) through the scroll.
		// The plain message at x 100 moves to 100 - 800 and out of view.
		bd.addMessageHigh(new SprawlMessage("MMM", 100, 100, true));
		bd.addMessageHigh(message("MMM", 100, 300, SprawlMessage.LEFT, SprawlMessage.NONE));
		bd.scrollX(800, 0);
		waitUntil(() -> bd.getLeftEdgeX() == 800, 2000);
		assertTrue(shows(SprawlMessage.defaultColor, 100, 80, 60, 30));
		assertFalse(shows(Color.WHITE, 100, 260, 120, 50));
	}

	@Test
	void alignmentAndArtPlaceTheText() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.RED);
		bd.addMessageHigh(message("MMM", 400, 100, SprawlMessage.LEFT, SprawlMessage.NONE));
		bd.addMessageHigh(message("MMM", 400, 200, SprawlMessage.RIGHT, SprawlMessage.NONE));
		bd.addMessageHigh(message("MMM", 400, 300, SprawlMessage.CENTER, SprawlMessage.THICKSHADOW));
		bd.addMessageHigh(message("MMM", 400, 400, SprawlMessage.CENTER, SprawlMessage.OUTLINE));
		// Entry 0 is read as the text's left end and entry 1 as its right end. LEFT starts at 400,
		// RIGHT ends at 400, and CENTER is centred on 400.
		int[] left = columns(Color.WHITE, 300, 60, 200, 50);
		int[] right = columns(Color.WHITE, 300, 160, 200, 50);
		int[] centre = columns(Color.WHITE, 300, 260, 200, 50);
		assertEquals(400, left[0], 5);
		assertEquals(400, right[1], 5);
		assertEquals(400, (centre[0] + centre[1]) / 2, 5);
		// Thick shadow and outline add black around the text; the plain message has none.
		assertTrue(shows(Color.BLACK, 300, 260, 200, 50));
		assertTrue(shows(Color.BLACK, 300, 360, 200, 50));
		assertFalse(shows(Color.BLACK, 300, 60, 200, 50));
	}

	@Test
	void textWrapsAtSpacesWithinTheLengthOrBreaksAtBackslashes() throws Exception {
		start();
		SprawlMessage m = new SprawlMessage("aaa bbb ccc ddd", 0, 0, BIG, Color.WHITE, SprawlMessage.LEFT, SprawlMessage.NONE, 8);
		// With length 8, "aaa bbb" (7 characters) fits, but adding " ccc" would make 11, so the
		// line breaks there.
		assertEquals(List.of("aaa bbb", "ccc ddd"), m.msgLines);
		m.setText("one\\two three four\\five");
		// Backslashes force breaks, and "two three four", 14 characters, is not split further.
		assertEquals(List.of("one", "two three four", "five"), m.msgLines);
		String out = output(() -> m.setText("abcdefghijkl mn"));
		// The 12-letter first word cannot fit in 8, so a warning is printed and the text stays on
		// one line.
		assertTrue(out.contains("Unable to word-wrap"), out);
		assertEquals(1, m.getLines());
		SprawlMessage.setDefaultLength(3);
		SprawlMessage.setDefaultColor(Color.GREEN);
		SprawlMessage d = new SprawlMessage("a b c", 0, 0);
		SprawlMessage.setDefaultLength(1000);
		SprawlMessage.setDefaultColor(new Color(240, 240, 240));
		// Defaults are read when a message is made. d, made with length 3 and green, keeps "a b" /
		// "c" and green after the defaults change, while a message made under length 1000 keeps "a
		// b c" whole.
		assertEquals(List.of("a b", "c"), d.msgLines);
		assertEquals(Color.GREEN, d.msgColor);
		assertEquals(1, new SprawlMessage("a b c", 0, 0).getLines());
	}

	@Test
	void delayedMessagesShowLateAndExpireAfterTheirDuration() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.RED);
		// The last two numbers hold the message back 400 ms and then let it show for 400 ms. It is
		// hidden at first, shown at 500 ms, and expired with empty text at 1000 ms.
		SprawlMessage m = new SprawlMessage("MMM", 200, 100, BIG, Color.WHITE, SprawlMessage.LEFT, SprawlMessage.NONE, -1, 400, 400);
		bd.addMessageHigh(m);
		assertFalse(shows(Color.WHITE, 200, 60, 120, 50));
		SprawlGame.pause(500);
		assertTrue(shows(Color.WHITE, 200, 60, 120, 50));
		SprawlGame.pause(500);
		assertTrue(m.isExpired());
		assertEquals("", m.getText());
		SprawlMessage timed = message("MMM", 200, 300, SprawlMessage.LEFT, SprawlMessage.NONE);
		bd.addMessageHigh(timed);
		timed.setVisibleFor(300);
		assertTrue(shows(Color.WHITE, 200, 260, 120, 50));
		SprawlGame.pause(400);
		assertFalse(shows(Color.WHITE, 200, 260, 120, 50));
		timed.setText("MMM");
		// Setting text and visibility again brings back the expired timed message; opacity 0 then
		// hides it.
		timed.setVisible(true);
		assertTrue(shows(Color.WHITE, 200, 260, 120, 50));
		timed.setOpacity(0f);
		assertFalse(shows(Color.WHITE, 200, 260, 120, 50));
	}

	@Test
	void fontsComeFromTheFontsFolderOrFallBackToSerif() throws Exception {
		File dir = new File("fonts");
		// The fonts folder is passed to made only when this test creates it.
		if (dir.mkdir())
			made(dir);
		File font = made(new File(dir, "test-font.ttf"));
		Files.copy(new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf").toPath(), font.toPath());
		Font f = SprawlMessage.getFont("test-font.ttf", Font.BOLD, 30f);
		assertEquals("DejaVu Sans", f.getFamily());
		assertEquals(30, f.getSize());
		assertTrue(f.isBold());
		Font missing = SprawlMessage.getFont("missing.ttf", Font.BOLD, 30f);
		// A font from the fonts folder keeps the asked-for style and size. A missing one gives
		// plain serif at 24 instead of 30.
		assertEquals("serif", missing.getName());
		assertEquals(24, missing.getSize());
	}
}
