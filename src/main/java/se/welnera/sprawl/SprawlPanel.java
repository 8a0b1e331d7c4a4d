package se.welnera.sprawl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.swing.JPanel;

// SprawlPanel handles lower level game screen drawing, cycles, update and complex intercommunication
//
class SprawlPanel extends JPanel implements Runnable {

	boolean drawCycle = false;		// true when doing initial draw cycle of a Backdrop, switched off when done 
	
	boolean started = false;		
	boolean counterOn = false;
	List<SprawlBackdrop> bdrList = Collections.synchronizedList(new ArrayList<SprawlBackdrop>());  // list over<SprawlBackdrop>'s that have been added to this panel
	boolean lightsOn = false;		// when false the panel is only cleared to black

	// testCounter vars, for placement of message
	
	int mx = 0;  // mouse x location
	int my = 0;  // mouse y location
	int tcx = 0;
	int tcy = 0;
	
	// visual output variables
	
	int width = 800;				// width of drawing area
	int height = 600;				// height of drawing area

	int fr = 0;						// internal frame counter, counts total number of frames drawn, not per second
	int yieldTime = 3;				// sleep time in ms between frames
	
	Image oi;						// offscreen image
	Graphics og;					// graphics of the offscreen image
	Graphics g;						// graphics object
	
	int delay = 20;					// delay 20 ms = 50 FPS

	volatile Thread animatorThread;
	
	// Constructor

	SprawlPanel(Dimension d) {
		// Passing false turns off Swing double buffering. The panel does its own buffering through
		// the offscreen image oi.
		super(false);
		// Minimum, preferred and maximum are all set to d, so layout managers keep the panel at
		// exactly this size. The offscreen image is sized from the same width and height.
		setMinimumSize(d);
		setPreferredSize(d);
		setMaximumSize(d);
		width = (int)d.getWidth();
		height = (int)d.getHeight();
	}
	
	// Thread -------------------------------------------------------------
	
	public void run() {
		Thread currentThread = Thread.currentThread();
		long frameTime = System.currentTimeMillis();		// when the current frame started
		
		// The loop runs until stopScreen clears animatorThread or another thread is put in its
		// place. The field is volatile so this thread sees the change.
		while (currentThread == animatorThread) {
			
			requestFocusInWindow(); 		// "sucks" focus into this window if it is not already at focus
								
			// update backdrops in bdrList
			
			synchronized(bdrList) {
			// Iterating a synchronizedList requires holding its lock. While backdrops update,
			// render and addBackdropToBackdropList wait on this lock.
			ListIterator<SprawlBackdrop> i = bdrList.listIterator();
			while ( i.hasNext() ) {
				SprawlBackdrop bd = i.next();

				// Carry out any actions that have been applied

				// Anything and everything must be done in this fashion!
				
				// Sprite actions
				
				switch(bd.spriteAction) {
					// Queued backdrop changes only take effect here, on the animator thread. Each
					// switch runs at most one pending action per backdrop per frame, and an
					// unmatched code does nothing.
					case SprawlBackdrop.ADDSPRITE:
						bd.addSpriteExecute();
						break;
					case SprawlBackdrop.ADDSPRITEBOTTOM:
						bd.addSpriteAtBottomExecute();
						break;
					case SprawlBackdrop.DELETESPRITE:
						bd.deleteSpriteExecute();
						break;
					case SprawlBackdrop.CLEARSPRITES:
						bd.clearSpritesExecute();
						break;
					case SprawlBackdrop.SPRITETOTOP:
						bd.spriteToTopExecute();
						break;
					case SprawlBackdrop.SPRITESTOTOP:
						bd.spritesToTopExecute();
						break;
					case SprawlBackdrop.DELETESPRITES:
						bd.deleteSpritesExecute();
						break;
					case SprawlBackdrop.ADDSPRITES:
						bd.addSpritesExecute();
						break;
					case SprawlBackdrop.ADDSPRITESATBOTTOM:
						bd.addSpritesAtBottomExecute();
						break;
				}

				// Message actions

				switch(bd.msgAction) {
					case SprawlBackdrop.ADDMSGLOW:
						bd.addMessageLowExecute();
						break;
					case SprawlBackdrop.ADDMSGSLOW:
						bd.addMessagesLowExecute();
						break;
					case SprawlBackdrop.DELETEMSGLOW:
						bd.deleteMessageLowExecute();
						break;
					case SprawlBackdrop.DELETEMSGSLOW:
						bd.deleteMessagesLowExecute();
						break;
					case SprawlBackdrop.ADDMSGHIGH:
						bd.addMessageHighExecute();
						break;
					case SprawlBackdrop.ADDMSGSHIGH:
						bd.addMessagesHighExecute();
						break;
					case SprawlBackdrop.DELETEMSGHIGH:
						bd.deleteMessageHighExecute();
						break;
					case SprawlBackdrop.DELETEMSGSHIGH:
						bd.deleteMessagesHighExecute();
						break;
					case SprawlBackdrop.CLEARMSGSLOW:
						bd.clearMessagesLowExecute();
						break;
					case SprawlBackdrop.CLEARMSGSHIGH:
						bd.clearMessagesHighExecute();
						break;
				}

				// Set message actions

				switch(bd.setMsgAction) {
					case SprawlBackdrop.SETMSG:
						bd.setMessageTextExecute();
						break;
					case SprawlBackdrop.SETMSGS:
						bd.setMessageTextsExecute();
						break;
				}

				// Update each frame of each sprite on this panel
				
				ListIterator<SprawlSprite> j = bd.sprList.listIterator();
				// Sprites are updated after that backdrop's queued actions have run.
				while ( j.hasNext() ) {
					SprawlSprite sp = j.next();
					sp.spriteUpdate();
				}
			   }
			 }

			// When SprawlGame requests a halt, the halt thread is suspended here by this thread
			if (SprawlGame.haltIt) SprawlGame.halt.suspend();

			try {
				// Sleeps for whatever is left of delay, but never less than yieldTime. Example:
				// delay 20, frame started at 1000, now 1012 gives an 8 ms sleep. If now is 1025
				// (overrun), it sleeps 3 ms. An interrupt only cuts the sleep short.
				Thread.sleep(Math.max(yieldTime, frameTime + delay - System.currentTimeMillis()));	// pace frames to delay
			} catch(InterruptedException ex) {}
			// frameTime is taken after the sleep, so the next frame's budget includes this render
			// and the next update.
			frameTime = System.currentTimeMillis();

			// Counts every pass of the loop. Used by the on-screen counter and the debug output.
			fr++;

			// Draws directly on this thread instead of calling repaint. The context from
			// getGraphics is a new one, so it is disposed after use.
			Graphics pg = getGraphics();
			render(pg); 								// Perform an internal render
			pg.dispose();

		} // End While
		
		// Runs only once the loop has exited, after the current frame finishes.
		SprawlGame.printWarning("SprawlPanel", "SPRAWL ANIMATION THREAD NOW STOPPED...");
		og.dispose();
		oi.flush();
		oi =  null;
	
	}
		
	// external MouseMotionListener, simply registers
	
	synchronized void registerMouseMotionListener(MouseMotionListener listener) {
		addMouseMotionListener(listener);		
	}
	
	// external MouseListener, simply registers
	
	synchronized void registerMouseListener(MouseListener listener) {
		addMouseListener(listener);		
	}

	// external MouseWheelListener, simply registers
	
	synchronized void registerMouseWheelListener(MouseWheelListener listener) {
		addMouseWheelListener(listener);		
	}

	// external KeyListener, simply registers
	
	synchronized void registerKeyListener(KeyListener listener) {
		addKeyListener(listener);		
	}

	// external MouseMotionListener, simply deletes
	
	synchronized void deleteMouseMotionListener(MouseMotionListener listener) {
		removeMouseMotionListener(listener);
	}
	
	// external MouseListener, simply deletes
	
	synchronized void deleteMouseListener(MouseListener listener) {
		removeMouseListener(listener);
	}
	
	// external KeyListener, simply deletes
	
	synchronized void deleteKeyListener(KeyListener listener) {
		removeKeyListener(listener);
	}

	// Set frame rate, or rather interval in ms between animations
	
	synchronized void setFrameRate(int frames) {
		// frames must not be 0, or this divides by zero. Integer division: 50 gives 20 ms, 60
		// gives 16 ms (about 62 FPS). Above 1000 gives 0, so each frame sleeps only yieldTime.
		delay = 1000 / frames;
	}
	
	// Start Thread
	
	void startScreen() {
		// A Thread can be started only once. After stopScreen the field is null, so the next start
		// gets a new Thread.
		if(animatorThread == null) animatorThread = new Thread(this);
		animatorThread.start();
		started = true;
	}
	
	// Stop thread
	
	void stopScreen() {
		// Does not wait for the thread. The run loop notices the mismatch at its next check and
		// exits after its current frame.
		animatorThread = null;
		started = false;
	}
	
	// Dispose all backdrops attached to this panel
	
	void disposeBackdrops() {
		
		synchronized(bdrList) {
		ListIterator<SprawlBackdrop> i = bdrList.listIterator();
		while ( i.hasNext() ) {
			SprawlBackdrop bd = i.next();
			bd.dispose();
		  }
		}
	}
	
	// Render this SprawlPanel ------------------------------------------------------------

	public synchronized void render(Graphics g) {
		
		// Synchronized because both the animator thread and SprawlQ.askForRedraw call it.
		SprawlGame.debug("Render Called, frames = " + fr);
		
		// The offscreen image is created at the first render, when the panel is on screen, and is
		// reused for every frame after that.
		if (og == null) {
			oi = createImage(width, height);
			og = oi.getGraphics();
		}
		 
		// Backdrops are drawn in list order, so later ones paint over earlier ones.
		if (lightsOn) {
			synchronized(bdrList) {
			ListIterator<SprawlBackdrop> i = bdrList.listIterator();
			while ( i.hasNext() ) {
				SprawlBackdrop bd = i.next();
				if (bd.isVisible()) bd.draw(this,og);
			  }
			}
    		// Drawn after the backdrops so it stays on top. tcx, tcy is the text baseline
    		// position.
    		if (counterOn) {
    			og.setColor(Color.white);
    			String frStr = Integer.toString(fr);
    			og.drawString(frStr,tcx,tcy);
    		}
		} else {
			og.setColor(Color.black);
			og.fillRect(0,0,width,height);
		}
			 
		// The finished frame reaches the screen in a single copy.
		g.drawImage(oi,0,0,this);
		
		SprawlGame.debug("render() finished");
	
	}
	
	// Check if SprawlBackdrop exists in list of SprawlBackdrops attached to this object

	synchronized boolean isBackdropInBackdropList(SprawlBackdrop b) { // Search for SprawlBackdrop, return "true" if found
		
		// Compares by identity, not equals.
		if (!bdrList.isEmpty()) {
			for (SprawlBackdrop bd : bdrList) {
				if(b == bd) return true;
			 }
		}
		
		return false;
	}
	
	// Add SprawlBackdrop to attached list in this SprawlPanel
	
	synchronized void addBackdropToBackdropList(SprawlBackdrop bd) {
		synchronized(bdrList) {
			// Holds the list lock, so an add made during a frame waits until the update or render
			// loop finishes.
			bdrList.add(bd);
		}
	}
	
	// Is the internal numeric frame counter visible?
	
	synchronized void seeTestCounter(boolean b,int x, int y) {
		counterOn = b;
		tcx = x;
		tcy = y;
	}
	
	// Switch drawing of backdrops on/off
	
	synchronized void setLightsOn(boolean b) {
		lightsOn = b;
	}
	
	// Yield time, sleep in ms between frames
	
	void setYieldTime(int t) {
		// yieldTime is the minimum sleep in every frame, even when the frame overruns delay.
		yieldTime = t;
	}
	
	// Get current frame
	
	int getFr() {
		return fr;
	}

}
