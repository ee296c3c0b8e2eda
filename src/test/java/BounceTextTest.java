/*
 * Runs the MIDlet in MicroEmulator's headless launcher and checks it through six ordered steps
 * that share one session. Each step opens the settings menu with key 1, picks an entry, fills the
 * form and sends Ok or Back. It then checks what the record stores "text", "colors" and "font"
 * hold and what the canvas paints. Every screen change goes through waitFor, which polls with
 * waitUntil, so each check runs only after the emulator's asynchronous switch. Later steps rely on
 * the values earlier steps stored, so they cannot run alone.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs the real MIDlet in MicroEmulator's windowless launcher, with its record stores in memory,
 * and drives it through keys, commands and screen calls as a user would. Only one MIDlet runs in a
 * JVM, so the tests run in order as steps of one session, and Exit comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BounceTextTest {
    @BeforeClass
    public static void startMIDlet() throws Exception {
        // Loads Main with the system class loader, so the Main and Canv classes this test reads
        // statically are the ones the emulator runs.
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        // Passing null as the old screen accepts any canvas, so this returns as soon as the first
        // canvas is shown.
        waitFor(Canv.class, null);
    }

    @Test
    public void step1StartShowsCanvasAndWritesDefaults() throws Exception {
        assertTrue(display().isFullScreenMode());
        // A first start writes these defaults: three texts, twelve colour values and three font
        // values.
        assertArrayEquals(new String[] {"text1", "text2", "text3"}, records("text"));
        assertArrayEquals(new String[] {"0", "0", "0", "255", "255", "255", "255", "255", "255",
            "255", "255", "255"}, records("colors"));
        assertArrayEquals(new String[] {"0", "0", "0"}, records("font"));
        // The first three colour records (0, 0, 0) give the background, so it is black.
        assertBackground(0x000000);
    }

    @Test
    public void step2SettingsMenuListsEditsAndBackShowsNewCanvas() throws Exception {
        // Holding the old canvas makes waitFor below require a different Canv instance, so Back
        // must build a new canvas.
        Displayable canvas = Main.disp.getCurrent();
        List menu = openMenu();
        assertEquals("Bounce Text", menu.getTitle());
        String[] items = new String[menu.size()];
        for (int k = 0; k < items.length; k++) items[k] = menu.getString(k);
        assertArrayEquals(new String[] {"Edit Text", "Edit Font", "Edit Colors", "Exit"}, items);
        command("Back");
        waitFor(Canv.class, canvas);
        // Exactly one thread in Canv.run means the old canvas's bounce loop ended when the new one
        // started.
        waitUntil(() -> bouncing() == 1);
        assertEquals("bounce threads", 1, bouncing());
    }

    @Test
    public void step3EditTextStoresUtf8AndBackStoresNothing() throws Exception {
        Form form = choose(0);
        assertEquals("text1", ((TextField) form.get(0)).getString());
        assertEquals("text3", ((TextField) form.get(2)).getString());
        ((TextField) form.get(0)).setString("Grüße");
        ((TextField) form.get(1)).setString("two");
        // Ok writes all three fields in order, and "Grüße" checks that the text round-trips as
        // UTF-8 through records().
        command("Ok");
        waitFor(Canv.class, form);
        assertArrayEquals(new String[] {"Grüße", "two", "text3"}, records("text"));

        form = choose(0);
        assertEquals("Grüße", ((TextField) form.get(0)).getString());
        ((TextField) form.get(2)).setString("discarded");
        // Back from a form returns to the menu list and stores nothing, so "discarded" never
        // reaches the store.
        command("Back");
        waitFor(List.class, form);
        assertArrayEquals(new String[] {"Grüße", "two", "text3"}, records("text"));
        // A second Back leaves the list for a fresh canvas.
        command("Back");
        waitFor(Canv.class, null);
    }

    @Test
    public void step4EditFontStoresFontConstants() throws Exception {
        Form form = choose(1);
        ((ChoiceGroup) form.get(0)).setSelectedIndex(1, true);
        ((ChoiceGroup) form.get(1)).setSelectedIndex(3, true);
        ((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
        command("Ok");
        waitFor(Canv.class, form);
        // These are MIDP's Font.FACE_MONOSPACE, STYLE_UNDERLINED and SIZE_LARGE values, stored as
        // decimal text.
        assertArrayEquals(new String[] {"32", "4", "16"}, records("font"));
    }

    @Test
    public void step5EditColorsStoresInReadOrderAndRepaints() throws Exception {
        Form form = choose(2);
        TextField[] fields = new TextField[12];
        String[] shown = new String[12];
        // The form can hold items other than text fields, so only TextFields are collected, in
        // order, and exactly twelve are expected.
        for (int k = 0, f = 0; k < form.size(); k++) {
            if (form.get(k) instanceof TextField) fields[f++] = (TextField) form.get(k);
        }
        for (int k = 0; k < 12; k++) shown[k] = fields[k].getString();
        assertArrayEquals(records("colors"), shown);
        // These inputs cover the edge cases: 999 is stored as 255, while the empty string, "-7"
        // and "-" are each stored as 0.
        String[] typed = {"10", "999", "", "-7", "-", "3", "4", "5", "6", "7", "8", "9"};
        for (int k = 0; k < 12; k++) fields[k].setString(typed[k]);
        command("Ok");
        waitFor(Canv.class, form);
        assertArrayEquals(new String[] {"10", "255", "0", "0", "0", "3", "4", "5", "6", "7", "8",
            "9"}, records("colors"));
        // The first three stored values 10, 255 and 0 give 0x0A, 0xFF and 0x00, so the background
        // becomes 0x0AFF00.
        assertBackground(0x0AFF00);
    }

    @Test
    public void step6ExitEndsTheMIDlet() throws Exception {
        // Exit shows no form, so choose returns null here.
        choose(3);
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != Main.main);
        assertNotSame(Main.main, MIDletBridge.getCurrentMIDlet());
        // Exit must also stop every bounce thread.
        waitUntil(() -> bouncing() == 0);
        assertEquals("bounce threads", 0, bouncing());
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(Main.main).getDisplayAccess();
    }

    private static Displayable current() {
        // Main.disp is null until the MIDlet sets it, so polling during startup sees no screen
        // instead of failing.
        return Main.disp == null ? null : Main.disp.getCurrent();
    }

    /** Polls for up to five seconds, since the emulator changes screens asynchronously. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // Rechecks every 20 ms and returns quietly on timeout, so the caller's own assertion
        // reports the failure.
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
    }

    /** Waits until the current screen is a new one of the given type. */
    private static Displayable waitFor(Class type, Displayable old) throws InterruptedException {
        waitUntil(() -> type.isInstance(current()) && current() != old);
        Displayable d = current();
        assertTrue("expected a new " + type.getName() + ", shown: " + d, type.isInstance(d) && d != old);
        return d;
    }

    private static List openMenu() throws InterruptedException {
        // Key 1 on the canvas opens the settings menu, and any list is accepted.
        display().keyPressed(Canvas.KEY_NUM1);
        return (List) waitFor(List.class, null);
    }

    /** Opens the settings menu and selects the entry at the given index. */
    private static Form choose(int index) throws InterruptedException {
        List menu = openMenu();
        menu.setSelectedIndex(index, true);
        // Sending List.SELECT_COMMAND to the list acts like the user pressing select on the chosen
        // item.
        display().commandAction(List.SELECT_COMMAND, menu);
        return index == 3 ? null : (Form) waitFor(Form.class, menu);
    }

    /** Gives the current screen's soft-key command with this label, as its button would. */
    private static void command(String label) {
        Displayable current = Main.disp.getCurrent();
        // The first command whose label matches is sent to the screen that was current before the
        // loop.
        for (Enumeration e = display().getCurrentUI().getCommandsUI().elements(); e.hasMoreElements(); ) {
            Command c = ((CommandUI) e.nextElement()).getCommand();
            if (c.getLabel().equals(label)) {
                display().commandAction(c, current);
                return;
            }
        }
        throw new AssertionError("no " + label + " command on " + current);
    }

    /** Counts the threads that run a canvas's bounce loop. */
    private static int bouncing() {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            // Each matching stack frame counts once, so a thread counts once while Canv.run is on
            // its stack.
            for (StackTraceElement e : stack) if (e.getClassName().equals("Canv") && e.getMethodName().equals("run")) n++;
        }
        return n;
    }

    private static String[] records(String store) throws Exception {
        // Passing false means a missing store throws instead of being created empty.
        RecordStore rs = RecordStore.openRecordStore(store, false);
        String[] values = new String[rs.getNumRecords()];
        // Assumes record ids run from 1 to the record count with no gaps, and decodes each record
        // as UTF-8.
        for (int id = 1; id <= values.length; id++) values[id - 1] = new String(rs.getRecord(id), "UTF-8");
        rs.closeRecordStore();
        return values;
    }

    /** Paints the shown canvas off screen: most of it must be the background colour. */
    private static void assertBackground(int colour) {
        Canv canvas = (Canv) Main.disp.getCurrent();
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        // Calls paint directly on an off-screen image, so the check does not wait for a repaint on
        // the event thread.
        canvas.paint(image.getGraphics());
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        int same = 0;
        // The mask drops the alpha byte so that only the RGB value is compared.
        for (int k = 0; k < rgb.length; k++) if ((rgb[k] & 0xFFFFFF) == colour) same++;
        // Requires more than half the pixels to match, so the bouncing text drawn over the
        // background does not fail the check.
        assertTrue("background is not " + Integer.toHexString(colour), same * 2 > rgb.length);
    }
}
