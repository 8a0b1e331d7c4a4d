/*
 * Pairs a message with a text string.
 */
package se.welnera.sprawl;

public class SprawlMessageInfo {
    SprawlMessage msg;
    String text;

    public SprawlMessageInfo(SprawlMessage m, String t) {
        msg = m;
        text = t;
    }
}
