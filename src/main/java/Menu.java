/*
 * Provides the settings screens opened from the canvas: a list leads to forms for the three
 * strings, the font and the colours. commandAction routes each command by the screen that sent it.
 * Back returns to the list, or from the list to the animation. Ok reads the form, writes into the
 * same stores and record ids that Canv.readdata reads, then calls Main.main.startApp so that a new
 * canvas loads the values. Each form is built fresh on entry; the text and colour forms are first
 * filled from the stores.
 */
import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class Menu implements CommandListener {
    /**
     * Index chosen in the main list, in the order of menuop in start.
     */
    private int mgsi;
    /**
     * Single instances shared by every screen, so commandAction tells them apart by identity and
     * must also check which screen sent them.
     */
    Command ok = new Command("Ok", Command.OK, 1);
    Command back = new Command("Back", Command.BACK, 2);
    private RecordStore rs;
    private Form form, colform, fontform;
    private ChoiceGroup ffac, fsiz, fstyl;
    private List menu;
    /**
     * Working copies held as strings between reading or editing and writing; the font strings hold
     * Font constants as decimal text.
     */
    private String[] text = new String[3];
    private String br, bg, bb;
    private String t1r, t1g, t1b;
    private String t2r, t2g, t2b;
    private String t3r, t3g, t3b;
    private String fface, fstyle, fsize;
    private TextField txt1, txt2, txt3;
    private TextField brc, bgc, bbc;
    private TextField t1rc, t1gc, t1bc;
    private TextField t2rc, t2gc, t2bc;
    private TextField t3rc, t3gc, t3bc;
    /**
     * With IMPLICIT, picking an item reaches commandAction as List.SELECT_COMMAND; a new list is
     * built on each call.
     */
    public void start() {
        String[] menuop = {"Edit Text", "Edit Font", "Edit Colors", "Exit"};
        menu = new List("Bounce Text", Choice.IMPLICIT, menuop, null);
        menu.addCommand(back);
        menu.setCommandListener(this);
        Main.disp.setCurrent(menu);
    }
    /**
     * Mirrors the text load in Canv.readdata but never creates the store; if the store cannot be
     * opened, text keeps its earlier values, which start as null.
     */
    public void readtext() {
        try {
            rs = RecordStore.openRecordStore("text", false);
            try {
                text[0] = new String(rs.getRecord(1), "UTF-8");
                text[1] = new String(rs.getRecord(2), "UTF-8");
                text[2] = new String(rs.getRecord(3), "UTF-8");
            } catch (UnsupportedEncodingException uee) {text[0] = new String(rs.getRecord(1)); text[1] = new String(rs.getRecord(2)); text[2] = new String(rs.getRecord(3)); }
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {}
    }
    public void edittext() {
        readtext();
        form = new Form("Edit Text");
        txt1 = new TextField("Text1", text[0], 50, TextField.ANY);
        txt2 = new TextField("Text2", text[1], 50, TextField.ANY);
        txt3 = new TextField("Text3", text[2], 50, TextField.ANY);
        form.append(txt1);
        form.append(txt2);
        form.append(txt3);
        form.addCommand(ok);
        form.addCommand(back);
        form.setCommandListener(this);
        Main.disp.setCurrent(form);
    }
    /**
     * Overwrites records 1-3 in place, trying UTF-8 first as Canv.readdata does, so the canvas
     * decodes the same text. A RecordStoreException is dropped, and the canvas restarts with
     * whatever the store already held.
     */
    public void modtext() {
        text[0] = txt1.getString();
        text[1] = txt2.getString();
        text[2] = txt3.getString();
        try {
            rs = RecordStore.openRecordStore("text", false);
            try {
                rs.setRecord(1, text[0].getBytes("UTF-8"), 0, text[0].getBytes("UTF-8").length);
                rs.setRecord(2, text[1].getBytes("UTF-8"), 0, text[1].getBytes("UTF-8").length);
                rs.setRecord(3, text[2].getBytes("UTF-8"), 0, text[2].getBytes("UTF-8").length);
            } catch (UnsupportedEncodingException uee) {rs.setRecord(1, text[0].getBytes(), 0, text[0].getBytes().length); rs.setRecord(2, text[1].getBytes(), 0, text[1].getBytes().length); rs.setRecord(3, text[2].getBytes(), 0, text[2].getBytes().length);}
            rs.closeRecordStore();
        } catch (RecordStoreException rse)  {}
        // The restart comes after the write because the new canvas rereads the stores in its
        // constructor.
        Main.main.startApp();
    }
    public void editfont(){
        fontform = new Form("Edit Font");
        // Option order fixes the indexes mapped in modfont; Medium is listed first so that index 0
        // maps to SIZE_MEDIUM, the canvas default.
        String[] ffacop = {"System", "Monospace", "Proportional"};
        String[] fstylop = {"Plain", "Bold", "Italic", "Underlined"};
        String[] fsizop = {"Medium", "Small", "Large"};
        ffac = new ChoiceGroup("Font Face", Choice.EXCLUSIVE, ffacop, null);
        fstyl = new ChoiceGroup("Font Style", Choice.EXCLUSIVE, fstylop, null);
        fsiz = new ChoiceGroup("Font Size", Choice.EXCLUSIVE, fsizop, null);
        fontform.append(ffac);
        fontform.append(fstyl);
        fontform.append(fsiz);
        fontform.addCommand(ok);
        fontform.addCommand(back);
        fontform.setCommandListener(this);
        Main.disp.setCurrent(fontform);
    }
    public void modfont() {
        //Map selected indexes to Font constants
        int facegsi = ffac.getSelectedIndex();
        int stylegsi = fstyl.getSelectedIndex();
        int sizegsi = fsiz.getSelectedIndex();
        // Face 0, 32 and 64 are FACE_SYSTEM, FACE_MONOSPACE and FACE_PROPORTIONAL; style 0, 1, 2
        // and 4 are PLAIN, BOLD, ITALIC and UNDERLINED; size 0, 8 and 16 are MEDIUM, SMALL and
        // LARGE. For example, choosing Large gives index 2 and an fsize of "16", which Canv parses
        // and passes to Font.getFont.
        switch(facegsi) {case 0: fface = "0"; break; case 1: fface = "32"; break; case 2: fface = "64"; break;}
        switch(stylegsi) {case 0: fstyle = "0"; break; case 1: fstyle = "1"; break; case 2: fstyle = "2"; break; case 3: fstyle = "4"; break;}
        switch(sizegsi) {case 0: fsize = "0"; break; case 1: fsize = "8"; break; case 2: fsize = "16"; break;}
        //Writing.
        try {
            rs = RecordStore.openRecordStore("font", false);
            rs.setRecord(1, fface.getBytes(), 0, fface.getBytes().length);
            rs.setRecord(2, fstyle.getBytes(), 0, fstyle.getBytes().length);
            rs.setRecord(3, fsize.getBytes(), 0, fsize.getBytes().length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {}
        Main.main.startApp();
    }
    /**
     * Reads the twelve colour records as raw strings to prefill the form; on failure the fields
     * keep their earlier values.
     */
    public void readcolors(){
        //Read everything from disk...
        try {
            rs = RecordStore.openRecordStore("colors", false);
            br  = new String(rs.getRecord(1));
            bg  = new String(rs.getRecord(2));
            bb  = new String(rs.getRecord(3));
            t1r = new String(rs.getRecord(4));
            t1g = new String(rs.getRecord(5));
            t1b = new String(rs.getRecord(6));
            t2r = new String(rs.getRecord(7));
            t2g = new String(rs.getRecord(8));
            t2b = new String(rs.getRecord(9));
            t3r = new String(rs.getRecord(10));
            t3g = new String(rs.getRecord(11));
            t3b = new String(rs.getRecord(12));
            rs.closeRecordStore();
        } catch(RecordStoreException rse) {}
    }
    public void editcol() {
        readcolors();
        colform = new Form("Edit Colors");
        // NUMERIC fields three characters long accept values such as 999 or -99, which is why comp
        // clamps each value before it is saved.
        brc = new TextField("R", br, 3, TextField.NUMERIC);
        bgc = new TextField("G", bg, 3, TextField.NUMERIC);
        bbc = new TextField("B", bb, 3, TextField.NUMERIC);
        t1rc = new TextField("R", t1r, 3, TextField.NUMERIC);
        t1gc = new TextField("G", t1g, 3, TextField.NUMERIC);
        t1bc = new TextField("B", t1b, 3, TextField.NUMERIC);
        t2rc = new TextField("R", t2r, 3, TextField.NUMERIC);
        t2gc = new TextField("G", t2g, 3, TextField.NUMERIC);
        t2bc = new TextField("B", t2b, 3, TextField.NUMERIC);
        t3rc = new TextField("R", t3r, 3, TextField.NUMERIC);
        t3gc = new TextField("G", t3g, 3, TextField.NUMERIC);
        t3bc = new TextField("B", t3b, 3, TextField.NUMERIC);
        colform.append("Background Color");
        colform.append(brc);
        colform.append(bgc);
        colform.append(bbc);
        colform.append("Text1 Color");
        colform.append(t1rc);
        colform.append(t1gc);
        colform.append(t1bc);
        colform.append("Text2 Color");
        colform.append(t2rc);
        colform.append(t2gc);
        colform.append(t2bc);
        colform.append("Text3 Color");
        colform.append(t3rc);
        colform.append(t3gc);
        colform.append(t3bc);
        colform.addCommand(ok);
        colform.addCommand(back);
        colform.setCommandListener(this);
        Main.disp.setCurrent(colform);
    }
    /**
     * Record ids 1-12 follow the order Canv.readdata parses: background, then text1, text2 and
     * text3, each as red, green and blue.
     */
    public void modcolors(){
        //Empty fields become 0, others are kept within 0-255...
        br  = brc.getString();
        br  = comp(br);
        bg  = bgc.getString();
        bg  = comp(bg);
        bb  = bbc.getString();
        bb  = comp(bb);
        t1r = t1rc.getString();
        t1r = comp(t1r);
        t1g = t1gc.getString();
        t1g = comp(t1g);
        t1b = t1bc.getString();
        t1b = comp(t1b);
        t2r = t2rc.getString();
        t2r = comp(t2r);
        t2g = t2gc.getString();
        t2g = comp(t2g);
        t2b = t2bc.getString();
        t2b = comp(t2b);
        t3r = t3rc.getString();
        t3r = comp(t3r);
        t3g = t3gc.getString();
        t3g = comp(t3g);
        t3b = t3bc.getString();
        t3b = comp(t3b);
        //Write everithing.
        try {
            rs = RecordStore.openRecordStore("colors", false);
            rs.setRecord(1,  br.getBytes(), 0, br.getBytes().length);
            rs.setRecord(2,  bg.getBytes(), 0, bg.getBytes().length);
            rs.setRecord(3,  bb.getBytes(), 0, bb.getBytes().length);
            rs.setRecord(4, t1r.getBytes(), 0, t1r.getBytes().length);
            rs.setRecord(5, t1g.getBytes(), 0, t1g.getBytes().length);
            rs.setRecord(6, t1b.getBytes(), 0, t1b.getBytes().length);
            rs.setRecord(7, t2r.getBytes(), 0, t2r.getBytes().length);
            rs.setRecord(8, t2g.getBytes(), 0, t2g.getBytes().length);
            rs.setRecord(9, t2b.getBytes(), 0, t2b.getBytes().length);
            rs.setRecord(10, t3r.getBytes(), 0, t3r.getBytes().length);
            rs.setRecord(11, t3g.getBytes(), 0, t3g.getBytes().length);
            rs.setRecord(12, t3b.getBytes(), 0, t3b.getBytes().length);
            rs.closeRecordStore();
        } catch (RecordStoreException rse) {}
        Main.main.startApp();
    }
    /**
     * Graphics.setColor takes 0-255, so a component outside that range is clamped to it. An empty
     * field, or a lone minus sign, becomes 0.
     */
    private String comp(String s) {
        if (s.equals("") || s.equals("-")) return "0";
        // For example, "300" becomes min(255, 300) = 255, and "-7" becomes max(0, -7) = 0.
        return Integer.toString(Math.max(0, Math.min(255, Integer.parseInt(s))));
    }
    /**
     * The branches need both the command and the screen to match, and since the screens are
     * distinct objects, one event triggers at most one branch. Back on the list restarts the
     * canvas instead of returning to the old one.
     */
    public void commandAction(Command c, Displayable d) {
        //BACK main
        if (c == back && d == menu) Main.main.startApp();
        if (c == List.SELECT_COMMAND && d == menu) {
            mgsi = menu.getSelectedIndex();
            if (mgsi == 0) edittext();
            if (mgsi == 1) editfont();
            if (mgsi == 2) editcol();
            // Exit goes through destroyApp, which also stops the animation thread by clearing
            // Canv.current.
            if (mgsi == 3) Main.main.destroyApp(true);
        }
        //Back Text
        if (c == back && d == form) start();
        //OK Text
        if (c == ok && d == form) modtext();
        //Back Color
        if (c == back && d == colform) start();
        //Ok Color
        if (c == ok && d == colform) modcolors();
        //Back Font
        if (c == back && d == fontform) start();
        //OK Font
        if (c == ok && d == fontform) modfont();
    }
}
