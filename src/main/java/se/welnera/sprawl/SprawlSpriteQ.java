/*
 * Lets one thread block in waitForStatic() until another calls notifyStatic(). The flag loop
 * ignores spurious wakeups; an interrupt restores the thread's interrupt flag and returns early.
 */
package se.welnera.sprawl;

public class SprawlSpriteQ {

	boolean waitQueued = false;

	public synchronized void waitForStatic() {
		SprawlGame.debug("SprawlSpriteQ: waitForStatic");
		waitQueued = true;
		while (waitQueued) {
			try {
				wait();
			} catch (InterruptedException e) {
				System.out.println("SprawlSpriteQ: InterruptedException caught");
				Thread.currentThread().interrupt();
				return;
			}
		}
	}

	public synchronized void notifyStatic() {
		SprawlGame.debug("SprawlSpriteQ: notifyStatic");
		waitQueued = false;
		notifyAll();
	}


	public synchronized boolean waitQueued() {
		return waitQueued;
	}

}
