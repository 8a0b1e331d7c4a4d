/*
 * Builds an 800 by 600 Sprawl game window, sets its close handler to stop the app, and fills one
 * backdrop with sprites. The backdrop gets two balls given movements between x 60 and 740, a star
 * animated over two images, a welcome message, four cards from a shuffled deck, and a button. One
 * mouse adapter drives the button's enter, exit and click animations and plays a click sound.
 * Music is started last.
 */
package se.welnera.sprawl.example;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import se.welnera.sprawl.SprawlAnimPt;
import se.welnera.sprawl.SprawlAnimation;
import se.welnera.sprawl.SprawlBackdrop;
import se.welnera.sprawl.SprawlButton;
import se.welnera.sprawl.SprawlCard;
import se.welnera.sprawl.SprawlDeck;
import se.welnera.sprawl.SprawlGame;
import se.welnera.sprawl.SprawlImage;
import se.welnera.sprawl.SprawlMessage;
import se.welnera.sprawl.SprawlMovement;
import se.welnera.sprawl.SprawlMusic;
import se.welnera.sprawl.SprawlSound;
import se.welnera.sprawl.SprawlSprite;

// A short example game: a backdrop with moving and animated sprites, a message, cards,
// a button that plays a sound, and music. Run it from the folder that holds images/, sounds/ and music/.
//
public class SprawlExample {

	public static void main(String[] args) {
		SprawlGame.setDebug(false);
		new SprawlGame(800, 600, SprawlGame.WINDOWCENTERED, "Sprawl Example");
		SprawlGame.registerWindowAdapter(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				SprawlGame.stopApp();
			}
		});
		SprawlBackdrop bd = SprawlGame.addBackdrop("example-backdrop.png", true, 800, 600);
		SprawlGame.setLightsOn(true);

		// Two balls bouncing between the sides, and a blinking star
		for (int i = 0; i < 2; i++) {
			// Each ball's row is 120 + i * 80, so y is 120 for the first and 200 for the second;
			// both movements below use that same y so the ball keeps its row.
			SprawlSprite ball = new SprawlSprite(new SprawlImage("example-ball.png"), 60, 120 + i * 80);
			// Twenty pairs are added, each going from 60 to 740 and back; the fifth argument, 2000
			// + i * 500, is 2000 for the first ball and 2500 for the second.
			for (int n = 0; n < 20; n++) {
				ball.addMove(new SprawlMovement(60, 120 + i * 80, 740, 120 + i * 80, 2000 + i * 500, 0));
				ball.addMove(new SprawlMovement(740, 120 + i * 80, 60, 120 + i * 80, 2000 + i * 500, 0));
			}
			bd.addSprite(ball);
		}
		SprawlAnimation blink = new SprawlAnimation(-1, 0);
		blink.addAnimPt(new SprawlAnimPt(new SprawlImage("example-star1.png"), 400));
		blink.addAnimPt(new SprawlAnimPt(new SprawlImage("example-star2.png"), 400));
		SprawlSprite star = new SprawlSprite(new SprawlImage("example-star1.png"), 700, 60);
		star.setAnimation(blink);
		bd.addSprite(star);

		bd.addMessageHigh(new SprawlMessage("Welcome to Sprawl " + SprawlGame.getVersion(), 400, 40));

		// Deal four cards from the default deck, and turn the last one face down
		SprawlDeck deck = new SprawlDeck();
		deck.shuffle();
		for (int i = 0; i < 4; i++) {
			// After the shuffle, indices 0 to 3 take the first four cards of the shuffled order.
			SprawlCard card = deck.getCard(i);
			SprawlSprite cs = card.getSprite();
			// x = 250 + i * 100 places the cards at 250, 350, 450 and 550, all on y 300.
			cs.setX(250 + i * 100);
			cs.setY(300);
			// The last argument, i * 300, is 0, 300, 600 and 900 for the four cards.
			cs.setMove(new SprawlMovement(cs, SprawlMovement.RELATIVE, 0, 120, 600, i * 300));
			bd.addSprite(cs);
		}
		// Only the card at index 3, the last one placed, gets setFlip with its own back image.
		deck.getCard(3).getSprite().setFlip(deck.getCard(3).getBack(), 500, 1800, 6, 6, true);

		// A button that plays a sound when clicked
		final SprawlButton button = new SprawlButton(1, 2, 1.0f, 400, 560, "example-button-unavailable.png",
				"example-button-inactive.png", "example-button-active.png", "example-button-over.png");
		bd.addSprite(button.getSprite());
		final SprawlSound click = new SprawlSound("example-click.wav");
		MouseAdapter mouse = new MouseAdapter() {
			// Remembers whether the pointer was on the button at the previous motion event, so the
			// enter or exit animation runs only when that changes, not on every move.
			boolean over = false;
			public void mouseMoved(MouseEvent e) {
				if (button.isHit(e.getPoint()) != over) {
					over = !over;
					if (over)
						button.showEnterAnim();
					else
						button.showExitAnim();
				}
			}
			public void mouseClicked(MouseEvent e) {
				if (button.isHit(e.getPoint())) {
					button.showClickAnim();
					click.play();
				}
			}
		};
		// The same adapter is registered twice: as a mouse listener for mouseClicked and as a
		// motion listener for mouseMoved; without the second, over would never change.
		SprawlGame.registerMouseListener(mouse);
		SprawlGame.registerMouseMotionListener(mouse);

		SprawlMusic music = new SprawlMusic();
		music.play();
	}
}
