/*
 * Plays LV0 after newGame and checks the starting values, walking, jumping, blocking, the in-game
 * menu with its exit dialog, and the pause when the MIDlet is hidden. In play -4 walks right and
 * -3 walks left, and 50, 51 and 56 are the ASCII codes of '2', '3' and '8'. In the menu -4 steps
 * on and -5 selects.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** A new game in LV0, the hero's moves, the in-game menu and its exit dialog, the pause on hide. */
public class PlayTest {
    private Phone phone;

    @Before
    public void startNewGame() throws Exception {
        phone = new Phone();
        phone.newGame();
    }

    private static LevelSprite hero() {
        return Phone.hero();
    }

    @Test
    public void newGameLoadsLevelZeroWithTheHud() {
        // A new game starts on screen 41, stage 0, with the hero at 40,176, a full 66-pixel bar
        // and selectedSlot at items.length, which leaves nothing equipped.
        assertEquals(41, GameCanvas.level.currentScreen);
        assertEquals(0, GameCanvas.level.stageId);
        assertEquals(40, hero().x);
        assertEquals(176, hero().y);
        assertEquals(66, GameScreen.player.barWidth);
        assertEquals(GameScreen.player.items.length, GameScreen.player.selectedSlot);
    }

    @Test
    public void heroWalksTurnsAndTheCameraFollows() throws Exception {
        // viewX is private, so it is read by reflection.
        int viewX = (Integer) TitleTest.field(GameCanvas.level, "viewX");
        phone.hold(-4, 8);
        assertTrue(hero().x > 100);
        assertEquals(1, hero().facing);
        assertEquals(176, hero().y);
        assertTrue((Integer) TitleTest.field(GameCanvas.level, "viewX") > viewX);
        int x = hero().x;
        phone.hold(-3, 2);
        assertTrue(hero().x < x);
        assertEquals(3, hero().facing);
    }

    @Test
    public void aWallStopsTheHero() {
        // However long right is held, x stops at 248, 8 short of 256.
        phone.hold(-4, 40);
        assertEquals(256 - 8, hero().x);
    }

    @Test
    public void jumpRisesAndLandsAgain() {
        // '2' lifts the hero off y 176 within its two frames, and 15 more frames land it again.
        phone.press(50);
        assertTrue(hero().y < 176);
        phone.frames(15);
        assertEquals(176, hero().y);
        assertFalse(GameScreen.player.jumping);
    }

    @Test
    public void jumpRightLandsOnThePlatform() {
        phone.hold(-4, 4);
        // After four frames right, '3' jumps right onto the platform at y 128.
        phone.press(51);
        phone.frames(15);
        assertEquals(128, hero().y);
        assertTrue(hero().x > 96 && hero().x < 160);
    }

    @Test
    public void eightDefends() {
        // The key is pressed and not released, so blocking is read while '8' is still down.
        phone.canvas.keyPressed(56);
        phone.frames(2);
        assertTrue(GameScreen.player.blocking);
    }

    @Test
    public void inGameMenuResumesAndExitDialogAnswers() {
        // -6 opens the menu: state -4 with gameActive still true and entry 1 selected. -5 there
        // resumes play in state -5.
        phone.press(-6);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertTrue(GameCanvas.gameActive);
        assertEquals(1, GameCanvas.titleScreen.selectedIndex);
        phone.press(-5);
        phone.frames(1);
        assertEquals(-5, GameCanvas.currentState);

        phone.press(-6);
        phone.frames(1);
        while (GameCanvas.titleScreen.selectedIndex != 6) {
            phone.press(-4);
        }
        // Entry 6 opens the exit dialog (state -7), where -4 picks yes and -3 picks no. Answering
        // no goes back to the menu with play still active.
        phone.press(-5);
        phone.frames(1);
        assertEquals(-7, GameCanvas.currentState);
        phone.press(-4);
        assertTrue(phone.canvas.yesSelected);
        phone.press(-3);
        assertFalse(phone.canvas.yesSelected);
        phone.press(-5);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertTrue(GameCanvas.gameActive);

        // Entry 6 is still selected, so -5 reopens the dialog, and yes ends play and clears
        // GameCanvas.level.
        phone.press(-5);
        phone.frames(1);
        phone.press(-4);
        phone.press(-5);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertFalse(GameCanvas.gameActive);
        assertNull(GameCanvas.level);

        GameCanvas.titleScreen.selectedIndex = 1;
        phone.press(-5);
        phone.until(-5, 10);
        phone.frames(20);
        assertEquals(41, GameCanvas.level.currentScreen);
        assertEquals(40, hero().x);
    }

    @Test
    public void hidingTheMidletPausesIntoTheMenu() throws Exception {
        phone.hold(-4, 3);
        // pauseApp sets paused. After startApp and one frame the game is in the menu at entry 1
        // with inputFlags at 0.
        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        assertTrue(phone.canvas.paused);
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        assertFalse(phone.canvas.paused);
        phone.frames(1);
        assertEquals(-4, GameCanvas.currentState);
        assertEquals(1, GameCanvas.titleScreen.selectedIndex);
        assertEquals(0, GameCanvas.level.inputFlags);
    }
}
