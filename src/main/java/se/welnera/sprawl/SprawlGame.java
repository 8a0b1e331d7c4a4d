package se.welnera.sprawl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowAdapter;
import java.util.Random;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * All state is static, so a JVM holds one game at a time; constructing a second SprawlGame
 * replaces the frame, panel and settings of the first. Static methods that use panel or game_frame
 * need a constructor to have returned first.
 */
public class SprawlGame {

    public static boolean debug = true;
    public final static String version="1.81";
    
    public static  GraphicsEnvironment ge;
    public static GraphicsDevice gd;
    public static GraphicsConfiguration gc;
    static SprawlQ q = new SprawlQ();
    static SprawlSuspend halt = new SprawlSuspend();
    static boolean haltIt = false;
    static boolean unregistered = false;
    static int appType;
    static String windowname;
    static String iconname;

    static SprawlPanel panel;
    static JPanel bh_pnl, bv_pnl;
    static JFrame game_frame;
    static Random rand;
    static Dimension gameSize;
    static Dimension scsz;
    static Image frameicon;

    static boolean suppressWarnings = false;

    public static final int WINDOW=0;
    public static final int WINDOWCENTERED=1;
    public static final int WINDOWMAXIMIZED=2;
    public static final int FULLSCREENUNSCALED=3;
    static Toolkit toolkit = Toolkit.getDefaultToolkit();
 /** SprawlGame constructor. width and height specify the visible area of the game
     *  in dots. The game area is centered in the window and a black border is put around it.
     * The window is created on the Swing event thread and the screen is started once it is visible.
     * It doesn't check on size of inserted params or unlimited size of the window.
     */
    public SprawlGame(int width, int height, int type, String window, String icon) {
        windowname = window;
        iconname = icon;
        appType = type;
        ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        gd = ge.getDefaultScreenDevice();
        gc = gd.getDefaultConfiguration();
        // An unregistered game ignores the title and icon passed in.
        if(unregistered) {
            new SprawlSplashScreen();
            windowname = "Unregistered Sprawl Game";
            iconname = "sprawlicon.gif";  //no custom icon in unregistered game
        }
        gameSize=new Dimension(width, height);
        rand = new Random();

        scsz = getScreenSize();
        // The icon path is relative to the working directory.
        frameicon = toolkit.getImage("images/"+iconname);
        Runnable doGameFrame = new Runnable() {
            public void run() {
                //Create panel
                panel = new SprawlPanel(gameSize);
                // The panel draws itself through startScreen, so repaint requests from the OS are
                // ignored.
                panel.setIgnoreRepaint(true);
                //Create panels to fill frame
                bh_pnl = new JPanel();
                bh_pnl.setLayout(new BoxLayout(bh_pnl, BoxLayout.X_AXIS));
                bh_pnl.setBackground(Color.BLACK); //Temp
                bv_pnl = new JPanel();
                bv_pnl.setLayout(new BoxLayout(bv_pnl, BoxLayout.Y_AXIS));
                bv_pnl.setBackground(Color.BLACK); //Temp
                // Glue on both sides in both directions centres the panel, and the extra space
                // shows the background colour as a border.
                bh_pnl.add(Box.createHorizontalGlue());
                bh_pnl.add(panel);
                bh_pnl.add(Box.createHorizontalGlue());
                bv_pnl.add(Box.createVerticalGlue());
                bv_pnl.add(bh_pnl);
                bv_pnl.add(Box.createVerticalGlue());
                //Create frame
                game_frame = new JFrame(windowname);
                game_frame.setBackground(Color.BLACK); //Temp
                game_frame.setIconImage(frameicon);
                game_frame.getContentPane().add(bv_pnl);
                // Closing the window does nothing until a WindowAdapter is registered through
                // registerWindowAdapter, for example one that calls stopApp.
                game_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE); //unless user adds window listener to handle this, it will do nothing
                // This must come before pack, which makes the frame displayable; Swing rejects
                // setUndecorated on a displayable frame.
                if(appType == FULLSCREENUNSCALED)
                    game_frame.setUndecorated(true);
                game_frame.pack();
                // This comes after pack so that the full screen size replaces the packed size.
                if(appType == FULLSCREENUNSCALED)
                    game_frame.setSize(new Dimension(scsz.width, scsz.height));
                // This uses the packed size, so it must come after pack. For example, a 1920x1080
                // screen and an 800x600 frame give a location of (560, 240).
                if(appType == WINDOWCENTERED)
                    game_frame.setLocation((scsz.width/2) - (game_frame.getWidth()/2), (scsz.height/2) - (game_frame.getHeight()/2));
                else
                    game_frame.setLocation(0,0);
                if(appType == WINDOWMAXIMIZED)
                    game_frame.setExtendedState( Frame.MAXIMIZED_BOTH ); // do after frame is created
                game_frame.setVisible(true);
                // The screen is started only after the frame is visible.
                panel.startScreen();
            }
        };
        // Blocks the caller until the frame is visible and the screen has started. Swing throws an
        // Error if this is called on the event dispatch thread, so the constructor must be called
        // from another thread. Any failure is rethrown as a RuntimeException.
        try { SwingUtilities.invokeAndWait(doGameFrame); }
        catch (Exception e) { System.out.println("Creation of SprawlGame Swing window failed!"); throw new RuntimeException(e); }
    }

    /** Alternative constructor with ordinary Sprawl icon
     */
    public SprawlGame(int width, int height, int apptype) {
        this(width, height, apptype, "Sprawl", "sprawlicon.gif");
    }

    /** Alternative constructor with customized title name, but ordinary Sprawl icon
     */
    public SprawlGame(int width, int height, int apptype, String window) {
        this(width, height, apptype, window, "sprawlicon.gif");
    }


/*--------------------------------- Debugging ---------------------------------*/

    public static void printWarning(String from, String msg) {
        if(! isSuppressWarnings() )
            System.out.println("SPRAWL Warning - " + from + ": "+ msg);
    }

    /**
     * Errors are also silenced by setSuppressWarnings(true).
     */
    public static void printError(String from, String msg) {
        if(! isSuppressWarnings() )
            System.out.println("SPRAWL ERROR - " + from + ": "+ msg);
    }
/*----------------------------------------------------------------------------*/

    public static void stopApp() {
        if( ! isSuppressWarnings() )
            System.out.println("SPRAWL IS STOPPING...");
        // The screen is stopped and given 200 ms before its backdrops are disposed.
        panel.stopScreen();

        try { Thread.sleep(200); } catch(InterruptedException e) {
            debug("stopApp termination pause interrupted"); }
        panel.disposeBackdrops();
        Runnable doDispose = new Runnable() {
            public void run() {
                game_frame.dispose();
            }
        };
        // invokeAndWait may not be called on the event dispatch thread, so on that thread dispose
        // runs directly.
        if (SwingUtilities.isEventDispatchThread()) doDispose.run();   // called from a window listener
        else try { SwingUtilities.invokeAndWait(doDispose); }
        catch (Exception e) { System.out.println("Creation of SprawlGame Swing window failed!"); }
        // The JVM exits even if disposing the frame failed.
        System.exit(0);
    }

/*-------------------------------- Listeners ---------------------------------*/
   public static synchronized void registerWindowAdapter(WindowAdapter listener) {
        game_frame.addWindowListener(listener);
    }
   public static synchronized void registerMouseMotionListener(MouseMotionListener listener) {
        panel.registerMouseMotionListener(listener);
    }
   public static synchronized void registerMouseListener(MouseListener listener) {
        panel.registerMouseListener(listener);
    }
   public static synchronized void registerMouseWheelListener(MouseWheelListener listener) {
        panel.registerMouseWheelListener(listener);
    }
   public static synchronized void registerKeyListener(KeyListener listener) {
        panel.registerKeyListener(listener);
    }
  public static synchronized void deleteMouseMotionListener(MouseMotionListener listener) {
        panel.deleteMouseMotionListener(listener);
    }
    public static synchronized void deleteMouseListener(MouseListener listener) {
        panel.deleteMouseListener(listener);
    }

    public static synchronized void deleteKeyListener(KeyListener listener) {
        panel.deleteKeyListener(listener);
    }

    static void debug(String s) {
        if(debug)
            System.out.println("Sprawl debug: "+s);
    }

    /*--------------------------- SPRAWL CLASS METHODS (STATIC) -----------------------*/

    /** setBorderColor sets the color of the border displayed around the game field.
     * The default color is black.
     */
    public static void setBorderColor(Color col) {
        bh_pnl.setBackground(col);
        bv_pnl.setBackground(col);
    }
    public static void setTestColor(Color col) {
        game_frame.setBackground(col);
    }
    /** addBackdrop creates a SprawlBackdrop from the given file and adds it to the list of backdrops
     * that can be shown in the game area. The created backdrop is returned.
     */
    public static SprawlBackdrop addBackdrop(String filename, boolean visible, int w, int h) {
         SprawlBackdrop bd = new SprawlBackdrop(filename, visible, w, h);
          panel.addBackdropToBackdropList(bd);
          return bd;
    }
    public static SprawlBackdrop addBackdrop(String filename, boolean visible, int w, int h, int x, int y) {
          SprawlBackdrop bd = new SprawlBackdrop(filename, visible, w, h, x, y);
          panel.addBackdropToBackdropList(bd);
          return bd;
    }

    public static SprawlBackdrop addBackdrop(String filename, boolean visible, int w, int h, int x, int y, int lex, int tey) {
          SprawlBackdrop bd = new SprawlBackdrop(filename, visible, w, h, x, y, lex, tey);
          panel.addBackdropToBackdropList(bd);
          return bd;
    }
    /** setYieldTime sets the time in milliseconds that every frame pauses, or yields the
     * CPU to other processes.
     */
    public static void setYieldTime(int t) {
       panel.setYieldTime(t);
    }

    /** waitFrame pauses the game until the next frame is ready to be drawn. Useful for
     * single-stepping animations.
     */
    public static void waitFrame() {
        // This waits until the frame counter has advanced by two, so at least one whole frame
        // passes after the call. For example, f = 10 returns once getFr() reaches 12. It never
        // returns if the counter stops advancing.
        int f = panel.getFr();
        while(f > panel.getFr() - 2) pause(1);   //hopefully this will sync then
    }

    /**
     * setTestCounterVisible specifies whether a test counter is visible in the display at the given position.
     */
    public static void setTestCounterVisible(boolean b, int x, int y) {
        panel.seeTestCounter(b, x, y);
    }

    /** setFrameRate trys to set the frame rate (number of frames per second)
     * at which the Sprawl animation runs to the specified integer.
     */

    public static void setFrameRate(int frames) {
        panel.setFrameRate(frames);
    }

    /** setMaximized sets and resets the maximized state of the game window
     */

    public static void setMaximized(boolean state) {
        // Frame.NORMAL restores the size the window had before it was maximized.
        if(state)
            game_frame.setExtendedState( Frame.MAXIMIZED_BOTH ); // do after frame is created
        else
            game_frame.setExtendedState( Frame.NORMAL );
    }

    /**
     * The constructor reads this once to centre the window or size it to the full screen.
     */
    public static Dimension getScreenSize() {
        return toolkit.getScreenSize();
    }

    /** getWindow returns a reference to the underlying JFrame of the SprawlGame.<br>
     * This method can be used to add more listeners for events from the game window, or to add more
     * elements to the game window. However the particular panel, JPanel bh_pnl and JPanel bv_pnl
     * are used by SprawlGame to create a border around the main game area, so if you add items to the window
     * you should probably leave these unmolested if you want your game to work properly.
     */
    public static JFrame getWindow() {
        return game_frame;
    }

    public static void setLightsOn(boolean b) {
        panel.setLightsOn(b);
    }

    /** Suspends all animation until resumeAnimation() is called.
     */
    public static synchronized void suspendAnimation() {
        // This only sets the flag. Animation freezes when the flag is checked, not inside this
        // call.
        haltIt = true;
    }

    /** Resumes frozen animation from suspendAnimation. Immediate.
     */
    public static synchronized void resumeAnimation() {
        // The flag is cleared before proceed, so anything released by proceed sees haltIt as
        // false.
        haltIt = false;
        halt.proceed();
    }

    /** pause sleeps the calling thread for ms milliseconds.
     * Useful to hold a screen in a particular frame.
     */
    public static void pause(int ms) {
        try { Thread.sleep(ms); }
        catch(InterruptedException e) { debug("SprawlGame pause() interrupted"); }
    }

    public static void beep() {
        Toolkit.getDefaultToolkit().beep();
    }

    public static String getVersion() {
        return version;
    }


    public static boolean isSuppressWarnings() {
        return suppressWarnings;
    }

    public static void setSuppressWarnings(boolean aSuppressWarnings) {
        SprawlGame.suppressWarnings = aSuppressWarnings;
    }

    public static void setDebug(boolean b) {
        debug = b;
    }

    static void registerFont(Font f) {
        ge.registerFont(f);
    }
}
