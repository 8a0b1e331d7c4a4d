package se.welnera.sprawl;

import java.awt.Point;
import java.awt.Rectangle;

public class SprawlButton
{
	SprawlSprite	sprite;
	int				commandType = 0;
	int				rightCommandType = 0;
	boolean			down = false;
	boolean			available = true;
	
	public	SprawlImage	unavailable;	// the button image in unavailable state
	public	SprawlImage	inactive;		// the button image in idle state
	public	SprawlImage	active;			// the button image in clicked state
	public  SprawlImage	mouseover;		// the button image in the mouse-over state
	float				scale;
	int					px;
	int					py;
	Rectangle			area;
	
	SprawlAnimation		clickAnim;
	SprawlAnimation		enterAnim;
	SprawlAnimation		exitAnim;
	
	/** The constructor for the SprawlButton accepts the button command type  
	 * and the images to use as its parameters.
	 * @param type button command type
	 * @param rType right command type
	 * @param unavailable the image to use when the button is not available
	 * @param inact the image to use when the button is in the "up" state
	 * @param act the image to use when the button is in the "down" state
	 * @param over the image to use when the mouse is over the button
	 */
	public SprawlButton (int type, int rType, float scale, int x, int y, String unavailable, String inact, String act, String over)
	{
		commandType = type;
		rightCommandType = rType;
		this.scale = scale;
		// The position is scaled along with the images, e.g. x=100 at scale 1.5 gives px=150. The
		// cast truncates the fraction.
		px = (int) (x*scale);
		py = (int) (y*scale);
		// Each state image is loaded from its file name and scaled by the same factor as the
		// position.
		this.unavailable = new SprawlImage (unavailable);
		this.unavailable.setScaleMode("HQ");
		this.unavailable.scaleToSize((int)(this.unavailable.getWidth()*scale),(int)(this.unavailable.getHeight()*scale));
		this.inactive = new SprawlImage (inact);
		this.inactive.setScaleMode("HQ");
		this.inactive.scaleToSize((int)(this.inactive.getWidth()*scale),(int)(this.inactive.getHeight()*scale));
		this.active = new SprawlImage (act);
		this.active.setScaleMode("HQ");
		this.active.scaleToSize((int)(this.active.getWidth()*scale),(int)(this.active.getHeight()*scale));
		this.mouseover = new SprawlImage (over);
		this.mouseover.setScaleMode("HQ");
		this.mouseover.scaleToSize((int)(this.mouseover.getWidth()*scale),(int)(this.mouseover.getHeight()*scale));
		// The sprite starts on the idle image. The hit area takes the idle image's size for every
		// state.
		sprite = new SprawlSprite (this.inactive,px,py);
		area = new Rectangle (px,py,this.inactive.getWidth(),this.inactive.getHeight());
		// Must run after the images are loaded, because the animations hold references to them.
		setAnims();
		// This also sets the sprite back to the idle image.
		setAvailable(true);		// it starts out available
	}
	
	/**
	 * Rebuilds all three animations from the current image fields. Replacing a public image later
	 * needs this call again, or the animations keep the old images.
	 */
	public synchronized void setAnims ()
	{
		// One repetition: the pressed image for 500 ms, then the idle image for 100 ms, so the
		// click ends on the up look.
		clickAnim = new SprawlAnimation (1,0);
		clickAnim.addAnimPt(new SprawlAnimPt(active,500));
		clickAnim.addAnimPt(new SprawlAnimPt(inactive,100));
		enterAnim = new SprawlAnimation (1,0);
		enterAnim.addAnimPt(new SprawlAnimPt(mouseover,100));
		exitAnim = new SprawlAnimation (1,0);
		exitAnim.addAnimPt(new SprawlAnimPt(inactive,100));
	}

	/** Method to return the command type for the button.  This is the command that
	 * will be sent to the rules provider when the button is pressed.
	 * @return the command type
	 */
	public synchronized int getCommandType ()
	{
		return commandType;
	}
	
	/** Method that allows the command type associated with a button to be changed.
	 * @param t the command type to change to 
	 */
	public synchronized void setCommandType (int t)
	{
		commandType = t;
	}

	/** Method to return the right command type for the button.  This is the command that
	 * will be sent to the rules provider when the buttons is pressed with the right mouse
	 * button.
	 * @return the right command type
	 */
	public synchronized int getRightCommandType ()
	{
		return rightCommandType;
	}

	/** Method that allows the right command type associated with a button to be changed.
	 * @param t the command type to change to 
	 */
	public synchronized void setRightCommandType (int t)
	{
		rightCommandType = t;
	}
	
	/** Method to get the area of the screen used for the button.
	 * @return the area of the screen used for the button
	 */
	public synchronized Rectangle getArea ()
	{
		return area;
	}
	
	/** Get the button sprite
	 * @return the button sprite
	 */
	public synchronized SprawlSprite getSprite ()
	{
		return sprite;
	}
	
	/** Is the coordinate point on the button?
	 * @param p the coordinate point to check
	 * @return true if the point is on the button (and it is available), false otherwise
	 */
	public synchronized boolean isHit (Point p)
	{
		// An unavailable button never reports a hit, whatever lies under the point.
		if (isAvailable())
			return sprite.isHitOnScreen(p);
		else
			return false;
	}
	
	/** Return if the button is available or not
	 * @return true if available, false if not
	 */
	public synchronized boolean isAvailable ()
	{
		return available;
	}
	
	/** Set whether the button is available or not and redraw it
	 * @param b if true, button is available, if false, not available
	 */
	public synchronized void setAvailable (boolean b)
	{
		available = b;
		// Only the image follows availability. The down flag is left as it was.
		if (available)
			sprite.setImage(inactive);
		else
			sprite.setImage(unavailable);
	}

	/** Return if the button is "down" (active) or not
	 * @return true if down, false if not
	 */
	public synchronized boolean isDown ()
	{
		return down;
	}
	
	/** Set whether the button is pushed "down" (active) or not, and redraw it
	 * @param b if true, button is "down", if false, "up"
	 */
	public synchronized void setDown (boolean b)
	{
		down = b;
		// Availability is not checked here, so this can show the pressed image on an unavailable
		// button.
		if (!down)
			sprite.setImage(inactive);
		else
			sprite.setImage(active);
	}
	
	/** Method for positioning the sprite on the X axis
	 * @param x the new X value of the sprite
	 */
	public synchronized void setX (int x)
	{
		sprite.setX(x);
		// The area is rebuilt from the idle image's size so hit tests follow the move.
		area = new Rectangle (x,sprite.getY(),inactive.getWidth(),inactive.getHeight());
	}
	
	/** Method for positioning the sprite on the Y axis
	 * @param y the new Y value of the sprite
	 */
	public synchronized void setY (int y)
	{
		sprite.setY(y);
		area = new Rectangle (sprite.getX(),y,inactive.getWidth(),inactive.getHeight());
	}
	
	/** Return the X coordinate value the button was created at
	 * @return the X value
	 */
	public synchronized int getX ()
	{
		// Returns the scaled creation position. setX and setY move the sprite and area but never
		// change px or py.
		return px;
	}
	
	/** Return the Y coordinate value the button was created at
	 * @return the Y value
	 */
	public synchronized int getY ()
	{
		return py;
	}
	
	public synchronized void showEnterAnim ()
	{
		sprite.setAnimation(enterAnim);
	}
	
	public synchronized void showExitAnim ()
	{
		sprite.setAnimation(exitAnim);
	}
	
	public synchronized void showClickAnim ()
	{
		sprite.setAnimation(clickAnim);
	}
}
