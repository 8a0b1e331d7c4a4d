/*
 * Holds one sprite on a backdrop: its position, image, opacity, drop shadow and timed effects,
 * which are a queue of moves, a queue of keyframe animations, a fade, a flip that narrows the old
 * image and widens the new one, and a shortest-way rotation. Public setters only record a start
 * time and the target state. Each call to spriteUpdate() advances every active effect from the
 * wall clock. draw() then paints the shadow and the plain, rotated or flip image, and records the
 * screen rectangle that the hit tests read. posLk guards position and moves; visLk guards images,
 * animations, rotation and flips; fadeLk, shdwLk and offsetLk guard fading, shadow and drag
 * offset.
 */
package se.welnera.sprawl;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;


public class SprawlSprite implements Comparable {

	// Synchronization locks
	Object posLk = new Object();
	Object visLk = new Object();
	Object useLk = new Object();
	Object shdwLk = new Object();
	Object fadeLk = new Object();
	Object offsetLk = new Object();

	SprawlBackdrop bd;
	/**
	 * rotImage is the copy that setRotation rebuilds from currentImage; draw paints it in place of
	 * currentImage whenever rotation is not 0.
	 */
	SprawlImage currentImage, realCurrentImage, rotImage;

	// Animation queue
	List<SprawlAnimation> animList =  Collections.synchronizedList(new ArrayList<SprawlAnimation>());
	
	// Queue for multiple movements
	ArrayList<SprawlMovement> moveList = new ArrayList<SprawlMovement>();

	boolean visible = true;
	
	/**
	 * ac paints the sprite at opacity; sc paints the shadow at opacity times shadowOpacity, so
	 * fading the sprite also fades its shadow.
	 */
	AlphaComposite ac;
	AlphaComposite sc;
	float opacity;
	float shadowOpacity;

	float fadeTo = 1.0f;
	float fadeFrom = 0.0f;
	int fadePeriod;
	/**
	 * -1 means no time limit; any other value hides the sprite in draw once that many ms have
	 * passed since showTime.
	 */
	int showDuration = -1;
	boolean expired = false;
	
	long showTime;
	long fadeTime;
	boolean fading = false;
	boolean flipping = false;
	boolean keepShadow = false;
	boolean queuedForFlipping = false;

	int cAnimPt = 0; // Current animation point
	int cRep = 0; // Current repetition
	int shadowX = 0;
	int shadowY = 0;
	int px = 0; // Sprite location on screen
	int py = 0;
	int rotation = 0; // Degrees of rotation

	long tMove;
	long tAnimPt;
	long animStart = 0;
	long moveStart = 0;
	long animPtTime; // Time of the last animation update
	long moveTime;
	/**
	 * Its width and height are negative, and Rectangle.contains returns false for such a
	 * rectangle, so no point hits the sprite until draw sets real bounds.
	 */
	Rectangle scrPos = new Rectangle(-999999, -999999, -999998, -999998); // Position on screen for hit testing
	Point clickOffset; // Offset between click and sprites position
	SprawlImage flipImage, flipToImage;
	boolean flipWithShadow;
	long flipTime;
	long tFlip, flipDelay, flipDuration;

	/**
	 * While a turn runs, startRotation and endRotation hold the angles plus 360; rotDist is the
	 * unsigned distance in degrees.
	 */
	int startRotation, endRotation, rotDist;
	boolean rotating = false;
	boolean rotClockwise = true;
	long rotTime, tRot, rotDuration;

	SprawlAnimation mouseOverAnim = null;
	SprawlAnimation mouseExitAnim = null;
	SprawlAnimation mouseClickedAnim = null;
	
	boolean mouseOver = false;
	boolean keepShadowUntilStatic = false;
	int saveX = 0;
	int saveY = 0;
	boolean viewPortCoords = false;



	/**
	 * The sprite starts fully opaque with a quarter-strength shadow composite. It has no backdrop,
	 * so isVisible() stays false until setBackdrop is called.
	 */
	public SprawlSprite(SprawlImage image, int x, int y) {
		currentImage = image;
		px = x;
		py = y;
		bd = null;
		opacity = 1.0f;
		shadowOpacity = 0.25f;
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
		sc = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity * shadowOpacity);
	}

	/**
	 * showTime is set here, but showDuration stays -1, so no expiry follows from it.
	 */
	public SprawlSprite(SprawlImage image, int x, int y, int rot) {
		this(image, x, y);
		setRotation(rot);
		showTime=System.currentTimeMillis();
	}

	public SprawlSprite(SprawlImage image, int x, int y, int rot, boolean vp) {
		this(image, x, y);
		setRotation(rot);
		viewPortCoords = vp;
	}


	/**
	 * The sprite hides itself at the first draw after duration ms from construction and sets
	 * expired.
	 */
	public SprawlSprite(SprawlImage image, int x, int y, int rot, boolean vp, int duration) {
		this(image, x, y);
		setRotation(rot);
		viewPortCoords = vp;
		showDuration = duration;
		showTime = System.currentTimeMillis();
	}
	
	/**
	 * Sets the sprites rotation
	 * Note that rotation is set in the constructor
	 * @param r	The rotation in degrees
	 */
	public void setRotation(int r) {
		// The angle is not applied here: the current frame is copied unturned into a fresh
		// rotImage with a blurred shadow, and draw passes the angle on. Any change to currentImage
		// needs another call, which setImage, animate and flip make. With r equal to 0, the old
		// rotImage is left alone and draw ignores it.
		synchronized(visLk) {
			rotation = r;
			if (rotation != 0) {
				if (rotImage != null) {
					rotImage.dispose();
				}
				rotImage = new SprawlImage(currentImage.getWidth(), currentImage.getHeight());
				Graphics2D rog = rotImage.getImage().createGraphics();
				rog.drawImage(currentImage.si, 0, 0, null);
				rog.dispose();
				rotImage.createBlurredShadow();
			}
		}
	}

	public int getRotation() {
		return rotation;
	}


	/**
	 * Ignored while a turn is already running. Otherwise it picks the direction with the shorter
	 * path and lets rotating() move the angle over duration ms.
	 */
	public void rotateShortest(int endRot, int duration) {
		synchronized (visLk) {
			if (! isRotating()) {
				rotTime = System.currentTimeMillis();
				rotDuration = duration;
				startRotation = rotation;
				endRotation = endRot;
				// Adding 360 to both angles leaves their difference unchanged and keeps the
				// counter-clockwise value startRotation - progress*rotDist from going negative
				// before the modulo in rotating().
				endRotation += 360;
				startRotation += 360;
				rotClockwise = true;
				int angle = endRotation - startRotation;
				// Example: from 350 to 10 gives 370-710 = -340, below -180, so it turns clockwise
				// by 20. From 10 to 350 gives +340, above 180, so it turns counter-clockwise by
				// |340-360| = 20.
				if (angle <= 0 && angle < -180) {
					rotDist = Math.abs(angle + 360);
				} else if (angle <= 0) {
					rotClockwise = false;
					rotDist = Math.abs(angle);
				} else if (angle > 0 && angle > 180) {
					rotClockwise = false;
					rotDist = Math.abs(angle - 360);
				} else {
					rotDist = angle;
				}
				setRotating(true);
			}
		}
	}

	void rotating() {
		synchronized (visLk) {
			
			// Progress is the share of rotDuration elapsed since rotateShortest. Example: 90 of
			// 300 ms with rotDist 20 clockwise from 710 gives (int)(0.3*20+710) = 716, then 716 %
			// 360 = 356.
			tRot = System.currentTimeMillis() - rotTime;
			int r = 0;
			if (tRot < rotDuration) {
				if (flipImage != null) {
					flipImage.dispose();
				}
				float progress = (float)tRot/rotDuration;
				if (rotClockwise) {
					r = (int)(progress * rotDist + startRotation);
				} else {
					r = (int)((float)startRotation - progress * rotDist);
				}
				r %= 360;
				setRotation(r);
			} else {
				// This takes off the 360 that rotateShortest added, so the final angle is exactly
				// the one requested.
				endRotation -= 360;
				setRotation(endRotation);
				setRotating(false);
			}
		}
	}



	public void setBackdrop(SprawlBackdrop b) {
		bd = b;
	}

	public void setOpacity(float op) {
		synchronized (visLk) {
			opacity = op;
			ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
			sc = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity * shadowOpacity);
		}
	}

	public float getOpacity() {
		return opacity;
	}

	/*
	 * setImage() aborts all animations
	 */
	public void setImage(SprawlImage i) {
		synchronized (visLk) {
			// Clearing the animations first stops animate() from putting a frame of the old
			// animation back over the new image.
			clearAnimations();
			currentImage = i;
		}
		// This rebuilds rotImage from the new image, or the turned copy would still show the old
		// one.
		if (rotation != 0) {
			setRotation(rotation);
		}
	}

	public SprawlImage getImage() {
		return currentImage;
	}

	public void setX(int x) {
		synchronized (posLk) {
			px = x;
		}
	}

	public void setY(int y) {
		synchronized (posLk) {
			py = y;
		}
	}

	public int getX() {
		synchronized(posLk) {
			return px;		
		}
	}

	public int getY() {
		synchronized(posLk) {
			return py;
		}
	}

	/**
	 * Moves run under posLk, rotation and animation under visLk. Fade and flip take their own
	 * locks inside fade() and flip(). A new animation frame is chosen before flip() reads
	 * currentImage.
	 */
	void spriteUpdate() {
		synchronized (posLk) {
			if (isMoving()) {
				move();
			}
		}
		synchronized (visLk) {
			if (isRotating()) {
				rotating();
			}
			if (isAnimating()) {
				animate();
			}
		}
		if (isFading()) {
			fade();
		}
		if (isFlipping()  || isQueuedForFlipping()) {
			flip();
		}
	}

	public void setVisible(boolean state) {
		// Showing or hiding by hand drops any time limit set by setVisibleFor.
		visible = state;
		showDuration = -1;
	}
	
	public void setVisibleFor(int duration) {
		visible = true;
		showDuration = duration;
		expired = false;
		showTime = System.currentTimeMillis();
	}
	
	public boolean isVisible() {
		// A sprite counts as visible only when it has a backdrop, that backdrop is visible and its
		// own flag is set.
		if (bd != null && bd.isVisible() && visible) {
			return true;
		}
		return false;
	}

	public boolean isAnimating() {
		synchronized(visLk) {
			return (!animList.isEmpty());
		}
	}

	public boolean isMoving() {
		synchronized(posLk) {
			return (!moveList.isEmpty());
		}
	}


	/*
	 * setAnimation() aborts all previous animations
	 */
	public void setAnimation(SprawlAnimation a) {
		synchronized(visLk) {
			clearAnimations();
			addAnimation(a);
		}
	}

	/*
	 * Adds an animation to the animation list
	 */
	public void addAnimation(SprawlAnimation a) {
		synchronized(visLk) {
			// The counters and frame clock reset only when the queue is empty, so adding behind a
			// running animation leaves its progress alone.
			if (! isAnimating()) {
				cAnimPt = 0;
				cRep = 1;
				animPtTime = System.currentTimeMillis();
				animStart = 0;
			}
			// Collections.synchronizedList needs the caller to hold the list's own lock while
			// using an iterator.
			synchronized(animList) {
				ListIterator<SprawlAnimation> i = animList.listIterator(animList.size());
				i.add(a);
			}
		}
	}

	/*
	 * Aborts all animations
	 */
	public void clearAnimations() {
		synchronized(visLk) {
			synchronized (animList) {
				// Walks backwards from the end, removing each element, which leaves the list
				// empty.
				ListIterator<SprawlAnimation> i = animList.listIterator(animList.size());
				while (i.hasPrevious()) {
					i.previous();
					i.remove();
				}
			}
		}
	}

	// The animation method is called by spriteUpdate(), it keeps track of the animation and the time elapsed since last update
	void animate() {

		// Plays the animation at the head of the queue. Time since the last call is spent frame by
		// frame against each keyframe's remaining time, and the image of the frame reached becomes
		// currentImage.
		synchronized(visLk) {
			long t = System.currentTimeMillis();

			if (animStart == 0) {
				animStart = t;
			}

			SprawlAnimation a;

			// Get the next animation from the list
			synchronized(animList) {
				// The head is only read here; it leaves the queue when its last repetition ends.
				ListIterator<SprawlAnimation> i = animList.listIterator();
				a = i.next();
			}

			// Delay start of the animation
			if (t - animStart < a.delay) {
				return;
			}
			// After the delay, frame time is measured on a clock moved back by that delay.
			t -= a.delay;

			tAnimPt = t - animPtTime;
			animPtTime = t;
			SprawlAnimPt currentPart = a.getAnimPt(cAnimPt);
			SprawlImage shown = currentImage;

			// Example: frames of 100 ms, 60 ms left in frame 0 and 250 ms elapsed. Spending 60
			// moves to frame 1 with 190 left, and spending 100 moves to frame 2 with 90 left. The
			// loop stops, and frame 2 keeps 100-90 = 10 ms.
			while (tAnimPt > currentPart.getTimeLeft() && isAnimating()) {
				tAnimPt -= currentPart.getTimeLeft();
				if (cAnimPt < (a.getAnimSize()-1)) {
					// Next keyframe animation point
					currentPart.resetTimeLeft();
					cAnimPt++;
					currentPart = a.getAnimPt(cAnimPt);
				} else if (cRep < (a.getRepetitions()) || a.getRepetitions() == -1) {
					// Next repetition (-1 loops forever)
					cRep++;
					currentPart.resetTimeLeft();
					cAnimPt = 0;
					currentPart = a.getAnimPt(cAnimPt);
				} else {
					// After the last repetition the final keyframe's image stays shown.
					currentImage = a.getAnimPt(a.getAnimSize()-1).getImage();
					currentPart.resetTimeLeft();	// ready to be played again
					tAnimPt = 0;
					// Stop animation
					synchronized(animList) {
						ListIterator<SprawlAnimation> i = animList.listIterator();
						if (i.hasNext()) {
							i.next();
							i.remove();
						}
					}
					animStart = 0;
					// If another animation is queued, the counters restart for it; animStart is 0,
					// so its delay counts from the next update.
					if (isAnimating()) {
							cAnimPt = 0;
							cRep = 1;
					}
					break;	// a queued animation starts with the next update
				}
			}

			// Update timeleft
			if (cAnimPt != -1) {
				currentImage = currentPart.getImage();
				// Time left is stored in the keyframe object, so it persists between calls and is
				// reset when the frame is left.
				currentPart.setTimeLeft(currentPart.getTimeLeft() - tAnimPt);
				if (rotation != 0 && currentImage != shown) setRotation(rotation);	// the turned copy shows the new frame
			} 
		}
	}


	/*
	 * Replaces any queued movements with the given movement
	 */
	public void setMove(SprawlMovement m) {
		// Clearing first means the new move starts now rather than after the queued ones.
		synchronized(posLk) {
			clearMoves();
			addMove(m);
		}
	}


	/*
	 * Adds a sprite movement to the movement queue
	 */
	public void addMove(SprawlMovement m) {
		synchronized(posLk) {
			// Only a move that runs at once gets a start time here; a queued move gets one from
			// move() when the move before it ends.
			if (!isMoving()) {
				m.setStartTime(System.currentTimeMillis());
			}
			moveList.add(m);
		}
	}


	/*
	 * Abort ongoing movement
	 */
	public void clearMoves() {
		synchronized(posLk) {
			moveList.clear();
		}
	}


	/*
	 * Move() is called by spriteUpdate(), it keeps track of the movement and the time elapsed since last update
	 */
	void move() {
		// Moves the sprite in a straight line along the head of the move queue. When that move
		// ends, the next one starts, carrying over any time past the end.
		synchronized(posLk) {
			long t = System.currentTimeMillis();
			SprawlMovement move = moveList.get(0);
			// t is time since the delayed start; a negative value means the move has not begun and
			// the sprite stays put.
			t = t - move.getStartTime() - move.getDelay();
			if (t < 0) {
				return;
			}
			move.setTimeLeft(move.getDuration()-t);
			if (move.getTimeLeft() <= 0) {
				moveList.remove(move);
				// Example: a 500 ms move checked at 520 ms leaves timeLeft -20, so the next move
				// is dated 20 ms back and loses no time.
				long timeOvershoot = -move.getTimeLeft();
				px = move.getToX();
				py = move.getToY();
				if (!moveList.isEmpty()) {
					move = moveList.get(0);
					move.setStartTime(System.currentTimeMillis() - timeOvershoot);
				} else {
					// The offset from setShadowOffsetUntilStatic ends only when the queue runs
					// empty, not between chained moves.
					if (keepShadowUntilStatic) {
						setShadowOffset(0, 0);
						keepShadowUntilStatic = false;
					}
				}
			} else {
				int totX = move.getToX() - move.getFromX();
				int totY = move.getToY() - move.getFromY();
				// Example: from x 0 to 100 over 1000 ms with 250 left gives 0 + 100*750/1000 = 75.
				px = (int)(move.getFromX() + (totX * (move.getDuration()-move.getTimeLeft()))/move.getDuration());
				py = (int)(move.getFromY() + (totY * (move.getDuration()-move.getTimeLeft()))/move.getDuration());
			}
		}
	}

	public void waitForStatic() {
		// Busy-waits, calling SprawlGame.pause(5) between checks until the move queue is empty; it
		// returns at once if nothing is moving.
		while (isMoving()) {
			SprawlGame.pause(5);
		}
	}

	/*
	 * fadeIn() sets the sprite to fade in with duration as ms
	 */
	public void fadeIn(int ms) {
		synchronized(fadeLk) {
			// Starting from the current opacity lets a fade that replaces another continue from
			// where it is, without a jump.
			fadeFrom = opacity;
			fadeTo = 1.0f;
			fadePeriod = ms;
			fadeTime = System.currentTimeMillis();
			setFading(true);
		}
	}

	/*
	 * fadeOut() sets the sprite to fade out with duration as ms
	 */
	public void fadeOut(int ms) {
		synchronized(fadeLk) {
			fadeFrom = opacity;
			fadeTo = 0.0f;
			fadePeriod = ms;
			fadeTime = System.currentTimeMillis();
			setFading(true);
		}
	}

	/*
	 * fadeTo() sets the sprite to fade to desired opacity with duration as ms
	 */
	public void fadeTo(float to, int ms) {
		synchronized(fadeLk) {
			fadeFrom = opacity;
			fadeTo = to;
			fadePeriod = ms;
			fadeTime = System.currentTimeMillis();
			setFading(true);
		}
	}

	boolean isFading() {
		synchronized(fadeLk) {
			return fading;
		} 
	}

	void setFading(boolean state) {
		synchronized(fadeLk) {
			fading = state;
		}
	}

	/*
	 * fade() is called by spriteUpdate(), it sets the opacity to fadeFrom at the time 0 and opacity to fadeTo at the time fadePeriod
	 */
	void fade() {
		// Both branches give the same straight line from fadeFrom to fadeTo. Once fadePeriod has
		// passed, the opacity is set to fadeTo exactly and fading stops.
		synchronized(fadeLk) {

			boolean fadingIn = true;
			if (fadeFrom > fadeTo) {
				fadingIn = false;
			}

			if (isFading()) {
				long t = System.currentTimeMillis()-fadeTime;
				if (t >= fadePeriod) {
					setOpacity(fadeTo);
					setFading(false);
				} else {
					if (fadingIn) {
						// Example: from 1.0 to 0.25 over 400 ms at t = 100 gives 1.0 - 0.75*0.25 =
						// 0.8125.
						float interval = fadeTo - fadeFrom; // Difference between fadeTo and fadeFrom
						setOpacity(fadeFrom+(interval * ((float)t/fadePeriod)));
					} else {
						float interval = fadeFrom - fadeTo;
						setOpacity(fadeFrom - (interval * ((float)t/fadePeriod)));
					}
				}
			} 
		}
	}


	/*
	 * isStatic() returns true if the sprite is not moving
	 */
	public boolean isStatic() {
		synchronized(posLk) {
			// Static means only that the move queue is empty; rotation, fading and animation do
			// not count.
			return !isMoving();
		}
	}

	public boolean isFlipping() {
		synchronized(visLk) {
			return flipping;
		}
	}

	void setFlipping(boolean f) {
		synchronized(visLk) {
			flipping = f;
		}
	}

	public boolean isRotating() {
		synchronized(visLk) {
			return rotating;
		}
	}

	void setRotating(boolean f) {
		synchronized(visLk) {
			rotating = f;
		}
	}


	public boolean isQueuedForFlipping() {
		synchronized(visLk) {
			return queuedForFlipping;
		}
	}

	void setQueuedForFlipping(boolean b) {
		synchronized(visLk) {
			queuedForFlipping = b;
		}
	}

	public void setFlip(SprawlImage image, int duration, int delay) {
		synchronized(visLk) {	
			// A call during a running flip is dropped, but a call during the delay of a queued
			// flip replaces it. The flip starts after delay ms.
			if (!isFlipping()) {
				flipTime = System.currentTimeMillis();
				setQueuedForFlipping(true);
				flipDuration = duration;
				flipToImage = image;
				flipWithShadow = false;
				keepShadow = false;
				flipDelay = delay;
			}
		}
	}
	
	public void setFlip(SprawlImage image, int duration, int delay, int dropX, int dropY, boolean keep) {
		synchronized(visLk) {
			// A flip with this overload sets the shadow offset now and returns it to 0,0 when the
			// flip ends, unless keep is true.
			setFlip(image, duration, delay);
			keepShadow = keep;
			flipWithShadow = true;
			setShadowOffset(dropX, dropY);
		}
	}
	
	void flip() {
		synchronized(visLk) {
			// Until the delay has passed, the flip stays queued; after that it is marked as
			// running, so draw switches to flipImage.
			long t = System.currentTimeMillis() - flipTime;
			if (t < flipDelay) {
				return;
			} else {
				setFlipping(true);
				setQueuedForFlipping(false);
			}
			tFlip = t-flipDelay;
			if (tFlip < flipDuration) {
				if (flipImage != null) {
					flipImage.dispose();
				}
				flipImage = new SprawlImage(currentImage.getWidth(), currentImage.getHeight());
				Graphics2D fog = flipImage.getImage().createGraphics();
				float progress = (float)tFlip/flipDuration;
				// Progress less than 0.5 then show flipFromImage
				if (progress < 0.5) {
					// In the first half the old image narrows about the centre. Example: width 100
					// at progress 0.25 gives scale (0.501-0.25)*2 = 0.502, about 50 px wide drawn
					// from x 25.
					AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance((0.501-progress)*2, 1), null);
					fog.drawImage(currentImage.si, op, (int)(progress*currentImage.si.getWidth()), 0);
					flipImage.createBlurredShadow();
				} else {
					// In the second half the new image widens from the centre. At progress 0.5 the
					// scale is 0.002, never 0; at 0.75 it is 0.502, drawn from x 25.
					AffineTransformOp op = new AffineTransformOp(AffineTransform.getScaleInstance((progress-0.499)*2, 1), null);
					fog.drawImage(flipToImage.si, op, (int)((1-progress)*flipToImage.si.getWidth()), 0);
					flipImage.createBlurredShadow();
				}
				fog.dispose();
			} else {
				// The target image becomes the sprite's own image; rotImage is rebuilt so a turned
				// sprite shows it too.
				currentImage = flipToImage;
				if (rotation != 0) setRotation(rotation);
				setFlipping(false);
				if (flipWithShadow) {
					if (!keepShadow) setShadowOffset(0, 0);
				}
			}
		}
	}

	public void createShadow() {
		synchronized(visLk) {
			synchronized(shdwLk) {
				currentImage.createShadow();
			}
		}
	}

	public void createBlurredShadow() {
		synchronized(visLk) {
			synchronized(shdwLk) {
				currentImage.createBlurredShadow();
			}
		}
	}

	/**
	 * The offset is kept whether or not a shadow image exists; draw paints the shadow only when
	 * the offset is non-zero and currentImage has a shadow image.
	 */
	public synchronized void setShadowOffset(int x, int y) {
		synchronized(shdwLk) {
			shadowX = x;
			shadowY = y;
		}
	}

	public synchronized void setShadowOffsetUntilStatic(int x, int y) {
		synchronized(shdwLk) {
			setShadowOffset(x, y);
			// move() clears this offset and the flag once the last queued move finishes.
			keepShadowUntilStatic = true;
		}
	}

	public synchronized void setShadowIntensity(float alpha) {
		synchronized(shdwLk) {
			shadowOpacity = alpha;
			// Example: opacity 0.8 with intensity 0.25 gives a shadow alpha of 0.2.
			sc = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity * shadowOpacity);
		}
	}


	// SPRITE DRAW METHOD, ALTHOUGH IT IS CALLED ON SPRITE WE PASS GRAPHICS2D AND SCREEN AS ARGUMENTS
	void draw(SprawlPanel s, Graphics2D og) {

		// showTime is 0 for sprites built without a time limit, but showDuration is then -1, so
		// this check never hides them.
		long t = System.currentTimeMillis() - showTime;

		if (t > showDuration && showDuration != -1) {
			expired = true;
			setVisible(false);
			return;
		}

		if (this.isVisible()) {

			int osx = 0;
			int osy = 0;

			// Sprites placed in viewport coordinates are moved by the backdrop's left and top edge
			// values.
			if (isViewPortCoords()) {
				osx = bd.getLeftEdgeX();
				osy = bd.getTopEdgeY();
			}

			// Locks are taken in the order visLk, posLk, shdwLk, so image, position and shadow
			// offset come from one consistent state.
			synchronized(visLk) {
				// Draw - Sync
				synchronized(posLk) {
					synchronized(shdwLk) {
						// The shadow is drawn before the sprite so the sprite covers it. Both go
						// through the same choice of flip, rotated or plain image.
						if ((shadowX != 0 || shadowY != 0) && currentImage.shadowImage != null) {
							og.setComposite(sc);
							if (!isFlipping()) {
								if (rotation == 0) {
									currentImage.drawShadow(og, s, px+osx+shadowX, py+osy+shadowY, rotation);
								} else {
									rotImage.drawShadow(og, s, px+osx+shadowX, py+osy+shadowY, rotation);
								}
							} else {
								flipImage.drawShadow(og, s, px+osx+shadowX, py+osy+shadowY, rotation);
							}
						}
					}

					og.setComposite(ac);
					if (!isFlipping()) {
						if (rotation == 0) {
							currentImage.draw(og, s, px+osx, py+osy, rotation);
						} else {
							rotImage.draw(og, s, px+osx, py+osy, rotation);
						}
					} else {
						flipImage.draw(og, s, px+osx, py+osy, rotation);
					}
				}

				// Update position on screen
				synchronized(scrPos) {
					// Near a quarter turn, strictly between 45 and 135 or 225 and 315 degrees,
					// width and height swap, and so do the handle offsets. Exactly 45 keeps the
					// unturned box.
					if ((rotation > 45 && rotation < 135) || (rotation > 225 && rotation < 315)) {
						scrPos.setBounds(px+osx-currentImage.getHandleY(), py+osy-currentImage.getHandleX(), currentImage.getHeight(), currentImage.getWidth());
					} else {
						scrPos.setBounds(px+osx-currentImage.getHandleX(), py+osy-currentImage.getHandleY(), currentImage.getWidth(), currentImage.getHeight());
					}
				}
			}	
		}
	}


	// Checks if position is inside the sprite
	public boolean isHit(Point p) {
		SprawlGame.debug("SprawlSprite - testing for hit");
		// Tests against the rectangle from the last draw, so a sprite that moved since then is hit
		// at its old place.
		if (this.isVisible()) {
			
			SprawlGame.debug("Returning " + scrPos.contains(p));
			synchronized(scrPos) {
				return scrPos.contains(p);
			}
		}
		return false;
	}

	// Checks if position is inside the sprite
	public boolean isHitOnScreen(Point p) {
		if (isVisible()) {
			// The point is moved by subtracting the backdrop's x and y and adding its left and top
			// edge values, to match the coordinates draw uses.
			Point testPoint = new Point((int)(p.getX() - bd.getX() + bd.getLeftEdgeX()), (int)(p.getY() - bd.getY() + bd.getTopEdgeY()));
			synchronized(scrPos) {
				return scrPos.contains(testPoint);
			}
		}
		return false;
	}

	public void setClickOffset(Point p) {
		synchronized(posLk) {
			synchronized(offsetLk) {
				// Stored as sprite position minus pointer, so the pointer position plus this
				// offset puts the sprite back where it was relative to the pointer.
				clickOffset = new Point((int)(px-p.getX()), (int)(py-p.getY()));	
			}
		}
	}

	public void adjustClickOffsetY(int y) {
		// Does nothing if no offset has been set yet.
		if (clickOffset != null) {
			synchronized(posLk) {
				synchronized(offsetLk) {
					clickOffset = new Point((int)clickOffset.getX(), (int)(clickOffset.getY()+y));
				}
			}
		}
	}

	public int getClickOffsetX() {
		// Both getters return 0 until setClickOffset has been called.
		if (clickOffset != null) {
			synchronized(offsetLk) {
				return (int)clickOffset.getX();
			}
		} else {
			return 0;
		}
	}

	public int getClickOffsetY() {
		if (clickOffset != null) {
			synchronized(offsetLk) {
				return (int)clickOffset.getY();
			}
		} else {
			return 0;
		}
	}
	
	public void dispose() {
		// Disposes every image the sprite holds, including flipToImage, which is an image the
		// caller passed to setFlip.
		currentImage.dispose();
		if (flipImage != null) {
			flipImage.dispose();
		}
		if (flipToImage != null) {
			flipToImage.dispose();
		}
		if (rotImage != null) {
			rotImage.dispose();
		}
	}
	
	public void savePosition() {
		// savePosition and restorePosition keep one saved point; each save overwrites the last.
		synchronized(posLk) {
			saveX = px;
			saveY = py;
		}
	}
	
	public void restorePosition() {
		synchronized(posLk) {
			px = saveX;
			py = saveY;
		}
	}
	
	public int getSaveX() {
		synchronized(posLk) {
			return saveX;
		}
	}
	
	public int getSaveY() {
		synchronized(posLk) {
			return saveY;			
		}
	}

	/**
	 * Orders sprites by y alone, so sorting puts those higher on screen first. A non-sprite
	 * argument throws ClassCastException.
	 */
	public int compareTo(Object o) {
		synchronized(posLk) {
			return Integer.compare(py, ((SprawlSprite)o).py);
		}
	}

	public Rectangle getScrPos() {
		synchronized(scrPos) {
			// Returns the rectangle that draw keeps updating, not a snapshot.
			return scrPos;
		}
	}

	boolean isViewPortCoords() {
		return viewPortCoords;
	}
}
