/*
 * Starts the app: each startApp call builds and shows a new canvas, and destroyApp clears
 * Canv.current so the animation thread stops.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public static Display disp;
    public static Main main;
    public Main() {
        main = this;
    }
    public void startApp() {
        Canv c = new Canv();
        disp = Display.getDisplay(this);
        disp.setCurrent(c);
    }
    public void pauseApp() {
    }
    public void destroyApp(boolean unconditional) {
        Canv.current = null;
        notifyDestroyed();
    }
}
