/*
 * Checks SprawlImage: cutting parts from a sheet, handles, shadows, rotation, scaling, saving to
 * and reading from the images folder, and the placeholder given for unreadable files. Sizes and
 * single pixels are compared against numbers worked out from the inputs.
 */
package se.welnera.sprawl;

import static org.junit.jupiter.api.Assertions.*;
import static se.welnera.sprawl.TestGame.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;

import org.junit.jupiter.api.Test;

class ImageTest {

	@Test
	void subImagesWithTheirOwnHandleHaveASize() throws Exception {
		start();
		SprawlImage sheet = new SprawlImage(image("sheet", 100, 50, Color.RED, Color.BLUE));
		// A 50 x 40 part taken from x 50 of the sheet, with handle (5,6). Its first pixel is blue,
		// from the sheet's second half.
		SprawlImage part = new SprawlImage(sheet, 50, 0, 50, 40, 5, 6);
		assertEquals(new Dimension(50, 40), part.getSize());
		assertEquals(5, part.getHandleX());
		assertEquals(Color.BLUE.getRGB(), part.getImage().getRGB(0, 0));
		part.createBlurredShadow();
		// The blurred shadow is 20 pixels wider and taller than the 50 x 40 part.
		assertEquals(70, part.getShadow().getWidth());
		assertEquals(60, part.getShadow().getHeight());
		part.setHandle(9);
		// setHandle(9) puts the handle at (25,9), where 25 is half the width.
		assertEquals(25, part.getHandleX());
		assertEquals(9, part.getHandleY());
		part.setRotation(90);
		// A 90 degree turn swaps width and height.
		assertEquals(40, part.rotatedImage.getWidth());
		assertEquals(50, part.rotatedImage.getHeight());
	}

	@Test
	void scalingResizesTheImageAndItsHandleInBothModes() throws Exception {
		start();
		for (String mode : new String[] { "BICUBIC", "HQ" }) {
			SprawlImage im = new SprawlImage(image("scale", 100, 60, Color.RED));
			im.setScaleMode(mode);
			// The copy is 50 x 30, while the image itself stays 100 wide.
			BufferedImage copy = im.getScaleToSizeCopy(50, 30);
			assertEquals(50, copy.getWidth(), mode);
			assertEquals(30, copy.getHeight(), mode);
			assertEquals(100, im.getWidth(), mode);
			im.scaleToSize(200, 120);
			assertEquals(new Dimension(200, 120), im.getSize(), mode);
			// The centred handle scales with the image, from (50,30) to (100,60).
			assertEquals(100, im.getHandleX(), mode);
			assertEquals(60, im.getHandleY(), mode);
			assertEquals(Color.RED.getRGB(), im.getImage().getRGB(100, 60), mode);
		}
	}

	@Test
	void shadowsAreBlackOutlinesThatCanBeBlurredAndShared() throws Exception {
		start();
		SprawlImage im = new SprawlImage(image("red", 20, 20, Color.RED));
		im.createShadow();
		assertEquals(0xff000000, im.getShadow().getRGB(10, 10));
		// The shadow is set 10 pixels in: (10,10) is opaque black at the image's corner, and (9,9)
		// is clear.
		assertEquals(0, im.getShadow().getRGB(9, 9) >>> 24);
		im.createBlurredShadow();
		assertTrue(im.getShadow().getRGB(10, 10) >>> 24 < 255);
		assertEquals(0, im.getShadow().getRGB(20, 20) & 0xffffff);
		// Blurring softens the corner at (10,10) but leaves the middle, (20,20), black and nearly
		// opaque.
		assertTrue(im.getShadow().getRGB(20, 20) >>> 24 >= 250);
		SprawlImage other = new SprawlImage(20, 20);
		other.useShadow(im);
		// useShadow shares the other image's shadow object; taking one from an image that has none
		// only prints a message.
		assertSame(im.getShadow(), other.getShadow());
		assertTrue(output(() -> other.useShadow(new SprawlImage(5, 5))).contains("hasn't got one"));
	}

	@Test
	void imagesAreSavedToAndReadFromTheImagesFolder() throws Exception {
		start();
		BufferedImage green = new BufferedImage(30, 20, BufferedImage.TYPE_INT_ARGB);
		green.createGraphics().fillRect(0, 0, 30, 20);
		SprawlImage im = new SprawlImage(green);
		// A new image's handle starts at its centre, 30 / 2 = 15.
		assertEquals(15, im.getHandleX());
		im.saveImage("test-saved.png", "png");
		SprawlImage back = new SprawlImage(made(new File("images", "test-saved.png")));
		assertEquals(new Dimension(30, 20), back.getSize());
		assertEquals(green.getRGB(3, 3), back.getImage().getRGB(3, 3));
		SprawlImage empty = new SprawlImage(30, 20);
		// A blank image is fully transparent.
		assertEquals(0, empty.getImage().getRGB(3, 3) >>> 24);
	}

	@Test
	void anImageThatCannotBeReadIsAPlaceholderWithASize() throws Exception {
		start();
		java.nio.file.Files.writeString(made(new File("images", "test-text.png")).toPath(), "not an image");
		for (SprawlImage im : new SprawlImage[] { new SprawlImage("test-text.png"), new SprawlImage(new File("images", "test-missing.png")) }) {
			// Text that is not an image and a missing file both give a 150 x 30 placeholder.
			// Handles, shadows and rotation still work on it, and turned 90 degrees it is 30 wide.
			assertEquals(new Dimension(150, 30), im.getSize());
			im.setHandle(5);
			im.createShadow();
			im.setRotation(90);
			assertEquals(30, im.rotatedImage.getWidth());
		}
	}
}
