package se.welnera.sprawl;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

/** This class represents backdrops, which is the drawing area with a non-animated graphics backdrop on which
 * sprites can be placed. Sprites are located within backdrops with coordinates relative to the backdrop.
 * Backdrops can best be seen as smaller panels embedded inside SprawlGames.
 * <I>Note on animation sequence</I>: All animation actions such as fadeing, scrolling, drawing, etc. on all
 * sprites within a backdrop are done _before_ messages.
 */

public class SprawlBackdrop extends Component {
	/**
	 * Any value above NONE means an action is pending. Request methods loop until the matching
	 * Execute method sets it back to NONE.
	 */
	public static final int NONE = 0;					//For flagging which sprite action should be temporarily locked
	public static final int ADDSPRITE = 1;
	public static final int ADDSPRITEBOTTOM = 2;
	public static final int DELETESPRITE = 3;
	public static final int CLEARSPRITES = 4;
	public static final int SPRITETOTOP = 5;
	public static final int SPRITESTOTOP = 6;
	public static final int DELETESPRITES = 7;
	public static final int ADDSPRITES = 8;
	public static final int ADDSPRITESATBOTTOM = 9;
	
	/**
	 * These share NONE (0) with the sprite constants and are held in msgAction, so they only need
	 * to differ from each other.
	 */
	public static final int ADDMSGLOW = 1;				//For flagging which msg action should be temporarily locked
	public static final int ADDMSGSLOW = 2;
	public static final int DELETEMSGLOW = 3;
	public static final int DELETEMSGSLOW = 4;
	public static final int ADDMSGHIGH = 5;
	public static final int ADDMSGSHIGH = 6;
	public static final int DELETEMSGHIGH = 7;
	public static final int DELETEMSGSHIGH = 8;
	public static final int CLEARMSGSLOW = 9;
	public static final int CLEARMSGSHIGH = 10;
	
	/**
	 * Kept in setMsgAction under msgSetLock, apart from msgAction. This lets a text change and an
	 * add or delete of messages be pending at the same time.
	 */
	public static final int SETMSG = 100;
	public static final int SETMSGS = 101;
	
	final Object msgSetLock = new Object();
	final Object spriteActionLock = new Object();
	final Object msgActionLock = new Object();
		
	BufferedImage bgoi = null;					//Buffered image & graphics for drawing this bg
	BufferedImage fadeImage = null;				//Image to use when fading
	float fromOpacity;							//Value indicating level of opacity it should fade from
	float fadeLevel = 0;						//Opacity in rel to black level, 0 = full backdrop opacity, 1 = black
	Graphics2D bgog = null;						//Graphics for bgoi
	AlphaComposite srcOver1 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1);	//Shared
	AlphaComposite fadeAc;								//AlphaComposite for fading
	
	int width, height;						//Dimensions of this backdrop panel
	int x, y;								//Topleft corner of this backdrop panel within the SG
	int leftEdgeX, topEdgeY;				//Topleft corner on the image which the panel shows
	boolean visible = true;					//If the rendered backdrop graphics should be painted or not
	boolean freeze = false;					//If true, the backdrop image will not change
	
	boolean scrollingX, scrollingY, fading;		//True = there are scrolling / fading ongoing
	long scrollXTime, scrollYTime, fadeTime;	//System time for ongoing scrolling / fading
	int scrollXAmount, scrollYAmount;			//Total scroll distance requested
	int scrollXFrom, scrollYFrom;				//Start coord for ongoing scrolling
	int scrollXTo, scrollYTo;					//Target coordinate for ongoing scrolling
	int scrollXPeriod, scrollYPeriod;			//Time to use for movement
	float fadeTo;							//Target opacity (in rel to black) for ongoing fading
	int fadePeriod;							//Time to use for fading
	
	Rectangle area;							//Will hold coords for the topleft and bottomright corner of this bd
	int spriteAction = NONE;						//According to constants defined in this class
	ArrayList<SprawlSprite> toTopList = new ArrayList<>();
	ArrayList<SprawlSprite> deleteList = new ArrayList<>();
	ArrayList<SprawlSprite> addList = new ArrayList<>();
	SprawlSprite addSpriteSprite = null;
	SprawlSprite addSpriteBottomSprite = null;
	SprawlSprite deleteSpriteSprite = null;
	SprawlSprite spriteToTopSprite = null;
	
	int msgAction = NONE;
	int setMsgAction = NONE;
	ArrayList<SprawlMessage> addMsgList = new ArrayList<>();
	ArrayList<SprawlMessage> deleteMsgList = new ArrayList<>();
	ArrayList<SprawlMessageInfo> setMsgTextsList = new ArrayList<>();
	SprawlMessage addMessageMessage = null;
	SprawlMessage deleteMessageMessage = null;
	SprawlMessageInfo setMsg = null;
	
	/**
	 * The live list, read by draw and checkHit and changed only by the Execute methods.
	 * sprListCopy already holds the state asked for, so the two differ while an action is pending.
	 */
	List<SprawlSprite> sprList = Collections.synchronizedList(new ArrayList<>());
	ArrayList<SprawlSprite> sprListCopy = new ArrayList<>();  			//Intermediate structure for delayed adds/deleting during Sprite interaction
	List<SprawlMessage> msgListLow = Collections.synchronizedList(new ArrayList<>());
	ArrayList<SprawlMessage> msgListLowCopy = new ArrayList<>();
	public List<SprawlMessage> msgListHigh = Collections.synchronizedList(new ArrayList<>());
	ArrayList<SprawlMessage> msgListHighCopy = new ArrayList<>();
	SprawlImage backdropimage;
	SprawlImage visiblepart;
	boolean viewPortBackdrop = false;
	boolean reinitiateBuffer = false;
	
	/** Constructor
	 * @param filename	Filename of background image for insertion
	 * @param v			Should this backdrop be hidden or not as default
	 * @param w			Width of this backdrop
	 * @param h			Height of this backdrop
	 */
	SprawlBackdrop(String filename, boolean v, int w, int h) {
		width = w;
		height = h;

		backdropimage = new SprawlImage(filename);
		x = 0;
		y = 0;
		leftEdgeX = 0;
		topEdgeY = 0;
		
		// The image is scaled only if it is smaller than the panel in some dimension. A larger
		// image stays as it is so it can be scrolled.
		if (backdropimage.getHeight() < h || backdropimage.getWidth() < w) {
			backdropimage.scaleToSize(w, h);
		}
		
		area = new Rectangle(x, y, width, height);

		visible = v;
	}

	/** Alternative constructor with positioning info 
	 * @param filename	Filename of background image for insertion
	 * @param v			Should this backdrop be hidden or not as default
	 * @param w			Width of this backdrop
	 * @param h			Height of this backdrop
	 * @param x			X coordinate for backdrop position
	 * @param y			Y coordinate for backdrop position
	 */
	SprawlBackdrop(String filename, boolean v, int w, int h, int x, int y) {
		// The chained constructor checks the image size against the uncropped w and h, before the
		// cropping below.
		this(filename, v, w, h);
		
		this.x = x;
		if (this.x < 0) {
			SprawlGame.printWarning("SprawlBackdrop", "Negative x not allowed; Set to 0.");
			this.x = 0;
		}
		this.y = y;
		if (this.y < 0) {
			SprawlGame.printWarning("SprawlBackdrop", "Negative y not allowed; Set to 0.");
			this.y = 0;
		}
		// Keeps the panel inside SprawlGame.gameSize: game width 640 with x 500 and width 200
		// crops 60 pixels, leaving width 140.
		if (this.x+width > SprawlGame.gameSize.getWidth()) {
			SprawlGame.printWarning("SprawlBackdrop", "Backdrop width does not fit game area - cropped right edge " + ((this.x+width) - SprawlGame.gameSize.getWidth()) + " pixel(s)");
			width = (int)SprawlGame.gameSize.getWidth() - this.x;
		}
		if (this.y+height > SprawlGame.gameSize.getHeight()) {
			SprawlGame.printWarning("SprawlBackdrop", "Backdrop height does not fit game area - cropped bottom edge " + ((this.y+height) - SprawlGame.gameSize.getHeight()) + " pixel(s)");
			height = (int)SprawlGame.gameSize.getHeight() - this.y;				}
		area = new Rectangle(this.x, this.y, width, height);		
	}

	/** Alternative constructor with straight cropping of bg image from coordinates 
	 * @param filename	Filename of background image for insertion
	 * @param v			Should this backdrop be hidden or not as default
	 * @param w			Width of this backdrop
	 * @param h			Height of this backdrop
	 * @param x			X coordinate for backdrop position
	 * @param y			Y coordinate for backdrop position
	 * @param lex		Coordinate for left edge on the image map to crop
	 * @param tey		Coordinate for top edge on the image map to crop
	 */
	SprawlBackdrop(String filename, boolean v, int w, int h, int x, int y, int lex, int tey) {
		this(filename, v, w, h, x, y);
		
		// Taken as given, with no clamping and no freeze check.
		leftEdgeX = lex;
		topEdgeY = tey;		
	}
	
	/** Set viewport for backdrop.
	 * @param totalw	Total width of the viewport
	 * @param totalh	Total height of the viewport
	 */
	public synchronized void setViewPort(int totalw, int totalh) {
		// Width and height are taken without the cropping to gameSize that the constructors do. In
		// viewport mode draw places the image at leftEdgeX/topEdgeY inside the panel instead of
		// cropping it from there.
		width = totalw;
		height = totalh;
		area = new Rectangle(x, y, width, height);
		reinitiateBuffer = true;
		
		setViewPortBackdrop(true);
	}

	/** Load a new image into this backdrop and reset the visible part to the topleft corner.
	 * A viewport backdrop keeps the size of the previous image.
	 * @param filename File name of new background image
	 */
	public synchronized void loadBackdrop(String filename) {
		// Read before dispose, because a viewport backdrop scales the new image to the old image's
		// size.
		int w = backdropimage.getWidth();
		int h = backdropimage.getHeight();
		
		backdropimage.dispose();
		backdropimage = null;
		System.gc();
		// This runs with this object's monitor held, so draw, which is also synchronized, waits
		// until the new image is in place.
		SprawlGame.pause(100);
		backdropimage = new SprawlImage(filename);
		
		if (!isViewPortBackdrop()) {
			scaleToFit();
		} else
			backdropimage.scaleToSize(w, h);
		// The image size may have changed, so draw rebuilds its buffer on its next unfrozen call.
		reinitiateBuffer = true;
		setLeftEdgeX(0);
		setTopEdgeY(0);
	}

	/** Dispose of the image to save memory */
	public void dispose() {
		// Leaves backdropimage null, and draw, the size getters, loadBackdrop and setBackdrop all
		// dereference it.
		backdropimage.dispose();
		backdropimage = null;
	}
	
	/** Set a new image for this backdrop and reset the visible part to the topleft corner.
	 * @param image New background image
	 */
	public synchronized void setBackdrop(SprawlImage image) {
		backdropimage.dispose();
		backdropimage = null;
		System.gc();
		SprawlGame.pause(100);
		// The new image is used at its own size, without scaling.
		backdropimage = image;
		reinitiateBuffer = true;
		setLeftEdgeX(0);
		setTopEdgeY(0);		
	}

	/** Make the backdrop operate on a new offset
	 * @param x	New offset from left edge of image to use as left edge for the backdrop panel
	 */
	public synchronized void setLeftEdgeX(int x) {
		// Unlike setTopEdgeY this does no clamping; scrollX clamps its target before stepping.
		// While frozen the call is ignored. Scroll time keeps running meanwhile, so the first step
		// after unfreeze jumps to the position for the elapsed time.
		if (!freeze)
			leftEdgeX = x;
	}
	
	/** Make the backdrop operate on a new offset
	 * @param y	New offset from top edge of image to use as top edge for the backdrop panel
	 */
	public synchronized void setTopEdgeY(int y) {
		// While frozen the call is ignored. That includes the reset in loadBackdrop and
		// setBackdrop and every scrolling step.
		if (!freeze) {
			if (y < 0) {
				y = 0;
				SprawlGame.printWarning("SprawlBackdrop", "Cannot set top edge coordinate to negative; Changed to 0.");				
			}
			if (isViewPortBackdrop()) {
				if (y > height-backdropimage.getHeight()) {
					y = height-backdropimage.getHeight();
					SprawlGame.printWarning("SprawlBackdrop", "setTopEdgeY would have pushed backdrop off viewport. Changed to " + y + ".");				
				}
			} else if (y > backdropimage.getHeight()-height) {
				y = backdropimage.getHeight()-height;
				SprawlGame.printWarning("SprawlBackdrop", "setTopEdgeY would have pushed backdrop off screen. Changed to " + y + ".");				
			}
				
			topEdgeY = y;
		}
	}
	
	/** Should freeze backdrop and accept no further changes, until unfrozen */
	public void freeze() {
		freeze = true;
	}
	
	/** Should unfrozen backdrop and accept new changes */
	public void unFreeze() {
		freeze = false;
	}
	
	/** Get the left coordinate for the visible area of the backdrop image.
	 * @return Left coordinate for the visible area
	 */
	public int getLeftEdgeX() {
		return leftEdgeX;
	}
	
	/** Get the top coordinate for the visible area of the backdrop image.
	 * @return Top coordinate for the visible area
	 */
	public int getTopEdgeY() {
		return topEdgeY;
	}
	
	/** Checks if a certain point lies within the backdrop panel. 
	 * @return True if the point lies within the backdrop panel.
	 */
	public boolean contains(Point p) {
		// Overrides Component.contains. It tests game coordinates against area, which setViewPort
		// also updates.
		return area.contains(p);
	}

	/** Scroll backdrop to a certain x coordinate during a certain time
	 * @param x New x coordinate, which means moving /leftEdgeX/ x - tx pixels
	 * @param p Mumber of millieconds to complete the scrolling in
	 */
	public synchronized void scrollX(int x, int p) {
		//Control that the backdrop won't be pushed off the bd image area
		int tx = x;
		if (tx < 0) {
			tx = 0;		//Backdrop may not be scrolled to the right
			SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed graphic off backdrop. x set to 0.");
		}
		// Without a viewport the edge ranges over 0 .. image width - panel width; for example,
		// image 800 and panel 320 give 0..480. In a viewport the value is where the image is
		// placed within the panel, capped at panel width - image width.
		if (!isViewPortBackdrop()) {
			if (backdropimage.getWidth()-tx < width) {
				tx = backdropimage.getWidth() - width;
				SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed graphic off backdrop. x set to " + tx + ".");
			}
		} else if (tx > width-backdropimage.getWidth()) {
			tx = width-backdropimage.getWidth();
			SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed graphic off backdrop viewport. x set to " + tx + ".");
		}

		scrollXFrom = getLeftEdgeX();
		scrollXAmount = tx - scrollXFrom;
		scrollXTo = tx;
		scrollXPeriod = p;
		scrollXTime = System.currentTimeMillis();
		setScrollingX(true);
	}
	synchronized boolean isScrollingX() {
		return scrollingX;
	}
	synchronized void setScrollingX(boolean state) {
		scrollingX = state;
	}
	synchronized void scrollX() {
		if (isScrollingX()) {
			long t = System.currentTimeMillis() - scrollXTime;
			if (t >= scrollXPeriod) {
				setLeftEdgeX(scrollXTo);
				setScrollingX(false);
			} else {
				// The cast applies to t before the multiplication, so the step is int arithmetic
				// truncated toward zero. Example: scrolling from 0 to 200 over 1000 ms, at t = 250
				// the edge is 0 + 250*200/1000 = 50. A period of 0 or less takes the branch above
				// on the first step, so it never divides by zero.
				setLeftEdgeX(scrollXFrom + (int)t*scrollXAmount/scrollXPeriod);
			}
		}		
	}

	/** Scroll backdrop to a certain y coordinate during a certain time
	 * @param y New y coordinate, which means moving /topEdgeY/ y - moving pixels
	 * @param ms Mumber of millieconds to complete the scrolling in
	 */
	public synchronized void scrollY(int y, int ms) {
		int ty = y;
		if (ty < 0) {
			ty = 0;		//Backdrop may not be scrolled above top edge
			SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed backdrop off the screen. y set to 0.");
		}
		if (!isViewPortBackdrop()) {
			if (backdropimage.getHeight()-ty < height) {
				ty = backdropimage.getHeight()-height;
				SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed backdrop off the screen. y set to " + ty + ".");
			}
		} else if (ty > height-backdropimage.getHeight()) {
			ty = height-backdropimage.getHeight();
			SprawlGame.printWarning("SprawlBackdrop", "Scroll would have pushed backdrop off the screen viewport. y set to " + ty + ".");
		}
		
		scrollYFrom = getTopEdgeY();
		scrollYAmount = ty - scrollYFrom;
		scrollYTo = ty;
		scrollYPeriod = ms;
		scrollYTime = System.currentTimeMillis();
		setScrollingY(true);
	}
	synchronized boolean isScrollingY() {
		return scrollingY;
	}
	synchronized void setScrollingY(boolean state) {
		scrollingY = state;
	}
	synchronized void scrollY() {
		if (isScrollingY()) {
			long t = System.currentTimeMillis() - scrollYTime;
			if (t >= scrollYPeriod) {
				setTopEdgeY(scrollYTo);
				setScrollingY(false);
			} else {
				setTopEdgeY(scrollYFrom + (int)t*scrollYAmount/scrollYPeriod);
			}
		}
	}
	
	/** Set brightness level for this backdrop
	 * @param fl Brightness level. 1 = normal brightness. 0 = completely black.
	 */
	public synchronized void setBrightness(float fl) {
		fadeLevel = 1 - fl;
		// A level of 0 (brightness 1) leaves fadeAc as it was, and draw skips the fade layer
		// whenever fadeLevel is 0 or below. A level above 1 also leaves fadeAc unchanged.
		if (fadeLevel > 0 && fadeLevel <= 1)
			fadeAc = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeLevel);
	}
	
	/** Fade in backdrop
	 * @param ms Amount of time to fade in (ms)
	 */
	public synchronized void fadeIn(int ms) {
		fadeTo(ms, 1);
	}
	
	/** Fade out backdrop
	 * @param ms Amount of time to fade out (ms)
	 */
	public synchronized void fadeOut(int ms) {
		fadeTo(ms, 0);
	}
	
	/** Fade backdrop
	 * @param ms Amount of time to fade
	 * @param op How much dense/faded it should be as the result of this fade
	 */
	public synchronized void fadeTo(int ms, float op) {
		fromOpacity = fadeLevel;
		// Stored as darkness: op = 1 gives fadeTo 0 (full backdrop) and op = 0 gives 1 (black).
		// The fade starts from the current level, so one begun during another fade continues from
		// where that one stands.
		fadeTo = 1 - op;
		fadePeriod = ms;
		fadeTime = System.currentTimeMillis();
		setFading(true);
	}
	synchronized boolean isFading() {
		return fading;
	}
	synchronized void setFading(boolean state) {
		fading = state;
	}
	synchronized void fade() {
		if (isFading()) {
			long t = System.currentTimeMillis() - fadeTime;
			if (t >= fadePeriod) {
				fadeLevel = fadeTo;
				setFading(false);
			} else {
				// Linear in time: fading from 0 to 1 over 500 ms gives 0.25 at t = 125.
				fadeLevel = fromOpacity + (fadeTo-fromOpacity)*((float)t/(float)fadePeriod);
			}
			// getInstance throws IllegalArgumentException for an alpha outside 0..1, so fadeTo
			// must be called with op between 0 and 1.
			fadeAc = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeLevel);
		}
	}
	
	/** Wait, letting go of the lock meanwhile, for the animation thread to carry out the action asked for before
	 * @param lock Lock of that kind of action, held by the caller
	 */
	static void waitForAction(Object lock) {
		try {
			// wait requires the caller to hold this lock's monitor, otherwise
			// IllegalMonitorStateException is thrown. The monitor is released during the wait,
			// which lets the Execute method take it and set the action back to NONE. Nothing in
			// this class calls notify, so the 1 ms timeout makes each caller's while loop poll
			// about once per millisecond.
			lock.wait(1);
		} catch (InterruptedException e) {
			SprawlGame.debug("SprawlBackdrop waitForAction() interrupted");
		}
	}

	/** Add a sprite to this backdrop at front
	 * @param sprite Sprite to add
	 */
	public void addSprite(SprawlSprite sprite) {
		SprawlGame.debug("Entering addSprite");
		synchronized (spriteActionLock) {
			// Every request method follows the same two steps. It waits until no action of its
			// kind is pending, then changes the Copy list at once and leaves the change to the
			// live list to the matching Execute method. Only one action per lock can be pending,
			// so the single addSpriteSprite field cannot be overwritten before it is applied.
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);
			addSpriteSprite = sprite;
			ListIterator<SprawlSprite> i = sprListCopy.listIterator(sprListCopy.size());
			i.add(sprite);
			spriteAction = ADDSPRITE;
		}
	}
	public void addSpriteExecute() {
		SprawlGame.debug("Entering addSpriteExecute");
		synchronized (spriteActionLock) {
			// This method holds the lock over the live-list change. The bottom and list variants
			// change the live list first and take the lock only to clear the pending state; each
			// add there is still atomic because sprList is a synchronizedList.
			ListIterator<SprawlSprite> i = sprList.listIterator(sprList.size());
			i.add(addSpriteSprite);
			addSpriteSprite.setBackdrop(this);
			addSpriteSprite = null;
			spriteAction = NONE;
		}
	}
	
	/** Add a sprite to this backdrop at back
	 * @param sprite Sprite to add
	 */
	public void addSpriteAtBottom(SprawlSprite sprite) {
		SprawlGame.debug("Entering addSpriteAtBottom");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);
			addSpriteBottomSprite = sprite;
			ListIterator<SprawlSprite> i = sprListCopy.listIterator(0);
			i.add(sprite);
			spriteAction = ADDSPRITEBOTTOM;
		}
	}
	public void addSpriteAtBottomExecute() {
		SprawlGame.debug("Entering addSpriteAtBottomExecute");
		ListIterator<SprawlSprite> i = sprList.listIterator(0);
		i.add(addSpriteBottomSprite);
		addSpriteBottomSprite.setBackdrop(this);
		synchronized (spriteActionLock) {
			addSpriteBottomSprite = null;
			spriteAction = NONE;
		}
	}

	/** Add a set of sprites to this backdrop at front
	 * @param sl Sprites to add
	 */
	public void addSprites(ArrayList<SprawlSprite> sl) {
		SprawlGame.debug("Entering addSprites");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);
			for (SprawlSprite as : sl) {
				ListIterator<SprawlSprite> i = sprListCopy.listIterator(sprListCopy.size());
				i.add(as);
			}
			// Cloned so that changes to the caller's list after this call do not alter the pending
			// action. The clone is shallow, so the sprites themselves are shared.
			addList = (ArrayList<SprawlSprite>) sl.clone();
			spriteAction = ADDSPRITES;
		}
	}
	public void addSpritesExecute() {
		SprawlGame.debug("Entering addSpritesExecute");
		for (SprawlSprite as : addList) {
			ListIterator<SprawlSprite> i = sprList.listIterator(sprList.size());
			i.add(as);
			as.setBackdrop(this);
		}
		synchronized (spriteActionLock) {
			addList = null;
			spriteAction = NONE;
		}
	}

	/** Add a set of sprites to this backdrop at back
	 * @param sl Sprites to add
	 */
	public void addSpritesAtBottom(ArrayList<SprawlSprite> sl) {
		SprawlGame.debug("Entering addSpritesAtBottom");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);
			// Each sprite goes in at index 0, so the list ends up reversed at the bottom: [x] plus
			// [a, b] gives [b, a, x]. The Execute method does the same, which keeps both lists in
			// step.
			for (SprawlSprite as : sl) {
				ListIterator<SprawlSprite> i = sprListCopy.listIterator(0);
				i.add(as);
			}
			addList = (ArrayList<SprawlSprite>) sl.clone();
			spriteAction = ADDSPRITESATBOTTOM;
		}
	}
	public void addSpritesAtBottomExecute() {
		SprawlGame.debug("Entering addSpritesAtBottomExecute");
		for (SprawlSprite as : addList) {
			ListIterator<SprawlSprite> i = sprList.listIterator(0);
			i.add(as);
			as.setBackdrop(this);
		}
		synchronized (spriteActionLock) {
			addList = null;
			spriteAction = NONE;
		}
	}

	/** Delete a sprite from the sprite list
	 * @param sprite Sprite to delete
	 */
	public void deleteSprite(SprawlSprite sprite) {
		SprawlGame.debug("Entering deleteSprite");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);
			// Matched by identity, and only the first occurrence is removed. An absent sprite
			// changes nothing, but the action is still set and must be executed before the next
			// request can proceed.
			ListIterator<SprawlSprite> i = sprListCopy.listIterator();
			while (i.hasNext()) {
				SprawlSprite s = i.next();
				if (s == sprite) {
					i.remove();
					break;
				}
			}
			deleteSpriteSprite = sprite;
			spriteAction = DELETESPRITE;
		}
	}
	public void deleteSpriteExecute() {
		SprawlGame.debug("Entering deleteSpriteExecute");
		ListIterator<SprawlSprite> i = sprList.listIterator();
		while (i.hasNext()) {
			SprawlSprite s = i.next();
			if (s == deleteSpriteSprite) {
				deleteSpriteSprite.setBackdrop(null);
				i.remove();
				break;
			}
		}
		synchronized (spriteActionLock) {
			deleteSpriteSprite = null;
			spriteAction = NONE;
		}
	}	

	/** Delete a set of sprites from the sprite list
	 * @param sl Sprites to delete
	 */
	public void deleteSprites(ArrayList<SprawlSprite> sl) {
		SprawlGame.debug("Entering deleteSprites");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);			//Wait for other sprite actions
			for (SprawlSprite ds : sl) {
				ListIterator<SprawlSprite> i = sprListCopy.listIterator();
				while (i.hasNext()) {
					SprawlSprite s = i.next();
					if (s == ds) {
						i.remove();
						break;
					}
				}
			}
			deleteList = (ArrayList<SprawlSprite>) sl.clone();
			spriteAction = DELETESPRITES;
		}
	}
	public void deleteSpritesExecute() {
		SprawlGame.debug("Entering deleteSpritesExecute");
		for (SprawlSprite ds : deleteList) {
			ListIterator<SprawlSprite> i = sprList.listIterator();
			while (i.hasNext()) {
				SprawlSprite s = i.next();
				if (s == ds) {
					ds.setBackdrop(null);
					i.remove();
					break;
				}
			}
		}
		synchronized (spriteActionLock) {
			deleteList = null;
			spriteAction = NONE;
		}
	}

	/** Clear the sprite list */
	public void clearSprites() {
		SprawlGame.debug("Entering clearSprites");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);			//Wait for other sprite actions
			// An empty list still sets CLEARSPRITES, so the Execute method must run.
			ListIterator<SprawlSprite> i = sprListCopy.listIterator(sprListCopy.size());
			while (i.hasPrevious()) {
				i.previous();
				i.remove();
			}
			spriteAction = CLEARSPRITES;
		}
	}
	public void clearSpritesExecute() {
		SprawlGame.debug("Entering clearSpritesExecute");
		ListIterator<SprawlSprite> i = sprList.listIterator(sprList.size());
		while (i.hasPrevious()) {
			// Each removed sprite has its backdrop cleared.
			i.previous().setBackdrop(null);
			i.remove();
		}
		synchronized (spriteActionLock) {
			spriteAction = NONE;
		}
	}

	/** Move a sprite into the correct position to paint last in this game, making it appear on top
	 * of all sprites. This method could be called from a sprite onClick():method
	 * where the sprite to move is provided as a variable.
	 * @param sp Sprite to draw above everything else
	 */
	public void spriteToTop(SprawlSprite sp) {
		SprawlGame.debug("Entering spriteToTop");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);			//Wait for other sprite actions
			ListIterator<SprawlSprite> i = sprListCopy.listIterator();
			while (i.hasNext()) {
				SprawlSprite s = i.next();
				if (s == sp) {
					synchronized (sp) {
						i.remove();
						ListIterator<SprawlSprite> j = sprListCopy.listIterator(sprListCopy.size());
						j.add(sp);
					}
					break;
				}
			}
			spriteToTopSprite = sp;
			spriteAction = SPRITETOTOP;
		}
	}
	void spriteToTopExecute() {
		SprawlGame.debug("Entering spriteToTopExecute");
		ListIterator<SprawlSprite> i = sprList.listIterator();
		while (i.hasNext()) {
			SprawlSprite s = i.next();
			if (s == spriteToTopSprite) {
				synchronized (spriteToTopSprite) {
					spriteToTopSprite.setBackdrop(null);
					i.remove();
					ListIterator<SprawlSprite> j = sprList.listIterator(sprList.size());
					j.add(spriteToTopSprite);
					spriteToTopSprite.setBackdrop(this);
				}
				break;
			}
		}
		synchronized (spriteActionLock) {
			spriteToTopSprite = null;
			spriteAction = NONE;
		}
	}

	/** Move a set of sprites into the correct position to paint last in this game, making them appear on top
	 * of all sprites.
	 * @param sl Sprites to draw above everything else
	 */
	public void spritesToTop(ArrayList<SprawlSprite> sl) {
		SprawlGame.debug("Entering spritesToTop");
		synchronized (spriteActionLock) {
			while (spriteAction > NONE)
				waitForAction(spriteActionLock);			//Wait for other sprite actions
			for (SprawlSprite stt : sl) {
				ListIterator<SprawlSprite> i = sprListCopy.listIterator();
				while (i.hasNext()) {
					SprawlSprite s = i.next();
					if (s == stt) {
						synchronized (stt) {
							i.remove();
							ListIterator<SprawlSprite> j = sprListCopy.listIterator(sprListCopy.size());
							j.add(stt);
						}
						break;
					}
				}
			}
			toTopList = (ArrayList<SprawlSprite>) sl.clone();
			spriteAction = SPRITESTOTOP;
		}
	}
	void spritesToTopExecute() {
		SprawlGame.debug("Entering spritesToTopExecute");
		for (SprawlSprite stt : toTopList) {
			ListIterator<SprawlSprite> i = sprList.listIterator();
			while (i.hasNext()) {
				SprawlSprite s = i.next();
				if (s == stt) {
					synchronized (stt) {
						stt.setBackdrop(null);
						i.remove();
						ListIterator<SprawlSprite> j = sprList.listIterator(sprList.size());
						j.add(stt);
						stt.setBackdrop(this);
					}
					break;
				}
			}
		}
		synchronized (spriteActionLock) {
			toTopList = null;
			spriteAction = NONE;
		}
	}
	
	/** Return this backdrop's sprite list
	 * @return This backdrop's sprite list
	 */
	public ArrayList<SprawlSprite> getSpriteList() {
		SprawlGame.debug("Entering getSpriteList");
		// Returns the Copy list itself. It already shows pending actions, and it is read and
		// changed here without any lock.
		return sprListCopy;
	}
	
	/** Change text on the given message
	 * @param message Message to change
	 * @param text New text for message
	 */
	public void setMessageText(SprawlMessage message, String text) {
		SprawlGame.debug("Entering setMessageText, \"" + text + "\"");
		synchronized(msgSetLock) {
			while (setMsgAction > NONE)
				waitForAction(msgSetLock);			//Wait for other message actions
			setMsgAction = SETMSG;
			// setMessageTextExecute dereferences setMsg, so it must only run while setMsgAction is
			// SETMSG.
			setMsg = new SprawlMessageInfo(message, text);
		}
	}
	public void setMessageTextExecute() {
		synchronized(msgSetLock) {
			SprawlGame.debug("Entering setMessageTextExecute, \"" + setMsg.text + "\"");
			setMsg.msg.setText(setMsg.text);
			setMsg = null;
			setMsgAction = NONE;
		}
	}
	
	/** Change text on the given messages
	 * @param messages List with SprawlMessageInfo objects
	 */
	public void setMessageTexts(ArrayList<SprawlMessageInfo> messages) {
		SprawlGame.debug("Entering setMessageTexts");
		synchronized(msgSetLock) {
			while (setMsgAction > NONE)
				waitForAction(msgSetLock);			//Wait for other message actions
			setMsgAction = SETMSGS;
			// The caller's list is kept, not cloned, so changes made to it before
			// setMessageTextsExecute runs are applied too.
			setMsgTextsList = messages;
		}
	}
	public void setMessageTextsExecute() {
		SprawlGame.debug("Entering setMessageTextsExecute");
		for (SprawlMessageInfo sm : setMsgTextsList) {
			sm.msg.setText(sm.text);
		}
		synchronized(msgSetLock) {
			setMsgTextsList = null;
			setMsgAction = NONE;
		}
	}
	
	/** Add a message to this backdrop at front
	 * @param message Message to add
	 */
	public void addMessageLow(SprawlMessage message) {
		SprawlGame.debug("Entering addMessageLow");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			msgAction = ADDMSGLOW;
			addMessageMessage = message;
			ListIterator<SprawlMessage> i = msgListLowCopy.listIterator(msgListLowCopy.size());
			i.add(message);
		}
	}
	public void addMessageLowExecute() {
		SprawlGame.debug("Entering addMessageLowExecute");
		// Locks the message first, then msgActionLock. addMessageMessage must be non-null here, so
		// this must only run while msgAction is ADDMSGLOW.
		synchronized (addMessageMessage) {
			ListIterator<SprawlMessage> i = msgListLow.listIterator(msgListLow.size());
			i.add(addMessageMessage);
			addMessageMessage.setBackdrop(this);
		}
		synchronized (msgActionLock) {
			addMessageMessage = null;
			msgAction = NONE;
		}
	}
	
	/** Add a set of messages to this backdrop at front
	 * @param ml List of messages to add
	 */
	public void addMessagesLow(ArrayList<SprawlMessage> ml) {
		SprawlGame.debug("Entering addMessagesLow");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			addMsgList = (ArrayList<SprawlMessage>) ml.clone();
			for (SprawlMessage am : ml) {
				ListIterator<SprawlMessage> i = msgListLowCopy.listIterator(msgListLowCopy.size());
				i.add(am);
			}
			msgAction = ADDMSGSLOW;
		}
	}
	public void addMessagesLowExecute() {
		SprawlGame.debug("Entering addMessagesLowExecute");
		synchronized (msgActionLock) {
			for (SprawlMessage am : addMsgList) {
				ListIterator<SprawlMessage> i = msgListLow.listIterator(msgListLow.size());
				i.add(am);
				am.setBackdrop(this);
			}
			addMsgList = null;
			msgAction = NONE;
		}
	}
	
	/** Add a message to this backdrop at front
	 * @param message Message to add
	 */
	public void addMessageHigh(SprawlMessage message) {
		SprawlGame.debug("Entering addMessageHigh");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			addMessageMessage = message;
			ListIterator<SprawlMessage> i = msgListHighCopy.listIterator(msgListHighCopy.size());
			i.add(message);
			msgAction = ADDMSGHIGH;
		}
	}
	public void addMessageHighExecute() {
		SprawlGame.debug("Entering addMessageHighExecute");
		synchronized (msgActionLock) {
			ListIterator<SprawlMessage> i = msgListHigh.listIterator(msgListHigh.size());
			i.add(addMessageMessage);
			addMessageMessage.setBackdrop(this);
			addMessageMessage = null;
			msgAction = NONE;
		}
	}
	
	/** Add a set of messages to this backdrop at front
	 * @param ml List of messages to add
	 */
	public void addMessagesHigh(ArrayList<SprawlMessage> ml) {
		SprawlGame.debug("Entering addMessagesHigh");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			addMsgList = (ArrayList<SprawlMessage>) ml.clone();
			for (SprawlMessage am : addMsgList) {
				ListIterator<SprawlMessage> i = msgListHighCopy.listIterator(msgListHighCopy.size());
				i.add(am);
			}
			msgAction = ADDMSGSHIGH;
		}
	}
	public void addMessagesHighExecute() {
		SprawlGame.debug("Entering addMessagesHighExecute");
		synchronized (msgActionLock) {
			for (SprawlMessage am : addMsgList) {
				SprawlGame.debug("Adding message in addMessagesHighExecute: " + am.getText());
				ListIterator<SprawlMessage> i = msgListHigh.listIterator(msgListHigh.size());
				i.add(am);
				am.setBackdrop(this);
			}
			addMsgList = null;
			msgAction = NONE;
		}
	}
	
	/** Delete a message from the message list
	 * @param message Message to delete
	 */
	public void deleteMessageLow(SprawlMessage message) {
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);					//Wait for other message actions
			msgAction = DELETEMSGLOW;
			deleteMessageMessage = message;
			ListIterator<SprawlMessage> i = msgListLowCopy.listIterator();
			while (i.hasNext()) {
				SprawlMessage m = i.next();
				if (m == message) {
					i.remove();
					break;
				}
			}
		}
	}
	public void deleteMessageLowExecute() {
		synchronized (msgActionLock) {
			ListIterator<SprawlMessage> i = msgListLow.listIterator();
			while (i.hasNext()) {
				SprawlMessage m = i.next();
				if (m == deleteMessageMessage) {
					i.remove();
					deleteMessageMessage.setBackdrop(null);
					deleteMessageMessage = null;
					msgAction = NONE;
					break;
				}
			}
			// Reset even when the message was not found, so a delete of an absent message still
			// releases waiting callers.
			deleteMessageMessage = null;
			msgAction = NONE;
		}
	}

	/** Delete a set of messages from the message list
	 * @param ml Messages to delete
	 */
	public void deleteMessagesLow(ArrayList<SprawlMessage> ml) {
		SprawlGame.debug("Entering deleteMessagesLow");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			msgAction = DELETEMSGSLOW;
			deleteMsgList = (ArrayList<SprawlMessage>) ml.clone();
			for (SprawlMessage dm : ml) {
				ListIterator<SprawlMessage> i = msgListLowCopy.listIterator();
				while (i.hasNext()) {
					SprawlMessage m = i.next();
					if (m == dm) {
						i.remove();
						break;
					}
				}
			}
		}
	}
	public void deleteMessagesLowExecute() {
		SprawlGame.debug("Entering deleteMessagesLowExecute");
		synchronized (msgActionLock) {
			for (SprawlMessage dm : deleteMsgList) {
				ListIterator<SprawlMessage> i = msgListLow.listIterator();
				while (i.hasNext()) {
					SprawlMessage m = i.next();
					if (m == dm) {
						dm.setBackdrop(null);
						i.remove();
						break;
					}
				}
			}
			deleteMsgList = null;
			msgAction = NONE;
		}
	}

	/** Delete a message from the message list
	 * @param message Message to delete
	 */
	public void deleteMessageHigh(SprawlMessage message) {
		SprawlGame.debug("Entering deleteMessageHigh");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);					//Wait for other message actions
			msgAction = DELETEMSGHIGH;
			deleteMessageMessage = message;
			ListIterator<SprawlMessage> i = msgListHighCopy.listIterator();
			while (i.hasNext()) {
				SprawlMessage m = i.next();
				if (m == message) {
					i.remove();
					break;
				}
			}
		}
	}
	public void deleteMessageHighExecute() {
		SprawlGame.debug("Entering deleteMessageHighExecute");
		synchronized (msgActionLock) {
			ListIterator<SprawlMessage> i = msgListHigh.listIterator();
			while (i.hasNext()) {
				SprawlMessage m = i.next();
				if (m == deleteMessageMessage) {
					deleteMessageMessage.setBackdrop(null);
					i.remove();
					deleteMessageMessage = null;
					msgAction = NONE;
					break;
				}
			}
			// As above, the pending state is cleared whether or not the message was in the list.
			deleteMessageMessage = null;
			msgAction = NONE;
		}
	}	

	/** Delete a set of messages from the message list
	 * @param ml Messages to delete
	 */
	public void deleteMessagesHigh(ArrayList<SprawlMessage> ml) {
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			msgAction = DELETEMSGSHIGH;
			deleteMsgList = (ArrayList<SprawlMessage>) ml.clone();
			for (SprawlMessage dm : ml) {
				ListIterator<SprawlMessage> i = msgListHighCopy.listIterator();
				while (i.hasNext()) {
					SprawlMessage m = i.next();
					if (m == dm) {
						i.remove();
						break;
					}
				}
			}
		}
	}
	public void deleteMessagesHighExecute() {
		SprawlGame.debug("Entering deleteMessagesHighExecute");
		synchronized (msgActionLock) {
			for (SprawlMessage dm : deleteMsgList) {
				ListIterator<SprawlMessage> i = msgListHigh.listIterator();
				while (i.hasNext()) {
					SprawlMessage m = i.next();
					if (m == dm) {
						dm.setBackdrop(null);
						i.remove();
						break;
					}
				}
			}
			deleteMsgList = null;
			msgAction = NONE;
		}
	}

	/** Delete all low messages */
	public void clearMessagesLow() {
		SprawlGame.debug("Entering ClearMessagesLow");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			msgAction = CLEARMSGSLOW;
			ListIterator<SprawlMessage> i = msgListLowCopy.listIterator(msgListLowCopy.size());
			while (i.hasPrevious()) {
				i.previous();
				i.remove();
			}
		}
	}
	public void clearMessagesLowExecute() {
		SprawlGame.debug("Entering clearMessagesLowExecute");
		synchronized (msgActionLock) {
			ListIterator<SprawlMessage> i = msgListLow.listIterator(msgListLow.size());
			while (i.hasPrevious()) {
				i.previous();
				i.remove();
			}
			msgAction = NONE;
		}
	}

	/** Delete all high messages */
	public void clearMessagesHigh() {
		SprawlGame.debug("Entering clearMessagesHigh");
		synchronized (msgActionLock) {
			while (msgAction > NONE)
				waitForAction(msgActionLock);			//Wait for other message actions
			ListIterator<SprawlMessage> i = msgListHighCopy.listIterator(msgListHighCopy.size());
			while (i.hasPrevious()) {
				i.previous();
				i.remove();
			}
			msgAction = CLEARMSGSHIGH;
		}
	}
	public void clearMessagesHighExecute() {
		SprawlGame.debug("Entering clearMessagesHighExecute");
		synchronized (msgActionLock) {
			ListIterator<SprawlMessage> i = msgListHigh.listIterator(msgListHigh.size());
			while (i.hasPrevious()) {
				i.previous();
				i.remove();
			}		
			msgAction = NONE;
		}
	}

	/** Ask wether a specific sprite is in the sprites list
	 * @return true if the sprite is present, false if it's not
	 */
	public boolean isSpriteInSpriteList(SprawlSprite s) {
		SprawlGame.debug("Entering isSpriteInSpriteList");
		// Checks the Copy list by identity, so a sprite counts as present as soon as its add is
		// asked for, before it is ever drawn.
		if (!sprListCopy.isEmpty()) {
			for (SprawlSprite spr : sprListCopy) {
				if (s == spr)
					return true;
			}
		}
		return false;
	}
		
	/** Draw this backdrop: the backdrop image, the sprites, the low messages, the fade layer
	 * and the high messages, then copy the visible part to the given graphics.
	 * Ongoing scrolling is advanced as part of the drawing.
	 * @param s Panel where this backdrop is painted
	 * @param og Graphics for the visible part of panel /s/
	 */
	synchronized void draw(SprawlPanel s, Graphics og) {
		//Create bg image & graphics the 1st time to improve performance, and again when the image or area has changed
		if (bgog == null || (reinitiateBuffer && !freeze)) {
			reinitiateBuffer = false;
			if (fadeImage == null) {
				// A 10x10 black tile, stretched by drawImage over the whole image area when
				// fading.
				fadeImage = SprawlGame.gc.createCompatibleImage(10, 10, Transparency.TRANSLUCENT);
				Graphics2D fadeg = fadeImage.createGraphics();
				fadeg.setColor(Color.black);
				fadeg.fillRect(0, 0, 10, 10);
				fadeg.dispose();
			}
			// Sized to the larger of panel and image in each dimension. This way both the image
			// drawn at full size and the panel-sized copy taken at leftEdgeX/topEdgeY fit.
			bgoi = SprawlGame.gc.createCompatibleImage(Math.max(width, getBackdropImageWidth()), Math.max(height, getBackdropImageHeight()), Transparency.OPAQUE);
			bgog = bgoi.createGraphics();
		}
			
		// When frozen, the last composed buffer is shown again, and sprites, messages, fading and
		// scrolling do not advance. The buffer is created on the first draw even when frozen, so a
		// backdrop frozen before its first draw copies a buffer nothing has been drawn into.
		if (freeze) {
			og.drawImage(bgoi,
				x, y, x + width, y + height, 
				leftEdgeX, topEdgeY, leftEdgeX + width, topEdgeY + height, s);
		} else {

			//Draw the backdrop filling it with the backdrop image
			bgog.setComposite(srcOver1);
			if (isViewPortBackdrop()) {
				// In viewport mode the image is drawn at the edge offsets inside the buffer.
				// Otherwise the whole image is drawn at 0,0 and the offsets only choose the part
				// copied out.
				bgog.drawImage(backdropimage.si, leftEdgeX, topEdgeY, this);
			} else {
				bgog.drawImage(backdropimage.si, 0, 0, this);
			}
	
			//Draw the sprites with the bd as leave base...
			ListIterator<SprawlSprite> i = sprList.listIterator();
			while (i.hasNext()) {
				SprawlSprite sp = i.next();
				sp.draw(s, bgog);
			}
	
			//Render the low messages
			bgog.setComposite(srcOver1);
	
			ListIterator<SprawlMessage> ml = msgListLow.listIterator();
			while (ml.hasNext()) {
				SprawlMessage cm = ml.next();
				cm.draw(s, bgog);
				SprawlGame.debug("Low message: \"" + cm.getText() + "\"");
			}
	
			//Darken whole backdrop if dark
			if (isFading())
				fade();
			// Drawn after the low messages and before the high messages, so high messages are
			// never darkened.
			if (fadeLevel > 0) {
				bgog.setComposite(fadeAc);
				if (isViewPortBackdrop())
					bgog.drawImage(fadeImage, leftEdgeX, topEdgeY, getBackdropImageWidth(), getBackdropImageHeight(), s);
				else
					bgog.drawImage(fadeImage, 0, 0, getBackdropImageWidth(), getBackdropImageHeight(), s);
			}
	
			//Render the high messages
			bgog.setComposite(srcOver1);
	
			ListIterator<SprawlMessage> mh = msgListHigh.listIterator();
			while (mh.hasNext()) {
				SprawlMessage cm = mh.next();
				cm.draw(s, bgog);
				SprawlGame.debug("High message: \"" + cm.getText() + "\"");
			}
	
			
			// Scrolling is advanced after composing and before the final copy, so the copy below
			// already uses the new edge offsets.
			scrollX();
			scrollY();
		
			//And draw the the final bg to the GG 
			og.drawImage(bgoi,
				x, y, x + width, y + height, 
				leftEdgeX, topEdgeY, leftEdgeX + width, topEdgeY + height, s);
		}
	}

	/** Set if this backdrop should be visible
	 * @param b true = this backdrop should be visible
	 */
	public synchronized void setVisible(boolean b) {
		// Overrides Component.setVisible; only this field changes, and draw itself does not read
		// it.
		visible = b;
	}
	
	/** Test if this backdrop should be visible
	 * @return true = this backdrop is visible
	 */
	public synchronized boolean isVisible() {
		return visible;
	}

	/** Return height of the backdrop image
	 * @return Height of the backdrop image in pixels
	 */
	public synchronized int getBackdropImageHeight() {
		return backdropimage.getHeight();
	}

	/** Return width of the backdrop image
	 * @return Width of the backdrop image in pixels
	 */
	public synchronized int getBackdropImageWidth() {
		return backdropimage.getWidth();
	}
	
	/** Return this backdrop's x offset within the component
	 * @return X offset for this backdrop relative to 0 SG x offset
	 */
	public synchronized int getX() {
		// Overrides Component.getX and returns the backdrop's own offset within the game, not the
		// Component bounds.
		return x;
	}

	/** Return this backdrop's y offset within the component
	 * @return Y offset for this backdrop relative to 0 SG y offset
	 */
	public synchronized int getY() {
		return y;
	}
	
	/** Scale this backdrop's image to fit the size of the backdrop panel */
	public synchronized void scaleToFit() {
		backdropimage.scaleToSize(width, height);
	}

	/** Test if there is a sprite on the x, y coordinate, and if there are, store the click offset to it and return the sprite on the topmost location. The location is first normalized against the offset of the sprite on the bg, then compared with sprite images.
	 * @param p Point already translated to the topleft corner of the sprite layer area
	 * @return Topmost (last in list) sprite on this location or null, if the click point doesn't lie on a sprite
	 */
	public synchronized SprawlSprite checkHit(Point p) {
		Rectangle bdArea = new Rectangle(x, y, width, height);
		if (bdArea.contains(p)) {
			// Converts a panel point to image coordinates: with x = 100 and leftEdgeX = 40, a
			// click at 150 maps to 150 - 100 + 40 = 90.
			Point bdPoint = new Point((int)p.getX()-x+leftEdgeX, (int)p.getY()-y+topEdgeY);
			synchronized (sprList) {
				// Searched from the end because the last sprite in the list is drawn last and so
				// lies on top. Holding the list's monitor is required when iterating a
				// synchronizedList.
				ListIterator<SprawlSprite> i = sprList.listIterator(sprList.size());
				while (i.hasPrevious()) {
					SprawlSprite hitSprite = i.previous();
					if (hitSprite.isHit(bdPoint)) {
						hitSprite.setClickOffset(bdPoint);
						return hitSprite;						
					}
				}
			}
		}
		return null;
	}
	public void setViewPortBackdrop(boolean bf) {
		viewPortBackdrop = bf;
	}
	boolean isViewPortBackdrop() {
		return viewPortBackdrop;
	}
}
