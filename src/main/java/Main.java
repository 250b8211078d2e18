import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the GameCanvas and runs its loop on a thread of its own.
 */
public class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // The host calls startApp again after a pause; the running canvas is kept then.
        if (canvas == null) {
            canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        }
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
