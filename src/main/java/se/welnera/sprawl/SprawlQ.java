/*
 * askForRedraw renders a panel, then blocks until another thread calls updateFinished, which sets
 * the shared flag and wakes it.
 */
package se.welnera.sprawl;

public class SprawlQ {
  
  boolean updatePerformed = false;
  
  synchronized void askForRedraw(SprawlPanel c) {
    if (!updatePerformed) {
    	c.render(c.getGraphics());
		try {
		    while (!updatePerformed)
		        wait();
		} catch  (InterruptedException e) {
		    System.out.println("InterruptedException caught");
		    Thread.currentThread().interrupt();
		}
    }
    // Clearing the flag makes the next request wait again.
    updatePerformed = false;
  }
  
  synchronized void updateFinished() {
		updatePerformed = true;
		notifyAll();
  }

}
