package se.welnera.sprawl;

public class SprawlSuspend {
	
	synchronized void suspend() {
		try {
			SprawlGame.debug("SparwlSuspend: Animation suspended");
			wait();
		} catch (InterruptedException e) {
			System.out.println("InterruptedException caught");
		}
	}
	
	synchronized void proceed() {
		SprawlGame.debug("SparwlSuspend: Animation resumed");
		notify();
	}

}
