import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Main in MicroEmulator without a window, the way its Headless launcher does, and then runs
 * the GameCanvas frame by frame from the test: each frame is GameCanvas.run's body with the paint
 * that the window would do.
 */
public final class Phone {
    public final GameCanvas canvas;
    public final javax.microedition.midlet.MIDlet midlet;
    private final Graphics screen;

    public Phone() throws Exception {
        Headless.main(new String[] {"--appclassloader", "system", "Main"});
        screen = Image.createImage(128, 160).getGraphics();
        midlet = MIDletBridge.getCurrentMIDlet();
        for (int i = 0; i < 100 && Display.getDisplay(midlet).getCurrent() == null; i++) {
            Thread.sleep(10);
        }
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        // The MIDlet's own loop waits for a paint after each frame: end it there. Its thread may
        // not have begun yet, so it is looked for a while.
        canvas.stopRunning();
        long end = System.currentTimeMillis() + 500;
        while (System.currentTimeMillis() < end) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement call : thread.getStackTrace()) {
                    if (call.getClassName().equals("GameCanvas") && call.getMethodName().equals("run")) {
                        while (thread.isAlive()) {
                            canvas.paint(screen);
                            thread.join(20);
                        }
                    }
                }
            }
            Thread.sleep(10);
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) {
            canvas.processKeyEvents();
            canvas.updateState();
            canvas.chooseNextState();
            canvas.paint(screen);
            canvas.runStateAction();
        }
    }

    /** Runs frames until the canvas is in state, at most limit of them. */
    public void until(int state, int limit) {
        for (int i = 0; i < limit && GameCanvas.currentState != state; i++) {
            frames(1);
        }
    }

    /** A key of MicroEmulator's keypad, pressed and released, with a frame for each. */
    public void press(int keyCode) {
        canvas.keyPressed(keyCode);
        frames(1);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    /** Title entry 1, then frames until play runs; the first key in play only arms the keys. */
    public void newGame() {
        until(-4, 50);
        press(-5);
        play();
    }

    /** Runs frames until the game is in play, then arms the keys. */
    public void play() {
        until(-5, 20);
        for (int i = 0; i < 40 && GameCanvas.level.currentScreen != 41; i++) {
            frames(1);
        }
        press(53);
    }

    public static LevelSprite hero() {
        return GameCanvas.level.level.sprites[GameCanvas.level.level.focusIndex];
    }

    /** Puts the hero at x, as if it had walked there. */
    public void heroAt(int x) {
        hero().x = x;
        frames(3);
    }

    /** A key held down for n frames, then released. */
    public void hold(int keyCode, int n) {
        canvas.keyPressed(keyCode);
        frames(n);
        canvas.keyReleased(keyCode);
        frames(1);
    }

    public Graphics screen() {
        return screen;
    }
}
