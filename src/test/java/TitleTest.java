/*
 * Drives the game through the Phone harness by pressing key codes, advancing frames and then
 * checking GameCanvas static state and canvas fields. Before each test, the harness is started and
 * run with until(-4, 50), and the tests expect the title state -4 with the load at 60. Key -4
 * moves the title selection forward, -3 and -1 move it back, and -5 confirms. Each opened screen
 * is reached through GameCanvas.screens.items, and its private fields are read by reflection.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;

/** The start, the title menu and the screens it opens. */
public class TitleTest {
    private Phone phone;

    @Before
    public void start() throws Exception {
        phone = new Phone();
        phone.until(-4, 50);
    }

    /**
     * getDeclaredField only searches the owner's own class, so a field inherited from a superclass
     * throws NoSuchFieldException.
     */
    static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Moves the title selection to entry and presses OK. */
    private void choose(int entry) {
        // Only steps forward with -4, relying on the wrap from 6 back to 1, so an index outside 1
        // to 6 would loop forever.
        while (GameCanvas.titleScreen.selectedIndex != entry) {
            phone.press(-4);
        }
        phone.press(-5);
    }

    @Test
    public void startLoadsThenShowsTheTitleMenu() {
        assertEquals(-4, GameCanvas.currentState);
        assertEquals(60, phone.canvas.loadPercent);
        assertNotNull(phone.canvas.backgroundImage);
        assertEquals(1, GameCanvas.titleScreen.selectedIndex);
        // The host may paint before the first state change, in state -1.
        GameCanvas.currentState = -1;
        phone.canvas.paint(phone.screen());
    }

    @Test
    public void titleEntriesCycleBothWays() {
        // Starting from 1, five presses reach 6, a sixth wraps to 1, -3 from 1 wraps to 6, and -1
        // then gives 5.
        for (int i = 2; i <= 6; i++) {
            phone.press(-4);
            assertEquals(i, GameCanvas.titleScreen.selectedIndex);
        }
        phone.press(-4);
        assertEquals(1, GameCanvas.titleScreen.selectedIndex);
        phone.press(-3);
        assertEquals(6, GameCanvas.titleScreen.selectedIndex);
        phone.press(-1);
        assertEquals(5, GameCanvas.titleScreen.selectedIndex);
    }

    @Test
    public void soundScreenSetsVolumeOrTurnsSoundOff() {
        choose(3);
        phone.frames(1);
        assertEquals(0, GameCanvas.currentState);
        assertTrue(GameCanvas.screens.items[0] instanceof SoundSettingsScreen);
        phone.press(-4);
        assertEquals(6, phone.canvas.barCount);
        phone.press(-6);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertTrue(phone.canvas.soundReady);

        choose(3);
        // Eight presses of -3 drive the bars down to 0, and confirming at zero turns sound off
        // with status 0.
        for (int i = 0; i < 8; i++) {
            phone.press(-3);
        }
        assertEquals(0, phone.canvas.barCount);
        phone.press(-5);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertFalse(phone.canvas.soundReady);
        assertEquals(0, phone.canvas.soundStatus);
    }

    @Test
    public void helpShowsItsPagesAndReturns() throws Exception {
        choose(4);
        phone.frames(1);
        assertEquals(1, GameCanvas.currentState);
        TextBox text = (TextBox) field(GameCanvas.screens.items[1], "textBox");
        int pages = text.getPageCount();
        assertTrue(pages > 1);
        // From page 0, -4 gives 1, then two presses of -3 give 0 and wrap to pages - 1.
        phone.press(-4);
        assertEquals(1, field(GameCanvas.screens.items[1], "pageIndex"));
        phone.press(-3);
        phone.press(-3);
        assertEquals(pages - 1, field(GameCanvas.screens.items[1], "pageIndex"));
        phone.press(-5);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
    }

    @Test
    public void aLastLineOfOneLetterIsLaidOutOnItsPage() {
        TextBox text = new TextBox();
        // The one-letter last line must still count as its own page, giving 2.
        text.setText("Go/pA");
        assertEquals(2, text.getPageCount());
    }

    @Test
    public void aboutLaysOutTheCreditsAndReturns() throws Exception {
        choose(5);
        phone.frames(1);
        assertEquals(2, GameCanvas.currentState);
        TextBox text = (TextBox) field(GameCanvas.screens.items[2], "textBox");
        assertNotNull(field(text, "text"));
        assertTrue(text.getPageCount() >= 1);
        phone.press(-5);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
    }

    @Test
    public void exitThanksThenEndsTheMidlet() {
        choose(6);
        phone.frames(1);
        assertEquals(-9, GameCanvas.currentState);
        // Twenty frames let the thanks screen finish, after which the loop stops and this midlet
        // is no longer current.
        phone.frames(20);
        assertFalse(phone.canvas.running);
        assertNotSame(phone.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
