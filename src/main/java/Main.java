import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it shows the GameCanvas and runs its loop on a thread of its own.
 */
public class Main extends MIDlet {
    private GameCanvas canvas;

    protected void startApp() {
        // The host calls startApp again after a pause; the running canvas is kept and shown then.
        if (canvas == null) {
            canvas = new GameCanvas(this, Display.getDisplay(this));
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            canvas.showNotify();
        }
    }

    protected void pauseApp() {
        canvas.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
