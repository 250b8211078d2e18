import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Jobs 7, 8, 13, 14 and 21: a new game in LV0, the hero's moves and the in-game menu. */
public class PlayTest {
    private Phone phone;

    @Before
    public void startNewGame() throws Exception {
        phone = new Phone();
        phone.until(-4, 50);
        phone.press(-5);
        phone.until(-5, 10);
        for (int i = 0; i < 40 && GameCanvas.level.currentScreen != 41; i++) {
            phone.frames(1);
        }
    }

    private Sprite2 hero() {
        return GameCanvas.level.level.sprites[GameCanvas.level.level.focusIndex];
    }

    @Test
    public void newGameLoadsLevelZeroWithTheHud() {
        assertEquals(41, GameCanvas.level.currentScreen);
        assertEquals(0, GameCanvas.level.stageId);
        assertEquals(40, hero().x);
        assertEquals(176, hero().y);
        assertEquals(66, GameScreen.player.barWidth);
        phone.frames(5);
        assertEquals(176, hero().y);
    }
}
