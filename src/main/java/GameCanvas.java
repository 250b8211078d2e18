/*
 * Runs a 128x160 game as a state machine driven by its own thread. Each unpaused frame drains
 * queued keys into the current state's handler, enters a changed state in updateState, asks the
 * current state for its successor in chooseNextState and repaints, then waits for paint before
 * runStateAction calls the old state's leaving hook. Negative states are handled here (-2 logo
 * images, -3 loading, -4 menu, -5 game, -6 story, -7 exit dialog, -8 back to menu, -9 shutdown),
 * while non-negative states index screens.items. The static nextState and currentState are shared
 * with screens, which change state by writing nextState.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
    private Main midlet;
    Display display;
    public static Random random;
    public volatile boolean running;
    public volatile boolean paused;
    public static int frameCounter;
    public static int splashTimer;
    public Image logoImage;
    public Image backgroundImage;
    public Image[] softKeyImages;
    public static int nextState;
    public static int currentState;
    public int returnState;
    public static ImageCache images;
    public static GameScreen level;
    public static MenuScreen titleScreen;
    public static ScreenRegistry screens;
    public static StoryScreen story;
    public static SoundPlayer sound;
    public int loadTotal;
    public int loadProgress;
    public int loadPercent;
    private int inputIndex;
    private int keyCount;
    /**
     * Fixed queue of five events, filled by keyPressed and keyReleased on the event thread and
     * drained by processKeyEvents on the game thread; keyCount holds how many are filled.
     */
    private int[][] keyEvents;
    /**
     * Set to 1 by chooseNextState before repaint() and cleared at the end of paint; runStateAction
     * spins on it, so it is volatile to be seen across the game and paint threads.
     */
    public volatile byte needsRepaint;
    public boolean yesSelected;
    public byte storyNumber;
    public boolean soundReady;
    public byte soundStatus;
    public byte barCount;
    public static boolean gameActive;
    private static long frameStart;
    /**
     * When false, entering -5 while a game is active keeps the current level instead of building a
     * new one.
     */
    public static boolean allowRestart = false;

    public GameCanvas(Main midlet, Display display) {
        this.display = display;
        this.midlet = midlet;
        // Starting from -1 with nextState -2 makes the first frame's updateState enter the logo
        // state.
        currentState = -1;
        nextState = -2;
        keyCount = 0;
        keyEvents = new int[5][2];
        images = new ImageCache();
        gameActive = false;
        needsRepaint = 0;
        setFullScreenMode(true);
        soundStatus = 0;
        resetFlags();
    }

    public void releaseResources() {
        // A level that is still in play is kept; only an inactive one is released here.
        if (!gameActive && level != null) {
            level.release();
            level = null;
        }
        logoImage = null;
        backgroundImage = null;
        softKeyImages = null;
        System.gc();
    }

    public void resetFlags() {
        running = true;
        paused = false;
    }

    public void stopRunning() {
        running = false;
    }

    /**
     * While the game is running and the -6 story screen is not showing, the game moves to -4 with
     * selectedIndex 1 and level input cleared. When it comes back it stays on that screen instead
     * of resuming play.
     */
    protected void hideNotify() {
        paused = true;
        if (soundReady) {
            sound.pause();
            soundStatus = 2;
        }
        if (gameActive && currentState != -6) {
            titleScreen.selectedIndex = 1;
            level.inputFlags = 0;
            nextState = -4;
        }
    }

    protected void showNotify() {
        paused = false;
    }

    public void run() {
        while (running) {
            // While paused, the loop keeps spinning without doing frame work, and it resumes when
            // showNotify clears the flag.
            if (!paused) {
                frameStart = System.currentTimeMillis();
                processKeyEvents();
                updateState();
                chooseNextState();
                runStateAction();
                // Each frame lasts at least 100 ms: after the work, the thread yields until that
                // much time has passed since frameStart, so slower frames simply run longer.
                while (System.currentTimeMillis() - frameStart < 100L) {
                    Thread.yield();
                }
            }
        }
    }

    public void updateState() {
        // While the game state is requested, level.changeScreen runs on every frame, even before
        // the early return that skips enter hooks for an unchanged state.
        if (nextState == -5 && level != null) {
            level.changeScreen();
        }
        if (nextState == currentState) {
            return;
        }
        // frameCounter restarts from 0 on every transition, so per-state timing counts from entry.
        frameCounter = 0;
        switch (nextState) {
            case -9:
                resetSplashTimer();
                break;

            case -8:
                break;

            case -7:
                resetExitSelection();
                break;

            case -6:
                startStory();
                break;

            case -5:
                startGame();
                break;

            case -4:
                titleScreen.showMenu();
                break;

            case -3:
                resetLoading();
                break;

            case -2:
                resetLogo();
                break;

            default:
                // Non-negative states are indices into screens.items, whose onShow acts as the
                // enter hook.
                screens.items[nextState].onShow();
                break;
        }
        // currentState is updated only after the enter hook, so hooks still see the old state in
        // currentState.
        currentState = nextState;
    }

    public void chooseNextState() {
        int v = -1;
        // frameCounter counts from 0 to 2520 and then wraps: at 2520 the next call sets it back to
        // 0.
        if (frameCounter < 7 * 360) {
            frameCounter++;
        } else {
            frameCounter = 0;
        }
        switch (currentState) {
            case -9:
                v = tickSplash();
                break;
            default:
                v = screens.items[currentState].getNextState();
                break;

            case -8:
                v = returnToTitle();
                break;

            case -7:
                v = noNextState();
                break;

            case -6:
                v = storyNextState();
                break;

            case -5:
                v = gameNextState();
                break;

            case -4:
                v = titleScreen.measureSelection();
                break;

            case -3:
                v = checkPrepare();
                break;

            case -2:
                v = loadLogoFrame();
                break;
        }
        // -1 from a state means stay; any other value becomes the pending transition handled by
        // runStateAction and the next updateState.
        if (v != -1) {
            nextState = v;
        }
        // The flag is raised before repaint() so that runStateAction waits for this frame's paint
        // to finish before any leaving hook runs.
        needsRepaint = 1;
        repaint();
    }

    protected void paint(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        switch (currentState) {
            case -9:
                drawThankYou(graphics);
                break;
            default:
                screens.items[currentState].drawScreen(graphics);
                break;
            case -8:
            // -1 is the state before the first transition, and -8 switches itself to -4 during
            // chooseNextState, so both draw nothing.
            case -1:
                break;

            case -7:
                drawExitDialog(graphics);
                break;

            case -6:
                // Screens -6 and -4 draw the running game underneath them.
                if (gameActive) {
                    drawGame(graphics);
                }
                drawStory(graphics);
                break;

            case -5:
                drawGame(graphics);
                break;

            case -4:
                if (gameActive) {
                    drawGame(graphics);
                }
                titleScreen.paint(graphics);
                break;

            case -3:
                drawLoading(graphics);
                break;

            case -2:
                drawLogo(graphics);
                break;
        }
        // Clearing the flag releases the game thread waiting in runStateAction.
        needsRepaint = 0;
    }

    public void runStateAction() {
        // wait until the pending repaint has been painted
        while (needsRepaint != 0) {
        }
        // When chooseNextState has picked a different state, the current state's leaving hook runs
        // here, and updateState enters the new state at the start of the next frame.
        if (nextState == currentState) {
            return;
        }
        switch (currentState) {
            case -9:
                idleThankYou();
                break;
            default:
                screens.items[currentState].onHide();
                break;

            case -8:
            case -1:
                break;

            case -7:
                idleExitDialog();
                break;

            case -6:
                stopStory();
                break;

            case -5:
                stopGame();
                break;

            case -4:
                titleScreen.releaseImage();
                break;

            case -3:
                idleLoad();
                break;

            case -2:
                idleLogo();
                break;
        }
    }

    // key events are queued as {1 = pressed / 2 = released, mapped key}
    public synchronized void keyPressed(int key) {
        // Events past the fifth in one frame are dropped; synchronizing with processKeyEvents
        // keeps the queue from changing while it is drained.
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 1;
            keyEvents[keyCount++][1] = KeyMapper.mapKey(key);
        }
    }

    public synchronized void keyReleased(int key) {
        if (keyCount < 5) {
            keyEvents[keyCount][0] = 2;
            keyEvents[keyCount++][1] = KeyMapper.mapKey(key);
        }
    }

    public synchronized void processKeyEvents() {
        inputIndex = 0;
        switch (currentState) {
            // Keys arriving in the shutdown and loading states are discarded, because keyCount is
            // still reset at the end.
            case -9:
            case -3:
                break;
            // Presses go to handleKey and releases to onKeyReleased of
            // screens.items[currentState]; the named states below do the same with their own
            // handlers.
            default:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        screens.items[currentState].handleKey(keyEvents[inputIndex++][1]);
                    } else {
                        screens.items[currentState].onKeyReleased(keyEvents[inputIndex++][1]);
                    }
                }
                break;
            case -2:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        onLogoDone(keyEvents[inputIndex++][1]);
                    } else {
                        onIgnoredKey(keyEvents[inputIndex++][1]);
                    }
                }
                break;

            case -7:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        handleExitKey(keyEvents[inputIndex++][1]);
                    } else {
                        idleExit(keyEvents[inputIndex++][1]);
                    }
                }
                break;

            case -6:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        storyKeyPressed(keyEvents[inputIndex++][1]);
                    } else {
                        storyKeyReleased(keyEvents[inputIndex++][1]);
                    }
                }
                break;

            case -5:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        gameKeyPressed(keyEvents[inputIndex++][1]);
                    } else {
                        gameKeyReleased(keyEvents[inputIndex++][1]);
                    }
                }
                break;

            case -4:
                while (inputIndex < keyCount) {
                    if (keyEvents[inputIndex][0] == 1) {
                        titleScreen.handleKey(keyEvents[inputIndex++][1]);
                    } else {
                        titleScreen.keyReleased(keyEvents[inputIndex++][1]);
                    }
                }
                break;
        }
        // Resetting the count empties the queue for the next frame whether or not the events were
        // handled.
        keyCount = 0;
    }

    private void resetLogo() {
        splashTimer = 0;
    }

    private int loadLogoFrame() {
        // load the next logo image every 16 frames until none is left
        if ((splashTimer & 0xf) == 0) {
            // Image names count up from 1: splashTimer 0 loads Logo1, 16 loads Logo2 and 32 loads
            // Logo3, so each image stays for 16 frames; the first null result moves on to loading
            // (-3).
            logoImage = images.loadImage("Logo" + ((splashTimer >> 4) + 1));
            if (logoImage == null) {
                return -3;
            }
        }
        splashTimer++;
        return -1;
    }

    private void drawLogo(Graphics graphics) {
        if (logoImage == null) {
            return;
        }
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, 128, 160);
        // Subtraction binds tighter than the shift, so this centers the image: a 100-pixel-wide
        // logo gets x = (128 - 100) >> 1 = 14.
        graphics.drawImage(logoImage, 128 - logoImage.getWidth() >> 1, 160 - logoImage.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
    }

    private void idleLogo() {
    }

    private void onLogoDone(int code) {
        // Any press with a mapped code other than -1 skips the rest of the logos.
        if (code != -1) {
            nextState = -3;
        }
    }

    private void onIgnoredKey(int key) {
    }

    private void resetLoading() {
        // loadAssets calls advanceLoad three times against this total of 5, so the bar stops at 3
        // * 100 / 5 = 60 percent.
        loadTotal = 2 + 3;
        loadProgress = 0;
        loadPercent = 0;
    }

    private int checkPrepare() {
        // All assets load synchronously on the first frame of -3. The result then picks
        // screens.items[0] when its class is named Prepare, and the menu otherwise.
        loadAssets();
        if (screens.items[0].getClass().getName().equals("Prepare")) {
            return 0;
        }
        return -4;
    }

    private void drawLoading(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, Font.SIZE_SMALL));
        graphics.setColor(12303291);
        graphics.drawString("Loading...", 128 >> 1, 78, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setColor(16777215);
        graphics.drawRect(12, 82, 104, 12);
        for (int index = 0; index < loadPercent; index++) {
            // Each column gets a grey that cycles every 64 pixels: index 0 gives 64 + 32 * 4 =
            // 192, index 32 gives 64, and index 63 gives 64 + 31 * 4 = 188.
            int shade = 64 + (Math.abs(32 - (index & 63)) << 2);
            graphics.setColor(shade, shade, shade);
            // Columns start at x = 14, inside the outline that spans 12 to 116, so even 100
            // columns fit.
            graphics.fillRect(14 + index, 84, 1, 9);
        }
    }

    private void idleLoad() {
    }

    public void advanceLoad() {
        loadProgress++;
        loadPercent = (loadProgress * 100) / loadTotal;
        repaint();
    }

    public void loadAssets() {
        advanceLoad();
        titleScreen = new MenuScreen(this);
        advanceLoad();
        screens = new ScreenRegistry(this);
        advanceLoad();
        sound = new SoundPlayer();
        sound.playTrack(0);
        // soundReady gates the pause call in hideNotify, which needs sound to exist.
        soundReady = true;
        barCount = 5;
        softKeyImages = new Image[2];
        softKeyImages[0] = images.loadImage("xjt0");
        softKeyImages[1] = images.loadImage("xjt1");
        backgroundImage = images.loadImage("background");
    }

    private void startGame() {
        // Re-entering -5 from the menu or the story while a game is active resumes the existing
        // level, unless allowRestart is set.
        if (gameActive && !allowRestart) {
            return;
        }
        // A fresh Random and GameScreen are built for each new game, after any earlier level is
        // released.
        random = new Random();
        if (level != null) {
            level.release();
            level = null;
        }
        level = new GameScreen(this);
        level.changeScreen();
        gameActive = true;
    }

    private int gameNextState() {
        return level.tick();
    }

    private void drawGame(Graphics graphics) {
        level.renderScreen(graphics);
    }

    private void stopGame() {
        // The level survives leaving -5 while the game is active, because -4 and -6 draw it
        // underneath; it is released here only when gameActive is false.
        if (gameActive) {
            return;
        }
        level.release();
        level = null;
    }

    private void gameKeyPressed(int key) {
        level.keyPressed(key);
    }

    private void gameKeyReleased(int key) {
        level.keyReleased(key);
    }

    private void startStory() {
        // A new story screen is built on every entry to -6 and released again when -6 is left.
        if (story != null) {
            story.release();
            story = null;
        }
        story = new StoryScreen(this);
        story.enter();
    }

    private int storyNextState() {
        return story.update();
    }

    private void drawStory(Graphics graphics) {
        story.paint(graphics);
    }

    private void stopStory() {
        story.release();
        story = null;
    }

    private void storyKeyPressed(int key) {
        story.handleKey(key);
    }

    private void storyKeyReleased(int key) {
        story.keyReleased(key);
    }

    public void resetExitSelection() {
        // Each entry to -7 starts with yesSelected false, so confirming at once returns to
        // returnState.
        yesSelected = false;
    }

    public int noNextState() {
        return -1;
    }

    public void idleExitDialog() {
    }

    public void drawExitDialog(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        GraphicsUtil.drawTiledImage(graphics, 0, 6, 128, 148, backgroundImage);
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(15920323);
        GraphicsUtil.drawOutlinedText(graphics, "Exit?", 64, 49, 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
        int color;
        if (yesSelected) {
            color = 65535;
        } else {
            color = 16777215;
        }
        GraphicsUtil.drawOutlinedText(graphics, "Yes", 42, 102, color, 0, Graphics.BOTTOM | Graphics.HCENTER);
        // The XORs swap the two colors between the labels. With yesSelected, Yes is 65535 and No
        // is 0 ^ 16777215 = 16777215. Otherwise Yes is 16777215 and No is (16777215 ^ 65535) ^
        // 16777215 = 65535.
        int color2 = color ^ 65535;
        GraphicsUtil.drawOutlinedText(graphics, "No", 85, 102, color2 ^ 16777215, 0, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.setClip(0, 0, 128, 160);
        GraphicsUtil.drawSoftKeys(graphics, 1, 0, softKeyImages);
    }

    public void handleExitKey(int key) {
        switch (key) {
            // Key 3 leaves the dialog without change, keys 4 and 6 toggle the choice, and key 10
            // confirms it.
            case 3:
                nextState = returnState;
                break;
            case 4:
            case 6:
                if (yesSelected) {
                    yesSelected = false;
                } else {
                    yesSelected = true;
                }
                break;
            case 10:
                // Confirming Yes ends the game: the level is released, sound is stopped and
                // gameActive is cleared. The same Prepare check as checkPrepare then picks screen
                // 0 or the menu.
                if (yesSelected) {
                    level.release();
                    level = null;
                    sound.stop();
                    gameActive = false;
                    if (screens.items[0].getClass().getName().equals("Prepare")) {
                        nextState = 0;
                    } else {
                        nextState = -4;
                    }
                } else {
                    nextState = returnState;
                }
                break;
        }
    }

    public void idleExit(int key) {
    }

    private int returnToTitle() {
        // Setting currentState along with nextState makes updateState see no change, so showMenu
        // and the leaving hooks are skipped for this jump. Returning -1 keeps chooseNextState from
        // overriding it.
        level.release();
        level = null;
        System.gc();
        gameActive = false;
        nextState = -4;
        currentState = nextState;
        return -1;
    }

    private void resetSplashTimer() {
        // The thank-you screen stays for 20 frames, at least 2 seconds at 100 ms per frame, before
        // shutdown.
        splashTimer = 20;
    }

    private int tickSplash() {
        if (splashTimer > 0) {
            splashTimer--;
            if (splashTimer == 0) {
                System.out.println("1");
                // Resources are freed and running is cleared before the MIDlet is destroyed, so
                // run leaves its loop after this frame.
                releaseResources();
                System.out.println("2");
                stopRunning();
                System.out.println("3");
                midlet.destroyApp(true);
                System.out.println("4");
            }
        }
        return -1;
    }

    private void drawThankYou(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        graphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        graphics.setColor(15920323);
        graphics.drawString("Thank You", 64, 72, Graphics.BOTTOM | Graphics.HCENTER);
        graphics.drawString("      ", 64, 88, Graphics.TOP | Graphics.HCENTER);
    }

    private void idleThankYou() {
    }
}
