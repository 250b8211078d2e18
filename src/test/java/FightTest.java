/*
 * Drives a new game in LV0 through Phone, frame by frame, and checks combat: strikes on the guard
 * (type 31) and the crate (type 51), what a kill pays, death triggers, effect slots, the trap, the
 * shooter, the weapon cycle and the pit respawn. Each test gets a fresh Phone and newGame from
 * startNewGame. Sprites are found by typeId, first match, so the tests rely on LV0 holding those
 * types. Keys are ASCII codes such as 53 for '5' and 35 for '#', or MicroEmulator keypad codes
 * such as -4.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Fights, rewards, shots and weapons, death. */
public class FightTest {
    private Phone phone;
    private LevelScene level;

    @Before
    public void startNewGame() throws Exception {
        phone = new Phone();
        phone.newGame();
        // Read only after newGame has reached play; PlayTest shows GameCanvas.level null once play
        // is left for the title.
        level = GameCanvas.level.level;
    }

    private LevelSprite hero() {
        return Phone.hero();
    }

    /**
     * Gives the first sprite of that type or null, so a type missing from LV0 fails with a
     * NullPointerException rather than an assertion.
     */
    private LevelSprite sprite(int type) {
        for (int i = 0; i < level.spriteCount; i++) {
            if (level.sprites[i].typeId == type) {
                return level.sprites[i];
            }
        }
        return null;
    }

    private void heroAt(int x) {
        phone.heroAt(x);
    }

    @Test
    public void strikeHurtsTheGuardThenTheHeroStandsAgain() {
        // Twenty pixels from the guard, one press of '5' (two frames) plus one frame leaves it at
        // 10 hp. Four frames later the hero is back in state 2 with charge 0, and five more frames
        // cost the guard nothing, so one press strikes once.
        LevelSprite guard = sprite(31);
        heroAt(guard.x - 20);
        phone.press(53);
        phone.frames(1);
        assertEquals(10, guard.hp);
        phone.frames(4);
        assertEquals(2, hero().state);
        assertEquals(0, GameScreen.player.charge);
        phone.frames(5);
        assertEquals(10, guard.hp);
    }

    @Test
    public void guardWalksItsWaypoints() {
        // A hundred pixels from the hero, the guard still moves within 10 frames and is in state
        // 3.
        LevelSprite guard = sprite(31);
        heroAt(guard.x - 100);
        int x = guard.x;
        phone.frames(10);
        assertTrue(guard.x != x);
        assertEquals(3, guard.state);
    }

    /**
     * Finds the first of the 20 coin slots that is visible with its timer above 0; a pickup drops
     * the timer to 0.
     */
    private Sprite coin() {
        for (int i = 0; i < 20; i++) {
            if (level.coins[i].visible && level.coins[i].timer > 0) {
                return level.coins[i];
            }
        }
        return null;
    }

    /**
     * showText writes kind 1 and showIcon kind 2, as the effect-slot test shows.
     */
    private boolean showing(int effectKind) {
        for (int i = 0; i < 20; i++) {
            if (level.effects[i].kind == effectKind) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void beatenGuardDropsACoinThatPaysAndLevelsUp() {
        LevelSprite guard = sprite(31);
        heroAt(guard.x - 20);
        // Strikes every three frames until the guard falls, at most 10 times, so a run of misses
        // ends the loop.
        for (int i = 0; i < 10 && guard.hp > 0; i++) {
            phone.press(53);
            phone.frames(3);
        }
        assertEquals(0, guard.hp);
        // One kill lifts the rank to 1 and shows a text effect, and the drop takes coin slot 0
        // with typeId 73.
        assertEquals(1, GameScreen.player.rank);
        assertTrue(showing(1));
        assertEquals(73, level.coins[0].typeId);
        assertTrue(level.coins[0].visible);
        // Six frames on, the beaten guard is hidden in state 0, the same state RulesTest sees
        // after a reload.
        phone.frames(6);
        assertEquals(0, guard.state);
        assertFalse(guard.visible);
        // Walking right over the coin pays 200 gold on top of the new game's 0, and the slot's
        // timer falls to 0.
        phone.hold(-4, 3);
        assertEquals(200, GameScreen.player.gold);
        assertEquals(0, level.coins[0].timer);
    }

    @Test
    public void crateBreaksAndStaysBroken() {
        // The crate breaks into state 7 and drops a coin at once. Unlike the beaten guard, it is
        // still visible in state 7 ten frames later.
        LevelSprite crate = sprite(51);
        heroAt(crate.x - 20);
        phone.press(53);
        phone.frames(1);
        assertEquals(7, crate.state);
        assertNotNull(coin());
        phone.frames(10);
        assertEquals(7, crate.state);
        assertTrue(crate.visible);
    }

    @Test
    public void deathTriggersActOnTheSpriteTheyName() {
        LevelSprite crate = sprite(51);
        LevelSprite guard = sprite(31);
        for (LevelSprite s : new LevelSprite[] {crate, guard}) {
            s.actor.triggerBits = 2;
            s.actor.actionCode = -5;
        }
        boolean gravity = crate.gravity;
        heroAt(crate.x - 20);
        phone.press(53);
        phone.frames(1);
        assertEquals(7, crate.state);
        assertEquals(!gravity, crate.gravity);

        gravity = guard.gravity;
        heroAt(guard.x - 20);
        for (int i = 0; i < 10 && guard.hp > 0; i++) {
            phone.press(53);
            phone.frames(3);
        }
        assertEquals(0, guard.hp);
        assertEquals(!gravity, guard.gravity);
    }

    @Test
    public void aTextOrIconShownWhileEveryEffectIsBusyTakesTheLastSlot() {
        // With all 20 slots busy, showText and then showIcon each take slot 19 rather than being
        // dropped, the later one replacing the earlier.
        for (int i = 0; i < 20; i++) {
            level.effects[i].kind = 2;
        }
        GameCanvas.level.showText("Level Up", 0, 0, 0xffff00, true);
        assertEquals(1, level.effects[19].kind);
        GameCanvas.level.showIcon((short) 81, 22, 0, 0);
        assertEquals(2, level.effects[19].kind);
    }

    @Test
    public void touchedGuardChasesAndStrikesTheHeroWhoFlashes() {
        LevelSprite guard = sprite(31);
        // From 14 px the guard lands a 3 hp hit within 40 frames: the bar drops below its full 66
        // and flashTimer runs, and the next frame takes nothing more. Later, in mode 5, the guard
        // must shorten a 40 px gap within three frames.
        heroAt(guard.x - 14);
        int hp = hero().hp;
        for (int i = 0; i < 40 && hero().hp == hp; i++) {
            phone.frames(1);
        }
        assertEquals(hp - 3, hero().hp);
        assertTrue(GameScreen.player.barWidth < 66);
        assertTrue(GameScreen.player.flashTimer > 0);
        phone.frames(1);
        assertEquals(hp - 3, hero().hp);
        for (int i = 0; i < 20 && guard.state != 5; i++) {
            phone.frames(1);
        }
        heroAt(guard.x - 40);
        assertEquals(5, guard.mode);
        int distance = Math.abs(guard.x - hero().x);
        phone.frames(3);
        assertTrue(Math.abs(guard.x - hero().x) < distance);
    }

    @Test
    public void trapHurtsOnItsPeriod() {
        // Standing on the trap for 25 frames costs exactly 3 hp, and the trap keeps its -1 hp.
        LevelSprite trap = sprite(21);
        heroAt(trap.x);
        int hp = hero().hp;
        phone.frames(25);
        assertEquals(hp - 3, hero().hp);
        assertEquals(-1, trap.hp);
    }

    @Test
    public void shooterShotsHurtTheHero() {
        LevelSprite shooter = sprite(32);
        heroAt(shooter.x - 80);
        int hp = hero().hp;
        for (int i = 0; i < 80 && hero().hp == hp; i++) {
            phone.frames(1);
        }
        assertTrue(hero().hp < hp);
    }

    @Test
    public void shooterFiresOnEachPeriod() {
        LevelSprite shooter = sprite(32);
        heroAt(shooter.x - 40);
        int shots = 0;
        int[] lastY = new int[10];
        // Over two periods plus two frames, a flying marker of type 87 counts as a new shot if its
        // slot was empty on the frame before, or if its y is smaller than the last one seen. Two
        // shots are expected.
        for (int i = 0; i < 2 * shooter.period + 2; i++) {
            phone.frames(1);
            for (int m = 0; m < 10; m++) {
                Sprite shot = level.markers[m];
                boolean flying = shot.life > 0 && shot.typeId == 87;
                if (flying && (lastY[m] == 0 || shot.y < lastY[m])) {
                    shots++;
                }
                lastY[m] = flying ? shot.y : 0;
            }
        }
        assertEquals(2, shots);
    }

    @Test
    public void hashCyclesOwnedWeaponsAndShotsFlyAndHurt() {
        // Setting items[0] to 0 makes slot 0 owned. '#' selects it, and the hero equips type 66
        // and takes it as its typeId. The next '#' goes to items.length with nothing equipped, and
        // a third wraps back to slot 0 for the shot below.
        GameScreen.player.items[0] = 0;
        phone.press(35);
        assertEquals(0, GameScreen.player.selectedSlot);
        assertEquals(66, hero().equipped);
        assertEquals(66, hero().typeId);
        phone.press(35);
        assertEquals(GameScreen.player.items.length, GameScreen.player.selectedSlot);
        assertEquals(-1, hero().equipped);
        phone.press(35);

        LevelSprite guard = sprite(31);
        heroAt(guard.x - 90);
        // From 90 px a strike launches marker 0, of type 86, which moves right and hurts the guard
        // within nine frames.
        phone.press(53);
        Sprite shot = level.markers[0];
        assertEquals(86, shot.typeId);
        assertTrue(shot.life > 0);
        int x = shot.x;
        phone.frames(1);
        assertTrue(shot.x > x);
        phone.frames(8);
        assertTrue(guard.hp < 40);
    }

    @Test
    public void fallingIntoThePitRespawnsWhileRevivesLast() {
        // With one revive, a fall at x 600 shows screen 43, spends the revive, and 30 frames later
        // play resumes on screen 41 at full hp. A second fall with no revive left shows screen 44
        // and ends in state -4 with play inactive.
        GameScreen.player.revives = 1;
        heroAt(600);
        phone.frames(10);
        assertEquals(43, GameCanvas.level.currentScreen);
        assertEquals(0, GameScreen.player.revives);
        phone.frames(30);
        assertEquals(41, GameCanvas.level.currentScreen);
        assertEquals(hero().maxHp, hero().hp);

        heroAt(600);
        phone.frames(10);
        assertEquals(44, GameCanvas.level.currentScreen);
        phone.frames(25);
        assertEquals(-4, GameCanvas.currentState);
        assertFalse(GameCanvas.gameActive);
    }
}
