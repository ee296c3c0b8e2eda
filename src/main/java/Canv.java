/*
 * Runs a full-screen animation of three strings that bounce independently around the screen, each
 * in its own colour, over a background colour and in one shared font. The constructor loads the
 * strings, colours and font settings from three record stores, then picks random start positions
 * and starts a thread on itself. That thread moves every string one pixel per axis on each pass,
 * sleeps, and asks for a repaint; paint draws from the same fields. The thread keeps going only
 * while this instance is the one held in the static current field.
 */
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Canv extends Canvas implements Runnable {
    private RecordStore rs;
    //colors and fonts
    private int br = 0, bg = 0, bb = 0;
    /**
     * Text colours for text[0], text[1] and text[2] in that order; with the black background
     * defaults, a first run shows white text on black.
     */
    private int t1r = 255, t1g = 255, t1b = 255;
    private int t2r = 255, t2g = 255, t2b = 255;
    private int t3r = 255, t3g = 255, t3b = 255;
    /**
     * These are Font.getFont arguments. The defaults are also written to a new "font" store.
     */
    private int fface = Font.FACE_SYSTEM, fstyle = Font.STYLE_PLAIN, fsize = Font.SIZE_MEDIUM;
    private Font font;
    //indexes - text1 - text[0], text2 - text[1]...
    private int i;
    /**
     * Per-string position and step, indexed like text; dirx and diry only ever hold +1 or -1. The
     * loop index i is a field shared with the run thread, but the constructor's loop ends before
     * that thread starts.
     */
    private int[] x = new int[3];
    private int[] y = new int[3];
    private int[] dirx = new int[3];
    private int[] diry = new int[3];
    private String[] text = new String[3];
    private Random rnd = new Random();
    /**
     * The newest canvas. Each restart builds a new one, so the run loop of the one it replaced
     * ends; Main clears it when the MIDlet is destroyed.
     */
    static volatile Canv current;
    public Canv() {
        text[0] = "text1";
        text[1] = "text2";
        text[2] = "text3";
        //Calling function of reading data
        readdata();
        //font
        font  = Font.getFont(fface, fstyle, fsize);
        //start cords
        for(i = 0; i<3; i++) {
            dirx[i] = 1;
            diry[i] = 1;
            // Taking the value modulo the room left after the string's size keeps the string fully
            // on screen; for example, a width of 240 and a 40-pixel string give an x from 0 to
            // 199.
            x[i] = Math.abs(rnd.nextInt()) % (getWidth() - font.stringWidth(text[i]));
            y[i] = Math.abs(rnd.nextInt()) % (getHeight() - font.getHeight());
        }
        setFullScreenMode(true);
        // current must be set before start, because if the thread ran first, its first check could
        // still find the old canvas and end at once.
        current = this;
        new Thread(this).start();
    }
    /**
     * Loads the text, colors and font stores in turn. When a store cannot be opened or read, it is
     * created and the current field defaults are written to it in read order; failures during that
     * step are ignored, so the defaults stay in the fields.
     */
    public void readdata() {
        //Try to read from disk - if correct reading - done - else add new records
        try {
            rs = RecordStore.openRecordStore("text", false);
            try {
                // UTF-8 first, then the default encoding: the order that Menu writes in, so the
                // bytes read back as the same text.
                text[0] = new String(rs.getRecord(1), "UTF-8");
                text[1] = new String(rs.getRecord(2), "UTF-8");
                text[2] = new String(rs.getRecord(3), "UTF-8");
            } catch (UnsupportedEncodingException uee) {text[0] = new String(rs.getRecord(1)); text[1] = new String(rs.getRecord(2)); text[2] = new String(rs.getRecord(3)); }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
              try {
                  // Records added to a new store get ids 1, 2 and 3 in order, and getRecord here
                  // and setRecord in Menu rely on those ids.
                  rs = RecordStore.openRecordStore("text", true);
                  try {
                      rs.addRecord(text[0].getBytes("UTF-8"), 0, text[0].getBytes("UTF-8").length);
                      rs.addRecord(text[1].getBytes("UTF-8"), 0, text[1].getBytes("UTF-8").length);
                      rs.addRecord(text[2].getBytes("UTF-8"), 0, text[2].getBytes("UTF-8").length);
                  } catch (UnsupportedEncodingException uee) {rs.addRecord(text[0].getBytes(), 0, text[0].getBytes().length); rs.addRecord(text[1].getBytes(), 0, text[1].getBytes().length); rs.addRecord(text[2].getBytes(), 0, text[2].getBytes().length); }
                  rs.closeRecordStore();
            //If Something is wrong with this magic stuff...
              } catch (RecordStoreException rse1) { }
        }
        try {
            rs = RecordStore.openRecordStore("colors", false);
            // Colour records hold decimal text: ids 1-3 are the background red, green and blue,
            // 4-6 are text1, 7-9 are text2 and 10-12 are text3.
            br = Integer.parseInt(new String(rs.getRecord(1)));
            bg = Integer.parseInt(new String(rs.getRecord(2)));
            bb = Integer.parseInt(new String(rs.getRecord(3)));
            t1r = Integer.parseInt(new String(rs.getRecord(4)));
            t1g = Integer.parseInt(new String(rs.getRecord(5)));
            t1b = Integer.parseInt(new String(rs.getRecord(6)));
            t2r = Integer.parseInt(new String(rs.getRecord(7)));
            t2g = Integer.parseInt(new String(rs.getRecord(8)));
            t2b = Integer.parseInt(new String(rs.getRecord(9)));
            t3r = Integer.parseInt(new String(rs.getRecord(10)));
            t3g = Integer.parseInt(new String(rs.getRecord(11)));
            t3b = Integer.parseInt(new String(rs.getRecord(12)));
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
              try {
                  rs = RecordStore.openRecordStore("colors", true);
                  rs.addRecord(Integer.toString(br).getBytes(), 0, Integer.toString(br).getBytes().length);
                  rs.addRecord(Integer.toString(bg).getBytes(), 0, Integer.toString(bg).getBytes().length);
                  rs.addRecord(Integer.toString(bb).getBytes(), 0, Integer.toString(bb).getBytes().length);
                  rs.addRecord(Integer.toString(t1r).getBytes(), 0, Integer.toString(t1r).getBytes().length);
                  rs.addRecord(Integer.toString(t1g).getBytes(), 0, Integer.toString(t1g).getBytes().length);
                  rs.addRecord(Integer.toString(t1b).getBytes(), 0, Integer.toString(t1b).getBytes().length);
                  rs.addRecord(Integer.toString(t2r).getBytes(), 0, Integer.toString(t2r).getBytes().length);
                  rs.addRecord(Integer.toString(t2g).getBytes(), 0, Integer.toString(t2g).getBytes().length);
                  rs.addRecord(Integer.toString(t2b).getBytes(), 0, Integer.toString(t2b).getBytes().length);
                  rs.addRecord(Integer.toString(t3r).getBytes(), 0, Integer.toString(t3r).getBytes().length);
                  rs.addRecord(Integer.toString(t3g).getBytes(), 0, Integer.toString(t3g).getBytes().length);
                  rs.addRecord(Integer.toString(t3b).getBytes(), 0, Integer.toString(t3b).getBytes().length);
                  rs.closeRecordStore();
              } catch (RecordStoreException rse1) { }
        }
        try {
            //font
            rs = RecordStore.openRecordStore("font", false);
            // These are decimal strings of Font constants, for example "32" for FACE_MONOSPACE, as
            // written by Menu.modfont.
            fface = Integer.parseInt(new String(rs.getRecord(1)));
            fstyle = Integer.parseInt(new String(rs.getRecord(2)));
            fsize = Integer.parseInt(new String(rs.getRecord(3)));
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {
              try {
                  rs = RecordStore.openRecordStore("font", true);
                  rs.addRecord(Integer.toString(fface).getBytes(), 0, Integer.toString(fface).getBytes().length);
                  rs.addRecord(Integer.toString(fstyle).getBytes(), 0, Integer.toString(fstyle).getBytes().length);
                  rs.addRecord(Integer.toString(fsize).getBytes(), 0, Integer.toString(fsize).getBytes().length);
                  rs.closeRecordStore();
              } catch (RecordStoreException rse1) { }
        }
    }
    /**
     * The background fill clears the previous frame, and text[2] is drawn last, so it lies on top
     * wherever the strings overlap.
     */
    public void paint(Graphics g) {
        //Set font
        g.setFont(font);
        //background
        g.setColor(br, bg, bb);
        g.fillRect(0, 0, getWidth(), getHeight());
        //first
        g.setColor(t1r, t1g, t1b);
        g.drawString(text[0], x[0], y[0], Graphics.TOP | Graphics.LEFT);
        //second
        g.setColor(t2r, t2g, t2b);
        g.drawString(text[1], x[1], y[1], Graphics.TOP | Graphics.LEFT);
        //third
        g.setColor(t3r, t3g, t3b);
        g.drawString(text[2], x[2], y[2], Graphics.TOP | Graphics.LEFT);
    }
    /**
     * A direction flips only when a coordinate exactly equals 0 or its far limit, which is the
     * screen size minus the string size. For example, with a height of 320 and a font height of
     * 20, y rising to 300 sets diry to -1, so the next y is 299.
     */
    public void run() {
        while(current == this) {
            for(i = 0 ; i < 3; i++){
                if (x[i] == 0) dirx[i] = 1;
                if (x[i] == getWidth() - font.stringWidth(text[i])) dirx[i] = -1;
                if (y[i] == 0) diry[i] = 1;
                if (y[i] == getHeight() - font.getHeight()) diry[i] = -1;
                y[i] = y[i] + diry[i];
                x[i] = x[i] + dirx[i];
            }
            try {
                // The 10 ms sleep paces the animation; an interruption is ignored and the loop
                // goes on.
                Thread.sleep(10);
            } catch(Exception e) {}
            repaint();
        }
    }
    /**
     * Saving in Menu, or pressing Back on its list, calls Main.startApp, which builds a new canvas
     * and so ends this one's thread.
     */
    public void keyPressed(int keyCode) {
        //if 1 button is pressed
        if (keyCode == KEY_NUM1) {
            Menu mi = new Menu();
            mi.start();
        }
    }
}
