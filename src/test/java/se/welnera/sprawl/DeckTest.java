/*
 * Builds decks from a generated card sheet and checks where each card, joker and back is cut from.
 * It also checks how excluded ranks, packs, suits and back choices shape the deck, and that
 * shuffling, disposing and flipping work. Each 10 x 10 cell of the sheet has its own colour, so
 * one pixel traces a card image back to its cell.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

class DeckTest {
	static final int SIDE = 10;		// a card on the test sheet is 10 x 10, in 5 columns and 12 rows

	static Color cell(int column, int row) {
		// Red steps by 50 per column and green by 20 per row, so all 60 cells differ.
		return new Color(column * 50, row * 20, 77);
	}

	static String sheet() throws Exception {
		BufferedImage im = new BufferedImage(5 * SIDE, 12 * SIDE, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = im.getGraphics();
		for (int c = 0; c < 5; c++)
			for (int r = 0; r < 12; r++) {
				g.setColor(cell(c, r));
				g.fillRect(c * SIDE, r * SIDE, SIDE, SIDE);
			}
		// The sheet is written as images/test-sheet.png, and the returned name is what the deck
		// loads.
		ImageIO.write(im, "png", made(new File("images", "test-sheet.png")));
		return "test-sheet.png";
	}

	static Color colour(SprawlImage im) {
		// (5,5) is the middle of a 10 x 10 card.
		return new Color(im.getImage().getRGB(5, 5));
	}

	static SprawlDeck deck(int packs, boolean jokers, int low, int high, int variant, boolean same, boolean acesHigh, int suits) throws Exception {
		return new SprawlDeck(packs, jokers, low, high, SprawlDeck.BACKS1, variant, same, SIDE, SIDE, 1f, sheet(), acesHigh, suits);
	}

	@Test
	void cardsAreCutFromTheirPlacesOnTheSheet() throws Exception {
		start();
		SprawlDeck d = deck(1, true, 0, 0, 1, false, false, 4);
		assertEquals(54, d.getSize());
		for (int suit = 1; suit <= 4; suit++)
			for (int rank = 1; rank <= 13; rank++) {
				SprawlCard c = d.getCard((suit - 1) * 13 + rank - 1);
				assertEquals(suit, c.getSuit());
				assertEquals(rank, c.getRank());
				// Each suit takes three rows of five cells. Queen of Hearts, suit 2 rank 12, sits
				// at column 11 % 5 = 1 and row 3 + 11 / 5 = 5.
				assertEquals(cell((rank - 1) % 5, (suit - 1) * 3 + (rank - 1) / 5), colour(c.getFront()), c.toString());
			}
		assertTrue(d.hasJokers());
		// The jokers take the last two cells of the first suit's third row, after its 13 cards.
		assertEquals(cell(3, 2), colour(d.getCard(52).getFront()));
		assertEquals(cell(4, 2), colour(d.getCard(53).getFront()));
		assertEquals(List.of(SprawlDeck.JOKERS, SprawlDeck.JOKERS), List.of(d.getCard(52).getSuit(), d.getCard(53).getSuit()));
		for (int version = 1; version <= 3; version++)
			for (int variant = 1; variant <= 2; variant++)
				assertEquals(cell(2 + variant, version * 3 + 2), colour(d.getBackImage(version, variant)));
		assertSame(d.getBackImage(1, 1), d.getCard(0).getBack());
		assertEquals("SprawlCard = Queen of Hearts, back index 0", d.getCard(24).toString());
	}

	@Test
	void excludedRanksPacksAndBacksAddUp() throws Exception {
		start();
		SprawlDeck d = deck(2, true, 2, 5, 2, false, true, 2);
		// Ranks 2 to 5 are left out, leaving 9 per suit. Two suits make 18 cards, two jokers make
		// 20, and two packs make 40.
		assertEquals(40, d.getSize());
		List<Integer> ranks = new ArrayList<>();
		for (int i = 0; i < 9; i++)
			ranks.add(d.getCard(i).getRank());
		// With aces high the ace comes first as rank 14. Rank 6 still comes from its own cell,
		// column 0 row 1.
		assertEquals(List.of(14, 6, 7, 8, 9, 10, 11, 12, 13), ranks);
		assertEquals(cell(0, 1), colour(d.getCard(1).getFront()));
		assertEquals(2, d.getCard(9).getSuit());
		assertEquals("SprawlCard = Ace of Hearts, back index 1", d.getCard(9).toString());
		// Each pack ends with its jokers, at 18-19 and 38-39, and card 25 repeats card 5 one pack,
		// 20 places, later.
		assertEquals(cell(3, 2), colour(d.getCard(18).getFront()));
		assertEquals(cell(4, 2), colour(d.getCard(39).getFront()));
		assertEquals(d.getCard(5).getRank(), d.getCard(25).getRank());
		// A back index is (version - 1) * 2 + variant - 1, and packs alternate variants. With
		// variant 2 the first pack gets 1 and the second gets 0; after setBacks(BACKS3, 1) they
		// get 4 and 5.
		assertEquals(1, d.getCard(0).getBackIndex());
		assertEquals(0, d.getCard(20).getBackIndex());
		d.setBacks(SprawlDeck.BACKS3, 1);
		assertEquals(4, d.getCard(19).getBackIndex());
		assertEquals(5, d.getCard(39).getBackIndex());
		assertTrue(output(() -> d.setBacks(4, 1)).contains("version must be between 1 and 3"));
		assertTrue(output(() -> d.setBacks(1, 3)).contains("variant must be between 1 and 2"));
		// The two rejected setBacks calls leave the backs as they were.
		assertEquals(4, d.getCard(0).getBackIndex());

		SprawlDeck same = deck(3, false, 0, 0, 1, true, false, 1);
		// One 13-card suit in 3 packs gives 39 cards, and with same set every pack keeps back
		// index 0.
		assertEquals(39, same.getSize());
		assertFalse(same.hasJokers());
		assertEquals(0, same.getCard(38).getBackIndex());
	}

	@Test
	void shufflingKeepsTheCards() throws Exception {
		start();
		SprawlDeck d = deck(2, false, 0, 0, 1, false, false, 4);
		List<String> before = new ArrayList<>(), after = new ArrayList<>();
		for (int i = 0; i < d.getSize(); i++)
			before.add(d.getCard(i).toString());
		d.shuffle();
		d.setBacks(SprawlDeck.BACKS1, 1);		// each pack keeps its own back
		for (int i = 0; i < d.getSize(); i++)
			after.add(d.getCard(i).toString());
		// Sorting both lists makes the check ignore order, so the very same cards, back index
		// included, must still be there.
		assertNotEquals(before, after);
		after.sort(null);
		before.sort(null);
		assertEquals(before, after);
		d.dispose();
		// After dispose the deck holds no cards.
		assertNull(d.getCard(0));
	}

	@Test
	void theDefaultDeckDealsCardsThatFlipFaceDown() throws Exception {
		start();
		SprawlBackdrop bd = backdrop(Color.BLACK);
		SprawlDeck d = new SprawlDeck();
		// The default deck has 52 cards, the ace first as rank 14, with 180 x 240 fronts.
		assertEquals(52, d.getSize());
		SprawlCard ace = d.getCard(0);
		assertEquals(14, ace.getRank());
		assertEquals(180, ace.getFront().getWidth());
		assertEquals(240, ace.getFront().getHeight());
		assertTrue(ace.isFaceUp());
		assertFalse(ace.isBacksideUp());
		bd.addSprite(ace.getSprite());
		ace.getSprite().setFlip(ace.getBack(), 300, 0);
		// Midway through the flip the card already counts as backside up; at the end the sprite
		// shows the back image.
		waitUntil(ace.getSprite()::isFlipping, 1000);
		assertTrue(ace.isBacksideUp());
		waitUntil(() -> !ace.getSprite().isFlipping(), 1000);
		assertTrue(ace.isBacksideUp());
		assertFalse(ace.isFaceUp());
		assertSame(ace.getBack(), ace.getSprite().getImage());
	}
}
