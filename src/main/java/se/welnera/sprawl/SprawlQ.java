package se.welnera.sprawl;

public class SprawlQ {
  
  boolean updatePerformed = false;
  
  synchronized void askForRedraw(SprawlPanel c) {
    if (!updatePerformed) {
    	c.render(c.getGraphics());
		try {
		    wait();
		} catch  (InterruptedException e) {
		    System.out.println("InterruptedException caught");
		}
    }
  }
  
  synchronized void updateFinished() {
		notifyAll();
  }

}
