package se.welnera.sprawl;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.MediaTracker;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

public class SprawlLoadingScreen extends Component {
	Toolkit toolkit = Toolkit.getDefaultToolkit();
	MediaTracker tracker;
	/**
	 * offScreenImage holds the splash with the messages drawn on it. It stays null if loading
	 * fails.
	 */
	BufferedImage splashimage = null;	BufferedImage offScreenImage = null;
	static Font defaultFont = new Font("Helvetica", Font.BOLD, 14);
	static Color defaultColor = new Color(240,240,240);

	/**
	 * Creates a loading screen with a background image.
	 * @param filename
	 */
	public SprawlLoadingScreen(String filename) {
		try {
			splashimage = ImageIO.read(new File("images/" + filename));
			this.setPreferredSize(new Dimension(splashimage.getWidth(), splashimage.getHeight()));
			// Painting only copies this buffer, so messages drawn into it stay until the next
			// setMessages.
			offScreenImage = SprawlGame.gc.createCompatibleImage(splashimage.getWidth(),
				splashimage.getHeight(), BufferedImage.OPAQUE);
			Graphics2D og = offScreenImage.createGraphics();
			og.drawImage(splashimage, 0, 0, this);	// shown until messages are set
			og.dispose();
		} catch (IOException e) {
			System.out
				.println(
					"ERROR: SprawlLoadingScreen - image loading failed, image name: " +
						filename);
			return;
		}
	}

	@Override
	public void paint(Graphics g) {
		// Both paint and update just copy the prepared buffer.
		update(g);
	}

	@Override
	public void update(Graphics g) {
		g.drawImage(offScreenImage, 0, 0, this);
	}

	/**
	 * Sets messages on the "corners".
	 * ul = up-left, ur = up-right bc= bottom-center
	 * Uses default font for setMessages
	 * @param ul
	 * @param ur
	 * @param bc
	 */
	public void setMessage(String ul, String ur, String bc) {
		setMessages(ul,ur,bc,defaultFont);
	}

	/**
	 * Sets messages on the "corners".
	 * ul = up-left, ur = up-right bc= bottom-center
	 * @param ul
	 * @param ur
	 * @param bc
	 * @param font
	 */
	public void setMessages(String ul, String ur, String bc, Font font) {
		int msgX;           // x offset for string
		int msgY;           // y offset for string
		int adjX;           // adjusting x value of the center print

		if (offScreenImage == null)		// the image could not be loaded
			return;
		Graphics2D og = offScreenImage.createGraphics();
		// The splash is drawn again first so earlier messages are erased.
		og.drawImage(splashimage, 0, 0, this);

		// Set the font for later use
		og.setFont(font);
		og.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		// Use the FontMetrics class for some simple calculations
		FontMetrics fm = og.getFontMetrics(font);

		// Draw the up-left hand corner
		msgX = 20;                                    // 20 pixels from corner
		// drawString takes a baseline, so the text is moved down by the font height plus the
		// 20-pixel margin.
		msgY = fm.getHeight() + 20;               // 20 pixels from corner
		og.drawString(ul, msgX, msgY);

		// Draw the up-right hand corner
		msgX = offScreenImage.getWidth();              // flush to corner
		// The right edge of the text ends 20 pixels from the right edge.
		adjX = msgX - fm.stringWidth(ur) - 20;    // 20 pixels from corner
		msgY = fm.getHeight() + 20;               // 20 pixels from corner
		og.drawString(ur, adjX, msgY);

		// Draw the bottom centered message
		msgX = offScreenImage.getWidth() / 2;          // center of the banner
		adjX = msgX - (fm.stringWidth(bc) / 2);        // adjust to left of message
		msgY = offScreenImage.getHeight() - 20;        // 20 pixels from bottom
		og.drawString(bc, adjX, msgY);
		og.dispose();

		// Requests a repaint so the new buffer contents are shown.
		repaint();
	}

	void dispose() {
		if (offScreenImage == null)
			return;
		splashimage.flush();
		offScreenImage.flush();
	}
}
