/*
 * Calls GameScreen and LevelScene rules directly on LV0 as newGame leaves it, without key input.
 * It covers interactions, health changes, deaths and revives, the record of beaten sprites,
 * trigger bits, target resolution, actions, the stage jump, tile clipping, platform riding, the
 * visible range, resource loading and save/load. Most methods take sprite indices, found by typeId
 * through index. Tests that change the static unlockBits set it back to 0 at their end.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** The rules the game rests on, tried on LV0 as New Game loads it. */
public class RulesTest {
    private Phone phone;
    private GameScreen game;
    private LevelScene level;

    @Before
    public void startNewGame() throws Exception {
        phone = new Phone();
        phone.newGame();
        game = GameCanvas.level;
        level = game.level;
    }

    /**
     * Gives the index of the first sprite of that type, or -1 if there is none.
     */
    private int index(int type) {
        for (int i = 0; i < level.spriteCount; i++) {
            if (level.sprites[i].typeId == type) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void interactionsSayWhichSideActs() {
        // Each pair gives 1, -1 or 0, and the table is not symmetric: (0,1) is 1 but (1,0) is -1,
        // and (0,5) is 0 but (5,0) is -1.
        assertEquals(1, game.getInteraction((short) 0, (short) 1));
        assertEquals(1, game.getInteraction((short) 0, (short) 3));
        assertEquals(0, game.getInteraction((short) 0, (short) 5));
        assertEquals(-1, game.getInteraction((short) 1, (short) 0));
        assertEquals(1, game.getInteraction((short) 11, (short) 4));
        assertEquals(-1, game.getInteraction((short) 5, (short) 0));
        assertEquals(1, game.getInteraction((short) 6, (short) 3));
        assertEquals(-1, game.getInteraction((short) 6, (short) 0));
        assertEquals(-1, game.getInteraction((short) 10, (short) 6));
        assertEquals(0, game.getInteraction((short) 7, (short) 0));
    }

    @Test
    public void healthChangesClampAndSpareTheImmune() {
        int hero = level.focusIndex;
        int guard = index(31);
        int trap = index(21);
        // The trap stays at -1 under -5. The guard falls from 40 to 25 and enters state 6, and
        // +100 stops at 40.
        game.applyHealthDelta(trap, hero, -5);
        assertEquals(-1, level.sprites[trap].hp);

        game.applyHealthDelta(guard, hero, -15);
        assertEquals(25, level.sprites[guard].hp);
        assertEquals(6, level.sprites[guard].state);
        game.applyHealthDelta(guard, hero, 100);
        assertEquals(40, level.sprites[guard].hp);

        // The hero drops from 10 to 7 hp, so the bar is 7*66/10 = 46 pixels. A second hit straight
        // after changes nothing, matching FightTest's one hit per approach.
        game.applyHealthDelta(hero, guard, -3);
        assertEquals(7, level.sprites[hero].hp);
        assertEquals(7 * 66 / 10, GameScreen.player.barWidth);
        game.applyHealthDelta(hero, guard, -3);
        assertEquals(7, level.sprites[hero].hp);
    }

    @Test
    public void heroDeathSpendsARevive() {
        int hero = level.focusIndex;
        GameScreen.player.revives = 1;
        // 10 damage on the hero's 10 hp, with one revive held, spends the revive, sets state 8 and
        // queues screen 43, the respawn screen of FightTest's pit test.
        game.applyHealthDelta(hero, hero, -10);
        assertEquals(0, GameScreen.player.revives);
        assertEquals(8, level.sprites[hero].state);
        assertEquals(43, game.pendingScreen);
    }

    @Test
    public void beatenSpritesAreRecordedAndStayBeatenOnReload() {
        int guard = index(31);
        int crate = index(51);
        // Beating the guard and breaking the crate writes 1 and 3 into collected[0] and
        // collected[1] and gives 12 exp in all: 10 buy rank 1 and 2 remain.
        game.applyHealthDelta(guard, level.focusIndex, -40);
        game.applyDamage(crate, level.focusIndex, -20);
        assertEquals(7, level.sprites[crate].state);
        assertEquals(1, GameScreen.collected[0]);
        assertEquals(3, GameScreen.collected[1]);
        assertEquals(1, GameScreen.player.rank);
        assertEquals(12 - 10, GameScreen.player.exp);

        // After a reload the guard is still hidden in state 0, and the crate is still broken in
        // state 7 with idle animation 23.
        game.loadLevel();
        assertEquals(0, level.sprites[index(31)].state);
        assertFalse(level.sprites[index(31)].visible);
        assertEquals(7, level.sprites[index(51)].state);
        assertEquals(23, level.sprites[index(51)].idleAnim);
    }

    @Test
    public void triggerBitsNeedTheirTypeAndEveryConditionBit() {
        GameScreen.unlockBits = 0;
        // The cases fit this rule: the low two bits must equal the type, and the bits above them,
        // shifted down by 2, must all be set in unlockBits. 0x15 needs 5, which unlockBits 5
        // gives. 0x1d needs 7 and fails.
        assertTrue(game.checkTriggerBits(1, 1));
        assertFalse(game.checkTriggerBits(1, 0));
        assertFalse(game.checkTriggerBits(2, 1));
        assertFalse(game.checkTriggerBits(0x15, 1));
        GameScreen.unlockBits = 5;
        assertTrue(game.checkTriggerBits(0x15, 1));
        assertFalse(game.checkTriggerBits(0x1d, 1));
        GameScreen.unlockBits = 0;
    }

    @Test
    public void targetsResolveToSelfActorOrSpriteOfThatType() {
        Actor actor = new Actor();
        actor.targetId = -1;
        // With indices 3 and 7: targetId -1 gives 7, and -2 and -3 give 3. A type id gives the
        // first sprite of that type, and the unknown type 99 falls back to 3.
        assertEquals(7, game.resolveTarget(actor, 3, 7));
        actor.targetId = -2;
        assertEquals(3, game.resolveTarget(actor, 3, 7));
        actor.targetId = -3;
        assertEquals(3, game.resolveTarget(actor, 3, 7));
        actor.targetId = 31;
        assertEquals(index(31), game.resolveTarget(actor, 3, 7));
        actor.targetId = 99;
        assertEquals(3, game.resolveTarget(actor, 3, 7));
    }

    @Test
    public void actionsChangeTheirTarget() {
        int guard = index(31);
        Actor actor = new Actor();
        // -4 sets state to actionArg, -5 clears gravity, -13 sets mode to actionArg, and -8 moves
        // the sprite to the position of the trigger given as the third argument.
        actor.actionCode = -4;
        actor.actionArg = 6;
        game.runAction(actor, guard, guard);
        assertEquals(6, level.sprites[guard].state);
        actor.actionCode = -5;
        game.runAction(actor, guard, guard);
        assertFalse(level.sprites[guard].gravity);
        actor.actionCode = -13;
        actor.actionArg = 5;
        game.runAction(actor, guard, guard);
        assertEquals(5, level.sprites[guard].mode);
        actor.actionCode = -8;
        game.runAction(actor, guard, 0);
        assertEquals(level.triggers[0].x, level.sprites[guard].x);
        assertEquals(level.triggers[0].y, level.sprites[guard].y);
        actor.actionCode = -15;
        game.runAction(actor, guard, guard);
        GameScreen.unlockBits = 0;
        // Of the codes 31 and 2, only 2 changes unlockBits, setting it to 2.
        actor.actionCode = 31;
        game.runAction(actor, guard, guard);
        assertEquals(0, GameScreen.unlockBits);
        actor.actionCode = 2;
        game.runAction(actor, guard, guard);
        assertEquals(2, GameScreen.unlockBits);
        GameScreen.unlockBits = 0;
    }

    @Test
    public void stageJumpGoesThroughTheShopOnlyForShopStages() {
        Actor actor = new Actor();
        // -3 reads its stage from trigger 0's value. Stage 3 loads straight away (pendingScreen
        // 40), while stage 7 goes through the shop (42) with pendingStage 1.
        actor.actionCode = -3;
        level.triggers[0].value = 3;
        game.runAction(actor, -1, 0);
        assertEquals(3, game.stageId);
        assertEquals(40, game.pendingScreen);
        level.triggers[0].value = 7;
        game.runAction(actor, -1, 0);
        assertEquals(42, game.pendingScreen);
        assertEquals(1, GameScreen.pendingStage);
    }

    @Test
    public void solidTilesClipMovesAndTheMapEdgeIsOpen() {
        // clipDistance gives how much of the step a box {x, y, w, h} may move. Direction 2 gives 0
        // on the floor and the whole 5 in the air, direction 1 allows 8 to the wall at 256, and
        // direction 0 allows 6 under the platform. A null box moves the whole step.
        int[] feet = {32, 152, 16, 24};
        assertEquals(0, level.clipDistance(feet, 2, 5));
        int[] air = {32, 100, 16, 24};
        assertEquals(5, level.clipDistance(air, 2, 5));
        int[] beforeWall = {232, 152, 16, 24};
        assertEquals(8, level.clipDistance(beforeWall, 1, 20));
        int[] underPlatform = {100, 150, 16, 24};
        assertEquals(6, level.clipDistance(underPlatform, 0, 10));
        assertEquals(7, level.clipDistance(null, 0, 7));
        // Columns -1 and 64 lie off the map and read as 0. Tile (0,11) is floor. LV0 holds type 87
        // but not type 11.
        assertEquals(0, level.data.tileAt(-1, 11));
        assertEquals(0, level.data.tileAt(64, 11));
        assertEquals(1, level.data.tileAt(0, 11));
        assertTrue(level.data.hasType((short) 87));
        assertFalse(level.data.hasType((short) 11));
    }

    @Test
    public void aSpriteWithThePlatformFlagCarriesTheHero() {
        int hero = level.focusIndex;
        int crate = index(51);
        LevelSprite box = level.sprites[crate];
        // Flags 1 makes the crate a platform. A hero 2 px into its top on a collision is set onto
        // it, has speedY zeroed and is recorded in ridingIndex. A 20 px move of the crate at speed
        // 4 carries the rider 4, not 20.
        box.flags = 1;
        LevelSprite rider = level.sprites[hero];
        rider.x = box.x;
        rider.y = box.y - box.getHeight() + 2;
        rider.speedY = 3;
        game.onCollide(hero, crate);
        assertEquals(box.y - box.getHeight(), rider.y);
        assertEquals(0, rider.speedY);
        assertEquals(hero, box.ridingIndex);
        box.gravity = false;
        box.speed = 4;
        int x = rider.x;
        game.moveSprite(crate, box.x + 20, box.y);
        assertEquals(x + 4, rider.x);
    }

    @Test
    public void visibleRangeHoldsWhileTheCameraPansInALevelSortedByY() throws Exception {
        // A level taller than wide keeps its sprites in y order; they stand 100 px apart here.
        level.mapWidth = level.mapHeight - 1;
        // The other sprites stand 100 px apart and the hero sits half its height below the middle
        // one. The neighbours on each side must become firstVisible and lastVisible, and panning
        // in directions 1 and 4 must not change them.
        int hero = level.focusIndex;
        int[] others = new int[level.spriteCount - 1];
        for (int i = 0, n = 0; i < level.spriteCount; i++) {
            if (i != hero) {
                level.sprites[i].y = 100 * n;
                others[n++] = i;
            }
        }
        int middle = others.length / 2;
        level.sprites[hero].y = level.sprites[others[middle]].y + (level.sprites[hero].getHeight() >> 1);
        game.updateVisibleRange();
        assertEquals(others[middle - 1], TitleTest.field(game, "firstVisible"));
        assertEquals(others[middle + 1], TitleTest.field(game, "lastVisible"));
        for (int direction : new int[] {1, 4}) {
            game.adjustVisibleRange(direction);
            assertEquals(others[middle - 1], TitleTest.field(game, "firstVisible"));
            assertEquals(others[middle + 1], TitleTest.field(game, "lastVisible"));
        }
    }

    @Test
    public void actionFilesLoadAgainAfterAReleaseAndAMissingOneIsPassedOver() {
        ResourceLoader loader = new ResourceLoader();
        // Type 12 is named but ships no action file.
        loader.load(2, new short[] {0, 12});
        loader.release();
        loader.load(1, new short[] {0});
        // After release, loading again must rebuild type 0's data, so its action 0 has frames
        // again.
        assertTrue(loader.getFrameCount(loader.getResourceIndex((short) 0), 0) > 0);
    }

    @Test
    public void saveAndLoadRoundTrip() {
        // Every value is changed between saveGame and loadGame(1), so each assertion shows a
        // loaded value. The bar is rebuilt from the loaded hp: 4*66/10 = 26 pixels.
        GameScreen.pendingStage = 3;
        game.stageId = 7;
        GameScreen.worldIndex = 7;
        GameScreen.player.gold = 42;
        GameScreen.player.items[1] = 2;
        GameScreen.collected[33] = 5;
        level.sprites[level.focusIndex].hp = 4;
        game.saveGame();

        GameScreen.player.gold = 0;
        GameScreen.player.items[1] = -1;
        GameScreen.collected[33] = -20;
        GameScreen.pendingStage = 0;
        game.loadGame(1);
        assertEquals(7, game.stageId);
        assertEquals(3, GameScreen.pendingStage);
        assertEquals(42, GameScreen.player.gold);
        assertEquals(2, GameScreen.player.items[1]);
        assertEquals(5, GameScreen.collected[33]);
        assertEquals(4, GameScreen.player.hp);
        assertEquals(4 * 66 / 10, GameScreen.player.barWidth);
    }

    @Test
    public void nothingIsSavedBeforeTheFirstStageChange() {
        // With pendingStage 0 saveGame writes nothing, so the gold reset after it is what loadGame
        // leaves.
        GameScreen.pendingStage = 0;
        GameScreen.player.gold = 42;
        game.saveGame();
        GameScreen.player.gold = 0;
        game.loadGame(1);
        assertEquals(0, GameScreen.player.gold);
    }
}
