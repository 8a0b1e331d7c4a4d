/*
 * Describes one straight move from a start point to an end point over a duration in milliseconds,
 * with an optional delay. The callers read and update the stored timing state; this class does not
 * animate anything itself. The sprite constructor takes the start point from the sprite's current
 * position.
 */
package se.welnera.sprawl;

public class SprawlMovement {
	public static int RELATIVE = 0;
	public static int ABSOLUTE = 1;
	int fromX, fromY;
	int toX, toY;
	long delay;
	long moveDuration; // total duration of animation in milliseconds
	long timeLeft; // in milliseconds

	long startTime; // in milliseconds

	public SprawlMovement(int fX, int fY, int tX, int tY, int time, int delay) {
		fromX = fX;
		fromY = fY;
		toX = tX;
		toY = tY;
		moveDuration = time;
		timeLeft = time;
		this.delay = delay;
	}

	/**
	 * RELATIVE treats tX and tY as offsets from the sprite's position; any other type uses them as
	 * the target point.
	 */
	public SprawlMovement(SprawlSprite s, int type, int tX, int tY, int time, long delay) {
		fromX = s.getX();
		fromY = s.getY();
		if (type == RELATIVE) {
			toX = fromX + tX;
			toY = fromY + tY;
		} else {
			toX = tX;
			toY = tY;
		}
		moveDuration = time;
		timeLeft = time;
		this.delay = delay;
	}

	synchronized void setTimeLeft(long t) {
		timeLeft = t;
	}

	synchronized long getTimeLeft() {
		return timeLeft;
	}

	synchronized long getDuration() {
		return moveDuration;
	}

	synchronized int getFromX() {
		return fromX;
	}

	synchronized int getFromY() {
		return fromY;
	}

	synchronized int getToX() {
		return toX;
	}

	synchronized int getToY() {
		return toY;
	}

	public long getStartTime() {
		return startTime;
	}

	/**
	 * Restarts the countdown, so timeLeft is full again whenever a new start time is recorded.
	 */
	public void setStartTime(long startTime) {
		this.startTime = startTime;
		timeLeft = moveDuration;
	}

	public long getDelay() {
		return delay;
	}

	public void setDelay(long delayTime) {
		delay = delayTime;
	}

}
