package se.welnera.sprawl;

import java.awt.Font;
import java.awt.Window;

// Splash screen shown centered on the screen in its own window
//
public class SprawlSplashScreen {
	
	/**
	 * Created during field initialisation, before the constructor body runs. It is owned by the
	 * game window.
	 */
	Window l_frame = new Window(SprawlGame.getWindow());
	
    SprawlLoadingScreen loading;

    // DEFAULT CONSTRUCTOR
    
    public SprawlSplashScreen() {
      this("sprawlsplash.jpg",5000); // Default splash image, shown for 5000 ms
    }
    
    // SPECIFIED CONSTRUCTOR
    
    public SprawlSplashScreen(String filename,int ms) {
       
      loading = new SprawlLoadingScreen(filename);

  	  l_frame.add(loading);
  	  l_frame.pack(); // This call gets the size of the frame after the contents have been added
  	  // Centres the window. Example: screen 1920 wide, window 400 wide gives x = 760.
  	  l_frame.setLocation((int)(SprawlGame.getScreenSize().getWidth()/2 - l_frame.getWidth()/2),(int)(SprawlGame.getScreenSize().getHeight()/2 - l_frame.getHeight()/2));
  	  l_frame.setVisible(true);
  	  
  	  // Make sure the splash screen is displayed for a set number of ms, unless set to 0 to control closing manually
  	  	  
	  if(ms > 0) {
		// The constructor blocks for ms and then closes the screen. With 0 or less it returns at
		// once, and the caller must call close.
		SprawlGame.pause(ms);
		close();
	  }
    }
    
    // Set the contents of the three information fields on the Splash Screen, UL = Upper Left etc.
    
    public void setMessages(String ul, String ur, String bc) {
      if (loading == null) {
        System.out.println("SPRAWL Error: SprawlSplashScreen setMessages - Splash Screen not fully initialized yet");
      } else {
        loading.setMessage(ul,ur,bc);
      }
    }
    
    // Set the contents of the three information fields on the Splash Screen, specify font
    
    public void setMessages(String ul, String ur, String bc, Font f) {
      if (loading == null) {
        System.out.println("SPRAWL Error: SprawlSplashScreen setMessages - Splash Screen not fully initialized yet");
      } else {
        loading.setMessages(ul,ur,bc,f);
      }
    }

    // Close splash screen
    
    public void close() {
       // Disposes both the loading screen and its window. loading is set in the constructor, so it
       // is never null here.
       loading.dispose();
  	   l_frame.dispose();
    }
    
    public void setVisible(boolean b) {
    	l_frame.setVisible(b);
    }

}
