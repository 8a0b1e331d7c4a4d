/*
 * suspend() blocks the calling thread while SprawlGame.haltIt is set. proceed() wakes one waiting
 * thread, which checks the flag again before going on.
 */
package se.welnera.sprawl;

public class SprawlSuspend {
	
	synchronized void suspend() {
		try {
			SprawlGame.debug("SparwlSuspend: Animation suspended");
			while (SprawlGame.haltIt)	// until resumeAnimation(), even if it came before this wait
				wait();
		} catch (InterruptedException e) {
			System.out.println("InterruptedException caught");
			// The thread's interrupt flag is set again, so callers can still see the interrupt.
			Thread.currentThread().interrupt();
		}
	}
	
	synchronized void proceed() {
		SprawlGame.debug("SparwlSuspend: Animation resumed");
		notify();
	}

}
