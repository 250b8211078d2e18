/*
 * Follows a game past LV0: the story trigger, the stage jump at x 980 into the shop on screen 42,
 * buying, leaving for stage 4, the teleporter back, the last story, save and continue, and stage
 * sounds. The shop is private in GameScreen, so it is read by reflection through TitleTest.field.
 * The story and shop helpers press '5' (53) in bounded loops, so a screen that never leaves ends
 * the loop instead of hanging the test.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Triggers, story screens, stage change, shop, save and continue, sound. */
public class ProgressTest {
    private Phone phone;

    @Before
    public void startNewGame() throws Exception {
        phone = new Phone();
        phone.newGame();
    }

    private LevelScene level() {
        return GameCanvas.level.level;
    }

    private LevelSprite hero() {
        return Phone.hero();
    }

    private void heroAt(int x) {
        phone.heroAt(x);
    }

    /** Takes the hero from LV0 through the stage jump into the shop. */
    private void toShop() {
        // x 980 holds LV0's stage jump; two frames after the move the shop screen, 42, is up.
        heroAt(980);
        phone.frames(2);
        assertEquals(42, GameCanvas.level.currentScreen);
    }

    private void shopSelect(int entry) {
        // Each '2' moves the selection one entry forward, wrapping past the last.
        while (((ShopMenu) field("shop")).selected != entry) {
            phone.press(50);
        }
    }

    private Object field(String name) {
        try {
            return TitleTest.field(GameCanvas.level, name);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Turns the story's pages with 5 until the story screen is left. */
    private void readStory() {
        // Each turn runs six frames, press's two plus four more, which covers the 5-update wait
        // StoryScreen sets after each accepted key. The loop stops as soon as the state leaves -6.
        for (int i = 0; i < 60 && GameCanvas.currentState == -6; i++) {
            phone.press(53);
            phone.frames(4);
        }
    }

    /** Leaves the shop for LV4. */
    private void leaveShop() {
        // Entry 5 leaves the shop. Up to 40 frames wait for screen 41, then '5' arms the keys the
        // way Phone.play does.
        shopSelect(5);
        phone.press(53);
        for (int i = 0; i < 40 && GameCanvas.level.currentScreen != 41; i++) {
            phone.frames(1);
        }
        phone.press(53);
    }

    @Test
    public void storyTriggerShowsItsPagesThenPlayGoesOn() {
        // x 330 holds LV0's first story trigger. After reading, play resumes on screen 41, and a
        // second visit leaves the state at -5, so the story shows only once.
        heroAt(330);
        phone.frames(1);
        assertEquals(-6, GameCanvas.currentState);
        assertEquals(1, phone.canvas.storyNumber);
        readStory();
        assertEquals(-5, GameCanvas.currentState);
        assertEquals(41, GameCanvas.level.currentScreen);
        heroAt(330);
        assertEquals(-5, GameCanvas.currentState);
    }

    @Test
    public void shopBrowsesBuysAndTellsWhy() {
        toShop();
        ShopMenu shop = (ShopMenu) field("shop");
        phone.press(50);
        assertEquals(1, shop.selected);
        // '8' moves back: two presses from entry 1 pass 0 and wrap to count-1, and the '2' after
        // it wraps on to 0.
        phone.press(56);
        phone.press(56);
        assertEquals(shop.count - 1, shop.selected);
        phone.press(50);

        // Entry 0 with 10 gold fails with result 1 and buys nothing. With 200 gold it succeeds
        // with result 0, costs 30 (leaving 170) and fills items[0].
        GameScreen.player.gold = 10;
        phone.press(53);
        assertEquals(1, shop.resultIndex);
        assertEquals(-1, GameScreen.player.items[0]);

        GameScreen.player.gold = 200;
        phone.press(53);
        assertEquals(0, shop.resultIndex);
        assertEquals(0, GameScreen.player.items[0]);
        assertEquals(170, GameScreen.player.gold);
        // Buying what is already owned gives result 4 and takes no gold.
        phone.press(53);
        assertEquals(4, shop.resultIndex);
        assertEquals(170, GameScreen.player.gold);

        // Entry 3 at full hp gives result 2. At 4 hp it refills to maxHp with result 0.
        shopSelect(3);
        phone.press(53);
        assertEquals(2, shop.resultIndex);
        GameScreen.player.hp = 4;
        phone.press(53);
        assertEquals(0, shop.resultIndex);
        assertEquals(GameScreen.player.maxHp, GameScreen.player.hp);

        shopSelect(4);
        // Entry 4 with 3 revives already held gives result 3.
        GameScreen.player.revives = 3;
        phone.press(53);
        assertEquals(3, shop.resultIndex);
    }

    @Test
    public void leavingTheShopLoadsTheNextStageAtItsStart() {
        toShop();
        // Gold is set to 0 first, so leaving takes no money. Stage 4 loads with pendingStage 1,
        // the hero at 40, and player.sprite the same object as the focused sprite.
        GameScreen.player.gold = 0;
        leaveShop();
        assertEquals(4, GameCanvas.level.stageId);
        assertEquals(1, GameScreen.pendingStage);
        assertEquals(40, hero().x);
        assertSame(GameScreen.player.sprite, hero());
    }

    @Test
    public void conditionBitUnlocksTheTeleporterThatLeadsBack() {
        toShop();
        leaveShop();
        LevelSprite teleporter = null;
        for (int i = 0; i < level().spriteCount; i++) {
            if (level().sprites[i].kind == 5) {
                teleporter = level().sprites[i];
            }
        }
        // In stage 4 the teleporter (kind 5) is in state 1 at x 300 and turns to state 2 only
        // after the hero has been to x 160. '2' then takes play back to stage 0 with pendingStage
        // 2.
        heroAt(300);
        assertEquals(1, teleporter.state);
        heroAt(160);
        heroAt(300);
        assertEquals(2, teleporter.state);
        phone.press(50);
        phone.play();
        assertEquals(0, GameCanvas.level.stageId);
        assertEquals(2, GameScreen.pendingStage);
        assertEquals(40, hero().x);
    }

    @Test
    public void kindElevenEnemyAttacksShootsAndIsHurtByTheBoughtWeapon() {
        toShop();
        // 30 gold buys entry 0, the weapon. The kind 11 enemy reaches state 4 within one period
        // and fires a type 87 shot. '#' then equips the weapon, and one strike takes exactly 10
        // hp.
        GameScreen.player.gold = 30;
        phone.press(53);
        leaveShop();
        LevelSprite enemy = null;
        for (int i = 0; i < level().spriteCount; i++) {
            if (level().sprites[i].kind == 11) {
                enemy = level().sprites[i];
            }
        }
        heroAt(enemy.x - 60);
        for (int i = 0; i <= enemy.period && enemy.state != 4; i++) {
            phone.frames(1);
        }
        assertEquals(4, enemy.state);
        assertEquals(87, level().markers[0].typeId);
        assertTrue(level().markers[0].life > 0);
        phone.press(35);
        phone.press(53);
        phone.frames(2);
        assertEquals(enemy.maxHp - 10, enemy.hp);
    }

    @Test
    public void lastStoryEndsAtTheTitle() {
        toShop();
        leaveShop();
        // x 440 in stage 4 starts story 10, which StoryScreen ends with state -8. Two frames after
        // the reading, the canvas is at the title (-4) with play inactive.
        heroAt(440);
        phone.frames(1);
        assertEquals(-6, GameCanvas.currentState);
        assertEquals(10, phone.canvas.storyNumber);
        readStory();
        phone.frames(2);
        assertEquals(-4, GameCanvas.currentState);
        assertFalse(GameCanvas.gameActive);
    }

    @Test
    public void continueBringsBackTheSavedStage() {
        toShop();
        GameScreen.player.gold = 200;
        phone.press(53);
        leaveShop();
        // After the quit and Continue (entry 2), stage 4, gold 170 and the weapon come back, but
        // hp is full rather than the 6 set after the stage began.
        hero().hp = 6;
        GameScreen.player.hp = 6;

        phone.press(-6);
        phone.frames(1);
        while (GameCanvas.titleScreen.selectedIndex != 6) {
            phone.press(-4);
        }
        phone.press(-5);
        phone.frames(1);
        phone.press(-4);
        phone.press(-5);
        phone.frames(1);
        assertFalse(GameCanvas.gameActive);

        GameCanvas.titleScreen.selectedIndex = 2;
        phone.press(-5);
        phone.play();
        assertEquals(4, GameCanvas.level.stageId);
        assertEquals(40, hero().x);
        assertEquals(170, GameScreen.player.gold);
        assertEquals(0, GameScreen.player.items[0]);
        assertEquals(hero().maxHp, hero().hp);
    }

    @Test
    public void continueWithoutASaveStartsANewGame() {
        // -4 moves the menu from entry 1 to 2. With no save, Continue starts LV0 from the
        // beginning with 0 gold.
        phone.press(-6);
        phone.frames(1);
        phone.press(-4);
        phone.press(-5);
        phone.play();
        assertEquals(0, GameCanvas.level.stageId);
        assertEquals(40, hero().x);
        assertEquals(0, GameScreen.player.gold);
    }

    @Test
    public void stageSoundsAreRegisteredAndPlayedWithoutADevice() throws Exception {
        toShop();
        leaveShop();
        // soundCount is private and static, so it is read by reflection with a null instance.
        // Stage 4 registers one sound, and play stays on screen 41 after x 100.
        java.lang.reflect.Field count = SoundEffects.class.getDeclaredField("soundCount");
        count.setAccessible(true);
        assertEquals(1, count.get(null));
        heroAt(100);
        phone.frames(2);
        assertEquals(41, GameCanvas.level.currentScreen);
    }
}
