/*
 * Holds one on-screen text message and paints it onto a Graphics2D. The text is split into lines
 * when it is set, either at backslash characters or by word-wrapping at spaces. On each call, draw
 * checks the optional start delay and display duration, then positions each line by the alignment.
 * It paints the chosen black outline or shadow copies first and the coloured text last. Static
 * defaults are read only when a message is constructed, so changing them later affects only
 * messages created afterwards.
 */
package se.welnera.sprawl;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.util.ArrayList;

public class SprawlMessage {
    /**
     * Alignment values, read by draw to place each line relative to msgX.
     */
    public static final int CENTER = 0;
    public static final int LEFT = 1;
    public static final int RIGHT = 2;
    /**
     * Text-effect values for msgArt; NONE shares the value 0 with CENTER, so the two sets must not
     * be mixed up.
     */
    public static final int NONE = 0;
    public static final int THINSHADOW = 1;
    public static final int THICKSHADOW = 2;
    public static final int OUTLINE = 3;
    public static final int OUTLINESHADOW = 4;

    static Font defaultFont = new Font("Sans", Font.BOLD, 14);
    static Color defaultColor = new Color(240, 240, 240);
    /**
     * Wrap width counted in characters, not pixels.
     */
    static int defaultLength = 1000;
    static int defaultSize = 14;
    static int defaultStyle = Font.BOLD;
    static int defaultAlign = CENTER;
    static int defaultArt = NONE;
    /**
     * Start of the timing window; draw measures the delay and duration from here, and setText and
     * setVisibleFor restart it.
     */
    long msgTime;

    boolean visible = true;
    boolean unBuilt = true;
    SprawlBackdrop bd;
    String msgText;
    Font msgFont = defaultFont;
    Color msgColor = defaultColor;
    int msgAlign = defaultAlign;
    int msgArt = defaultArt;
    int msgX, msgY;
    /**
     * Display time in milliseconds after the delay; -1 means the message never expires.
     */
    int msgDuration = -1;
    int msgDelay = 0;
    int msgLength = defaultLength;
    ArrayList<String> msgLines = new ArrayList<String>();
    float opacity = 1.0f;
    AlphaComposite ac;
    boolean viewPortCoords = false;
    boolean expired = false;

    /**
     * A length of -1 selects defaultLength, a duration of -1 means no expiry, and delay is the
     * wait in milliseconds before the first paint.
     */
    public SprawlMessage(String msg, int x, int y, Font font, Color color,
            int align, int art, int length, int duration, int delay) {
        msgText = msg;
        msgX = x;
        msgY = y;
        msgFont = font;
        msgColor = color;
        msgAlign = align;
        msgArt = art;
        if (length == -1)
            msgLength = defaultLength;
        else
            msgLength = length;
        msgDuration = duration;
        msgDelay = delay;
        msgTime = System.currentTimeMillis();
        ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
        buildMessage();
    }

    public SprawlMessage(String msg, int x, int y, Font font, Color color,
            int align, int art, int length) {
        this(msg, x, y, font, color, align, art, length, -1, 0);
    }

    public SprawlMessage(String msg, int x, int y, Font font, Color color,
            int align) {
        this(msg, x, y, font, color, align, NONE, -1, -1, 0);
    }

    public SprawlMessage(String msg, int x, int y, boolean vp) {
        this(msg, x, y, defaultFont, defaultColor, defaultAlign);
        // Set after the chained constructor finishes; when true, draw shifts the message by the
        // backdrop's top-left edge, so a backdrop must be set before drawing.
        viewPortCoords = vp;
    }

    public SprawlMessage(String msg, int x, int y) {
        this(msg, x, y, defaultFont, defaultColor, defaultAlign);
    }

    /**
     * Rebuilds msgLines from msgText; any backslash turns off word-wrapping entirely.
     */
    void buildMessage() {
        int oldi, i;
        msgLines.clear();

        oldi = 0;
        i = msgText.indexOf("\\");
        if (i == -1) {
            // No manual line breaks, use a textwrap based on space
            // No line is longer than msgLength unless there are no more space
            // chars.
            while (msgText.substring(oldi).length() > msgLength) {
                // Searches backward from the wrap limit, so a space at exactly oldi + msgLength
                // still gives a full-length line. For "aaa bbb ccc" with msgLength 5, the result
                // is "aaa", "bbb", then "ccc".
                i = msgText.lastIndexOf(" ", oldi + msgLength);
                if (i > oldi)
                    msgLines.add(msgText.substring(oldi, i));
                else {
                    System.out.println(
                            "ERROR - SprawlMessage: Unable to word-wrap - too few spaces in line "
                                    + msgText.substring(oldi));
                    // With no usable space, the rest of the text stays as one overlong final line.
                    break;
                }
                // Skips the space itself so the next line does not start with it.
                oldi = i + 1;
            }
            msgLines.add(msgText.substring(oldi));
        } else {
            // Message already has line breaks, use those instead
            while (i != -1) {
                // "Hi\there" gives "Hi" and "there"; a trailing backslash adds an empty last line.
                msgLines.add(msgText.substring(oldi, i));
                oldi = i + 1;
                i = msgText.indexOf("\\", oldi);
            }
            msgLines.add(msgText.substring(oldi));
        }
    }

    public void setColor(Color c) {
        msgColor = c;
    }

    public void setOpacity(float op) {
        opacity = op;
        // The composite is rebuilt here because draw applies ac, not the opacity field.
        ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
    }

    public float getOpacity() {
        return opacity;
    }

    public static synchronized void setDefaultLength(int length) {
        defaultLength = length;
    }

    public static synchronized void setDefaultFont(String name, int style,
            int size) {
        defaultFont = new Font(name, style, size);
    }

    public static synchronized void setDefaultFont(Font f) {
        defaultFont = f;
    }

    public static synchronized void setDefaultColor(Color color) {
        defaultColor = color;
    }

    public static synchronized void setDefaultSize(int s) {
        defaultSize = s;
    }

    public static void setDefaultColor(int st) {
        defaultStyle = st;
    }

    public static void setdefaultAlign(int a) {
        defaultAlign = a;
    }

    public synchronized void setBackdrop(SprawlBackdrop backdrop) {
        bd = backdrop;
    }

    public SprawlBackdrop getBackdrop() {
        return bd;
    }

    public synchronized void setText(String str) {
        msgTime = System.currentTimeMillis();
        msgText = str;
        buildMessage();
    }

    public String getText() {
        return msgText;
    }

    public synchronized void setAdjust(int align) {
        msgAlign = align;
    }

    public synchronized void setArt(int art) {
        msgArt = art;
    }

    public void setX(int x) {
        msgX = x;
    }

    public int getX() {
        return msgX;
    }

    public void setY(int y) {
        msgY = y;
    }

    public int getLines() {
        return msgLines.size();
    }

    public void setVisible(boolean b) {
        visible = b;
        // Cancels any timed display, so a message shown this way stays until hidden.
        msgDuration = -1;
    }

    public void setVisibleFor(int duration) {
        msgDuration = duration;
        msgTime = System.currentTimeMillis();
        expired = false;
        visible = true;
    }

    public boolean isVisible() {
        return visible;
    }

    synchronized void draw(SprawlPanel s, Graphics2D og) {
        // Elapsed time since msgTime; the delay is subtracted before it is compared with the
        // duration.
        long t = System.currentTimeMillis() - msgTime;
        if (t < msgDelay)
            return;
        t -= msgDelay;
        // Message expired
        if (t > msgDuration && msgDuration != -1) {
            // Clearing the text also restarts msgTime, and the duration of -1 stops this branch
            // from running again.
            setText("");
            expired = true;
            msgDuration = -1;
            return;
        }
        int osx = 0;
        int osy = 0;
        if (!isVisible())
            return;
        if (isViewPortCoords()) {
            osx = bd.getLeftEdgeX();
            osy = bd.getTopEdgeY();
        }
        // The composite and font are left set on og after drawing, so later painting on the same
        // graphics inherits them.
        og.setFont(msgFont);

        og.setComposite(ac);

        og.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        FontMetrics fm = og.getFontMetrics(msgFont);
        int adjX = 0;

        for (int i = 0; i < msgLines.size(); i++) {
            String str = msgLines.get(i);
            switch (msgAlign) {
            case CENTER:
                adjX = msgX - fm.stringWidth(str) / 2;
                break;
            case LEFT:
                adjX = msgX;
                break;
            case RIGHT:
                adjX = msgX - fm.stringWidth(str);
                break;
            }

            // Nine black copies offset by -1..1 in each direction form a one-pixel outline under
            // the text.
            if (msgArt == OUTLINE || msgArt == OUTLINESHADOW) {
                og.setColor(Color.black);
                for (int x = -1; x < 2; x++) {
                    for (int y = -1; y < 2; y++) {
                        og.drawString(str, adjX + x + osx, msgY + osy
                                + fm.getHeight() * i + y);
                    }
                }
            }

            // Shadows sit 2 pixels right and down; THINSHADOW also adds a copy at 1 pixel, filling
            // the gap.
            if (msgArt == THICKSHADOW || msgArt == OUTLINESHADOW
                    || msgArt == THINSHADOW) {
                og.setColor(Color.black);
                og.drawString(str, adjX + 2 + osx, msgY + osy
                        + fm.getHeight() * i + 2);
            }
            if (msgArt == THINSHADOW) {
                og.setColor(Color.black);
                og.drawString(str, adjX + 1 + osx, msgY + osy
                        + fm.getHeight() * i + 1);
            }

            og.setColor(msgColor);
            // Drawn last so the coloured text covers the effects. msgY is the baseline of the
            // first line, and each line is one font height lower.
            og.drawString(str, adjX + osx, msgY + osy + fm.getHeight() * i);
        }
        og.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Loads a TrueType file from the fonts directory under the working directory; any failure
     * falls back to a plain 24-point serif font.
     */
    public static Font getFont(String name, int style, float size) {
        Font font = null;
        String fName = "fonts" + File.separator + name;
        File tf = new File(fName);
        try {
            font = Font.createFont(Font.TRUETYPE_FONT, tf);
            font = font.deriveFont(style, size);
        } catch (Exception ex) {
            System.out.println("Exception " + ex);
            System.err.println(fName + " not loaded.  Using serif font.");
            font = new Font("serif", Font.PLAIN, 24);
        }
        return font;
    }

    boolean isViewPortCoords() {
        return viewPortCoords;
    }

    public boolean isExpired() {
        return expired;
    }

}
