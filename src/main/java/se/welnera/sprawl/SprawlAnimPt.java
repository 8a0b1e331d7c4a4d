package se.welnera.sprawl;

public class SprawlAnimPt
{
	SprawlImage	partImage;			// the image to show
	long		partDuration;		// how long (in ms) to show it
	long		timeLeft;			// how long (in ms) to show it this rep
	
	/**
	 * Durations are in ms. timeLeft starts at the full duration, and resetTimeLeft brings it back
	 * to that value.
	 */
	public SprawlAnimPt (SprawlImage i, int d)
	{
		partImage = i;
		partDuration = d;
		timeLeft = d;
	}
	
	synchronized void setTimeLeft (long t)
	{
		timeLeft = t;
	}

	synchronized long getTimeLeft ()
	{
		return timeLeft;
	}
	
	synchronized void resetTimeLeft ()
	{
		timeLeft = partDuration;
	}

	synchronized SprawlImage getImage ()
	{
		return partImage;
	}
}
