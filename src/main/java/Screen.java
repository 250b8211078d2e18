import javax.microedition.lcdui.Graphics;

/**
 * A screen that GameCanvas runs for a state code of 0 or more, through screens.items.
 */
public interface Screen {
    void onShow();

    void onHide();

    /** The state to go to, or -1 to stay. */
    int getNextState();

    void drawScreen(Graphics graphics);

    void handleKey(int key);

    void onKeyReleased(int key);
}
