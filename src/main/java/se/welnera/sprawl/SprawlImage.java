package se.welnera.sprawl;

import com.mortennobel.imagescaling.ResampleOp;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image class with added useful features.
 * Allows rotation, storing of handle position and easier scaling.
 *
 */
public class SprawlImage extends Component {
	/**
	 * The image.
	 */
	public BufferedImage si = null;
	/**
	 * The shadow image.
	 */
	public BufferedImage shadowImage = null;
	/**
	 * The current rotated image.
	 */
	public BufferedImage rotatedImage = null;
	/**
	 * The current rotated shadow image.
	 */
	public BufferedImage rotatedShadowImage = null;
	/**
	 * The x-coordinate offset for this image. See {@link setHandle(int)}
	 */
	int handleX;
	/**
	 * The y-coordinate offset for this image. See {@link setHandle(int)}
	 */
	int handleY;
	/*
	 * Caching of the position of the image after a rotation is made.
	 * For faster rotation of some images.
	 */
	int rotHandleX;
	int rotHandleY;
	int rotShadowHandleX;
	int rotShadowHandleY;
	/**
	 * The rotation in compared to the base, defined in degrees.
	 */
	int rotation = 0;
	/**
	 * The size of the image.
	 */
	private Dimension size;
	String name = "noname";

	String scaleMode = "BICUBIC"; // Options: "BICUBIC"
												// and "HQ".

	/**
	 * Creates an image from a file.
	 * @param s
	 */
	public SprawlImage(String s) {
		// The constructor that takes a File below repeats these steps. This one reads the file
		// from the "images" folder under the working directory.
		name = s;
		BufferedImage in = null;
		File fi = new File("images" + File.separator + name); 
		try {
			try {
				in = ImageIO.read(fi);
			} catch (IOException e) {	// a missing or unreadable file gets the placeholder below
				System.out
						.println("ERROR: SprawlImage - image loading failed, image name: "
								+ name);
			}
			if (in != null) {
				// The decoded picture is copied into a translucent image from SprawlGame.gc. This
				// keeps its alpha, and the decoded copy can then be flushed in the finally block.
				si = SprawlGame.gc.createCompatibleImage(in.getWidth(),
						in.getHeight(), BufferedImage.TRANSLUCENT);
				Graphics2D sig = si.createGraphics();
				sig.drawImage(in, 0, 0, this);
				sig.dispose();
			} else {
				// Placeholder for a file that could not be read. It is 150x30 and not translucent,
				// and its text is drawn at (12, 20).
				si = SprawlGame.gc.createCompatibleImage(150, 30);
				Graphics2D sig = si.createGraphics();
				sig.setColor(Color.WHITE);
				sig.fillRect(0, 0, 150, 30);
				sig.setColor(Color.RED);
				sig.drawString("Image Loading Failed", 12, 20);
			}
			size = new Dimension(si.getWidth(this), si.getHeight(this));
			// The handle defaults to the centre, rounded down by integer division. A 151x31 image
			// gets (75, 15).
			handleX = (int) size.getWidth() / 2;
			handleY = (int) size.getHeight() / 2;
		} catch (NullPointerException npe) {
			System.out.println("ERROR: SprawlImage - error in image, image name: "
					+ name);
			return;
		} finally {
			// The decoded image is no longer needed once its pixels are in si.
			if (in != null)
				in.flush();
			in = null;
		}
	}

	/**
	 * Creates an image from a file.
	 * @param f
	 */
	public SprawlImage(File f) {
		name = f.getName();
		BufferedImage in = null;
		try {
			try {
				in = ImageIO.read(f);
			} catch (IOException e) {	// a missing or unreadable file gets the placeholder below
				System.out
						.println("ERROR: SprawlImage - image loading failed, image name: "
								+ f.getPath());
			}
			if (in != null) {
				si = SprawlGame.gc.createCompatibleImage(in.getWidth(),
						in.getHeight(), BufferedImage.TRANSLUCENT);
				Graphics2D sig = si.createGraphics();
				sig.drawImage(in, 0, 0, this);
				sig.dispose();
			} else {
				si = SprawlGame.gc.createCompatibleImage(150, 30);
				Graphics2D sig = si.createGraphics();
				sig.setColor(Color.WHITE);
				sig.fillRect(0, 0, 150, 30);
				sig.setColor(Color.RED);
				sig.drawString("Image Loading Failed", 12, 20);
			}
			size = new Dimension(si.getWidth(this), si.getHeight(this));
			handleX = (int) size.getWidth() / 2;
			handleY = (int) size.getHeight() / 2;
		} catch (NullPointerException e) {
			System.out.println("ERROR: SprawlImage - error in image, image name: "
					+ f.getPath());
			return;
		} finally {
			if (in != null)
				in.flush();
			in = null;
		}
	}

	public SprawlImage(String s, int x, int y) {
		this(s);
		// The explicit handle overrides the centred default set by this(s).
		handleX = x;
		handleY = y;
	}

	/**
	 * Provides a wrapper around BufferedImage
	 * @param im
	 */
	public SprawlImage(BufferedImage im) {
		// The given image is stored, not copied, so drawing into it later changes this object too.
		si = im;
		size = new Dimension(si.getWidth(this), si.getHeight(this));
		handleX = (int) size.getWidth() / 2;
		handleY = (int) size.getHeight() / 2;
	}

	/**
	 * Creates the image as a subimage of another image.
	 * @param source
	 * @param clpX
	 * @param clpY
	 * @param clpW
	 * @param clpH
	 */
	public SprawlImage(SprawlImage source, int clpX, int clpY, int clpW, int clpH) {
		// getSubimage shares its pixels with source.si, so changes to either show in both. A
		// rectangle outside the source throws RasterFormatException.
		si = source.si.getSubimage(clpX, clpY, clpW, clpH);
		size = new Dimension(si.getWidth(this), si.getHeight(this));
		handleX = (int) size.getWidth() / 2;
		handleY = (int) size.getHeight() / 2;
	}

	/**
	 * Creates the image as a subimage of another image.
	 * @param source
	 * @param clpX
	 * @param clpY
	 * @param clpW
	 * @param clpH
	 * @param x
	 * @param y
	 */
	public SprawlImage(SprawlImage source, int clpX, int clpY,
				int clpW, int clpH, int x, int y) {
		si = source.si.getSubimage(clpX, clpY, clpW, clpH);
		size = new Dimension(si.getWidth(this), si.getHeight(this));
		// The handle is in the subimage's own coordinates, not the source's.
		handleX = x;
		handleY = y;
	}

	/**
	 * Creates an empty image of the specified size.
	 * @param width
	 * @param height
	 */
	public SprawlImage(int width, int height) {
		si = SprawlGame.gc.createCompatibleImage(width, height,
				BufferedImage.TRANSLUCENT);
		size = new Dimension(si.getWidth(this), si.getHeight(this));
		handleX = (int) size.getWidth() / 2;
		handleY = (int) size.getHeight() / 2;
	}

	/**
	 * Sets the local y-coordinate that should be used as reference when drawing the image,
	 * the x-coordinate is set to the horizontal center.
	 * By default Image.draw(x,y) will draw the image centered around (x,y).
	 * @param y
	 */
	public synchronized void setHandle(int y) {
		// The x handle follows the current size, so it is still centred after scaleToSize.
		handleX = size.width / 2;
		handleY = y;
	}

	/**
	 * Sets the local coordinates that should be used as reference when drawing the image.
	 * By default Image.draw(x,y) will draw the image centered around (x,y).
	 * @param x
	 * @param y
	 */
	public synchronized void setHandle(int x, int y) {
		handleX = x;
		handleY = y;
	}
	/**
	 * Saves the image to a file of the given type in the images folder.
	 * @param name
	 * @param type
	 */
	public synchronized void saveImage(String name, String type) {
		try {
			File outputfile = new File("images" + File.separator + name);
			// type is an ImageIO format name. The local name, not the field, picks the file under
			// "images".
			ImageIO.write(si, type, outputfile);
		} catch (IOException e) {
			System.out
					.println("ERROR: SprawlImage - image saving failed, image name: "
							+ name);
			return;
		}
	}

	/**
	 * Disposes the images associated with this object.
	 */
	public synchronized void dispose() {
		// This only flushes. The fields keep their images.
		if (si != null) si.flush();
		if (shadowImage != null) shadowImage.flush();
		if (rotatedImage != null) rotatedImage.flush();
		if (rotatedShadowImage != null) rotatedShadowImage.flush();
	}

	/**
	 * Creates a shadow for this image. (it needs it!)
	 */
	public synchronized void createShadow() {
		if (shadowImage != null) shadowImage.flush();

		// --- Creates the shadow ---
		shadowImage = SprawlGame.gc.createCompatibleImage((int) size.getWidth() + 20,
				(int) size.getHeight() + 20, BufferedImage.TRANSLUCENT);
		Graphics2D sog = shadowImage.createGraphics();

		// The 10-pixel offset here is the one drawShadow subtracts to line the shadow up under the
		// image.
		sog.drawImage(si, 10, 10, this);
        AlphaComposite ac =
          AlphaComposite.getInstance(AlphaComposite.SRC_IN);

		sog.setColor(Color.BLACK);
		// SRC_IN keeps the alpha already drawn and replaces the colour with black, leaving a
		// silhouette of the image.
		sog.setComposite(ac);

		// Only the area covered by the image is filled. The margin stays fully transparent.
		sog.fillRect(10, 10, (int) size.getWidth(), (int) size.getHeight());
		sog.dispose();
	}

	/**
	 * Creates a blurred shadow for this image.
	 */
	public synchronized void createBlurredShadow() {
		createShadow();
		// Blur it
		float[] matrix = new float[49];
		for (int i = 0; i < 49; i++)
			matrix[i] = 0.0204f;
		BufferedImageOp op = new ConvolveOp(new Kernel(7, 7, matrix));

		BufferedImage dest = new BufferedImage((int) size.getWidth() + 20,
			(int) size.getHeight() + 20, BufferedImage.TYPE_INT_ARGB);
		// filter returns dest, so dest becomes the new shadowImage.
		shadowImage = op.filter(shadowImage, dest);
		dest.flush();
	}

	/**
	 * Creates a rotatedImage rotated with the rotation from the base,
	 * also calls setShadowRotation()
	 * @param rot
	 */
	public synchronized void setRotation(int rot) {
		// The angle is stored first. draw and drawShadow compare against it to decide whether the
		// cached images can be reused.
		rotation = rot; // The rotation in degrees
		if (rotatedImage != null) rotatedImage.flush();
		int x = (int) size.getWidth();
		int y = (int) size.getHeight();

		// Compute an appropriate AffineTransform that will support the angle.
		AffineTransform transform = new AffineTransform();
		// Rotate about the origin, then move to the centre. findTranslation then shifts the result
		// so its top-left lands at (0, 0), because AffineTransformOp cuts off anything at negative
		// coordinates.
		transform.setToTranslation(x / 2, y / 2);
		transform.rotate(Math.toRadians(rotation));
		AffineTransform translationTransform = findTranslation(transform, si, rotation);
		transform.preConcatenate(translationTransform);
		// Create a BufferedImage with the correct output size.

		BufferedImageOp bio = new AffineTransformOp(transform,
				AffineTransformOp.TYPE_BICUBIC);
		rotatedImage = bio.filter(si, null);

		// Rotated images are always drawn around their own centre, so a handle set with setHandle
		// does not apply to them.
		rotHandleX = rotatedImage.getWidth() / 2;
		rotHandleY = rotatedImage.getHeight() / 2;

		// This is done because the image has probably changed size...
		if (shadowImage != null) this.setShadowRotation(rotation);
	}

	/**
	 * Creates a rotatedShadowImage rotated with the rotation from the base.
	 * Should only be called by setRotation()
	 * @see setRotation(int)
	 * @param rot
	 */
	synchronized void setShadowRotation(int rot) {
		if (rotatedShadowImage != null) rotatedShadowImage.flush();
		// The shadow is the image size plus the 20-pixel margin added in createShadow.
		int x = (int) size.getWidth() + 20;
		int y = (int) size.getHeight() + 20;

		// Compute an appropriate AffineTransform that will support the angle.
		AffineTransform transform = new AffineTransform();
		transform.setToTranslation(x / 2, y / 2);
		transform.rotate(Math.toRadians(rot));
		AffineTransform translationTransform = findTranslation(transform, shadowImage, rot);
		transform.preConcatenate(translationTransform);
		// Create a BufferedImage with the correct output size.

		BufferedImageOp bio = new AffineTransformOp(transform,
				AffineTransformOp.TYPE_BICUBIC);
		rotatedShadowImage = bio.filter(shadowImage, null);

		rotShadowHandleX = rotatedShadowImage.getWidth() / 2;
		rotShadowHandleY = rotatedShadowImage.getHeight() / 2;
	}
	
	private void createRotatedRectangle(AffineTransform at, BufferedImage bi) {
		SprawlRotatedRectangle rr = new SprawlRotatedRectangle(0,0,
						bi.getWidth(), 0,
						0, bi.getHeight(),
						bi.getWidth(), bi.getHeight());
		Point2D[] outPoints = new Point[4];
		at.transform(rr.getCorners(), 0, outPoints, 0, 4);
		rr.setCorners(outPoints);
	}

	private AffineTransform findTranslation(AffineTransform at, BufferedImage bi, int rot) {
		Point2D p2din = new Point(0, 0);
		Point2D p2dout = new Point(0, 0);
		double xtrans = 0.0;
		double ytrans = 0.0;

		// This step picks the corner that ends up highest for the angle's quadrant. The x step
		// below picks the leftmost one. Example: a 40x20 image at 90 degrees gives ytrans 10 and
		// xtrans 0, and the output is 20x40.
		if (rot <= 90) {
			p2din = new Point2D.Double(0.0, 0.0);
			p2dout = at.transform(p2din, null);
			ytrans = p2dout.getY();
		} else if (rot <= 180) {
			p2din = new Point2D.Double(0.0, bi.getHeight());
			p2dout = at.transform(p2din, null);
			ytrans = p2dout.getY();
		} else if (rot <= 270) {
			p2din = new Point2D.Double(bi.getWidth(), bi.getHeight());
			p2dout = at.transform(p2din, null);
			ytrans = p2dout.getY();
		} else if (rot <= 359) {
			p2din = new Point2D.Double(bi.getWidth(), 0.0);
			p2dout = at.transform(p2din, null);
			ytrans = p2dout.getY();
		}

		if (rot <= 90) {
			p2din = new Point2D.Double(0.0, bi.getHeight());
			p2dout = at.transform(p2din, null);
			xtrans = p2dout.getX();
		} else if (rot <= 180) {
			p2din = new Point2D.Double(bi.getWidth(), bi.getHeight());
			p2dout = at.transform(p2din, null);
			xtrans = p2dout.getX();
		} else if (rot <= 270) {
			p2din = new Point2D.Double(bi.getWidth(), 0.0);
			p2dout = at.transform(p2din, null);
			xtrans = p2dout.getX();
		} else if (rot <= 359) {
			p2din = new Point2D.Double(0.0, 0.0);
			p2dout = at.transform(p2din, null);
			xtrans = p2dout.getX();
		}

		AffineTransform tat = new AffineTransform();
		tat.translate(-xtrans, -ytrans);
		return tat;
	}

	/**
	 * Copies the shadow image from anonther SprawlImage
	 * @param owner
	 */
	public synchronized void useShadow(SprawlImage owner) {
		// Only a warning is printed. The null shadow is still taken.
		if (owner.shadowImage == null) SprawlGame.printWarning(
			"SprawlImage",
			"useShadow() tried to get a shadow from a SprawlImage that hasn't got one.");
		// Both objects now refer to the same BufferedImage. createShadow on either replaces only
		// its own field.
		shadowImage = owner.shadowImage;
	}

	@Override
	public synchronized Dimension getSize() {
		return size;
	}

	@Override
	public synchronized int getHeight() {
		// Reads si directly, while getSize returns the cached size. Every change to si shown here
		// also updates size.
		return si.getHeight(this);
	}

	@Override
	public synchronized int getWidth() {
		return si.getWidth(this);
	}

	/**
	 * Gives the x-position of the drawing handle
	 * @return
	 */
	public synchronized int getHandleX() {
		return handleX;
	}

	/**
	 * Gives the y-position of the drawing handle
	 * @return
	 */
	public synchronized int getHandleY() {
		return handleY;
	}

	/**
	 * Scales the image to the given size and scales the handle along with it.
	 * @param nMaxWidth
	 * @param nMaxHeight
	 */
	public synchronized void scaleToSize(int nMaxWidth, int nMaxHeight) {
		// Get original image height and width
		int nHeight = this.getHeight();
		int nWidth = this.getWidth();

		double scaleX, scaleY;
		// Calculate the default scales
		scaleX = (double) nMaxWidth / (double) nWidth;
		scaleY = (double) nMaxHeight / (double) nHeight;

		BufferedImage t = si;
		si = this.scale(scaleX, scaleY);
		// The old image is flushed only after scale has read it.
		t.flush();
		t = null;
		size = new Dimension(si.getWidth(this), si.getHeight(this));
		// The handle scales with the image and is truncated: 25 at scale 1.5 becomes 37.
		handleX = (int) (scaleX * handleX);
		handleY = (int) (scaleY * handleY);
		// The rotated images are rebuilt from the new si and the new size.
		if (rotation != 0) setRotation(rotation);
	}

	/**
	 * Returns a copy of the image scaled to the given size, leaving this image unchanged.
	 * @param nMaxWidth
	 * @param nMaxHeight
	 * @return
	 */
	public synchronized BufferedImage getScaleToSizeCopy( int nMaxWidth,
																		int nMaxHeight) {
		// Get original image height and width
		int nHeight = this.getHeight();
		int nWidth = this.getWidth();

		double scaleX, scaleY;
		// Calculate the default scales
		scaleX = (double) nMaxWidth / (double) nWidth;
		scaleY = (double) nMaxHeight / (double) nHeight;
		return this.scale(scaleX, scaleY);
	}

	public synchronized BufferedImage scale(double scaleX, double scaleY) {
		if (scaleMode.equals("BICUBIC")) {
			AffineTransformOp op = new AffineTransformOp( 
				AffineTransform.getScaleInstance(scaleX, scaleY),
				AffineTransformOp.TYPE_BICUBIC);
			// Any mode other than "BICUBIC" or "HQ" gives null.
			return op.filter(si, null);
		} else if (scaleMode.equals("HQ")) { // Resampling with the image scaling library
			// The target size is rounded: width 151 at scale 0.5 becomes 76.
			int w = (int) Math.round((scaleX) * (double) getWidth());			
			int h = (int) Math.round((scaleY) * (double) getHeight());			
			ResampleOp resampleOp = new ResampleOp(w, h);			
			return resampleOp.filter(si, null);		
		}
		return null;
	}
	/**
	 * Gives a BufferedImage of the image.
	 * @return
	 */
	public synchronized BufferedImage getImage() {
		return si;
	}

	/**
	 * Gives a BufferedImage of the shadow.
	 * @return
	 */
	public synchronized BufferedImage getShadow() {
		return shadowImage;
	}

	/**
	 * Draws the image (for me) on the screen at the
	 * specified location offset by handleX and handleY
	 * @param og
	 * @param s
	 * @param x
	 * @param y
	 * @param rot
	 */
	synchronized void draw(Graphics2D og, SprawlPanel s, int x, int y, int rot) {
		// Angle 0 uses si and the handle set by setHandle. Other angles reuse the cache only when
		// they equal the last angle, so switching angles rotates again on every call.
		if (rot == 0) {
			og.drawImage(si, x - handleX, y - handleY, s);
		} else {
			if (rot == rotation)			og.drawImage(rotatedImage, x - rotHandleX, y
					- rotHandleY, s);
			else {
				this.setRotation(rot);
				og.drawImage(rotatedImage, x - rotHandleX, y - rotHandleY, s);
			}
		}
	}

	/**
	 * Draws the shadow image (for me) on the screen at the
	 * specified location offset by handleX and handleY
	 * @param og
	 * @param s
	 * @param x
	 * @param y
	 * @param rot
	 */
	synchronized void drawShadow(Graphics2D og, SprawlPanel s, int x, int y, int rot) {
		if (shadowImage == null) {
			System.out
					.println("ERROR: SprawlImage - Trying to draw non-created drop shadow.");
			return;
		}

		if (rot == 0) {
			// The extra 10 cancels the shadow margin, so the silhouette sits exactly under the
			// image.
			og.drawImage(shadowImage, x - handleX - 10, y - handleY - 10, s);
		} else {
			// A shadow created after the last setRotation has no rotated copy yet. setRotation
			// builds it.
			if (rot == rotation && rotatedShadowImage != null)
				og.drawImage(rotatedShadowImage, x - rotShadowHandleX, y
					- rotShadowHandleY, s);
			else {
				this.setRotation(rot);
				og.drawImage(rotatedShadowImage, x - rotShadowHandleX, y
					- rotShadowHandleY, s);
			}
		}
	}

	/**
	 * Sets the scaling mode, set to "BICUBIC" to enable a faster scaling at the expense
	 * of quality, but please use with care - if this is wrong the scaling won't work properly.
	 * @param s
	 */
	public void setScaleMode(String s) {
		// The mode is not checked here. An unknown value makes scale return null.
		scaleMode = s;
	}
}
