package se.welnera.sprawl;

import java.util.ArrayList;

/**
 * Parts are kept in the order they were added. getSize and getAnimSize both return the part count.
 */
public class SprawlAnimation
{
	ArrayList<SprawlAnimPt>	animation = new ArrayList<SprawlAnimPt>();
	int					reps=-1;	// -1 for infinite
	/**
	 * Pause in ms between repetitions, as given to the constructor.
	 */
	long				delay;
	
	/** Constructor for the SprawlAnimation class which takes the number of 
	 * repetitions for the animation and the delay (in ms) between reps as parameters
	 * @param r the number of repetitions (or -1 for infinite)
	 * @param delay the delay in ms between repetitions 
	 */
	public SprawlAnimation (int r, int delay)
	{
		reps = r;
		this.delay = delay;
	}
	
	/** Add an animation point to the end of the animation
	 * @param p the animation point to add
	 */
	public synchronized void addAnimPt (SprawlAnimPt p)
	{
		animation.add(p);
	}
	
	/** Get the size of the animation
	 * @return the number of animation points
	 */
	public synchronized int getSize ()
	{
		return animation.size();
	}

	/** Get the number of times the animation repeats
	 * @return number of repetitions (or -1 for infinite)
	 */
	public synchronized int getRepetitions ()
	{
		return reps;
	}

	/** Get an animation point
	 * @param pt which point for which to return the animation point
	 * @return which animation point
	 */
	public synchronized SprawlAnimPt getAnimPt (int pt)
	{
		// Throws IndexOutOfBoundsException when pt is outside 0 to size-1.
		return animation.get(pt);
	}
	
	/** Get the number of animation points in the animation
	 * @return the number of animation points
	 */
	public synchronized int getAnimSize ()
	{
		return animation.size();
	}
}
