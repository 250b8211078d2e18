/*
 * Turns the object list read by LevelData into runtime objects. load reads the data and, for a
 * non-empty level, runs buildSprites, which makes one pass over the objects and routes each by
 * type to path entries, the start sprite, sound actors, trigger zones or level sprites;
 * applyAttribute fills whichever slot the current counters point at. After the pass, the distinct
 * type ids go to the ResourceLoader, the marker, effect and coin pools are built on that loader,
 * linked sprites get copied paths, and sprites are sorted along the longer map axis. Moving,
 * painting and options pass straight to LevelData, and clipDistance shortens a move against tiles
 * where tileAt returns 1. buildSprites reads layerCount, tile sizes and map size, so these must
 * hold the level's values once data.load returns.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Holds one loaded level: the sprites, the type>100 objects kept in triggers, the type-100
 * entries used to build sprite chains, and the distinct type ids handed to cache.
 */
public final class LevelScene {

    public LevelData data;
    private ResourceLoader cache;
    /**
     * Number of distinct ids stored; ids itself may be longer than this.
     */
    private int idCount;
    private short[] ids;
    public int mapWidth;
    public int mapHeight;
    public int tileWidth;
    public int tileHeight;
    public int tileShiftX;
    public int tileShiftY;
    public int layerCount;
    public boolean enabled;
    /**
     * Path entries from type-100 objects, indexed by entryCount; the arrays live only during
     * buildSprites and are nulled at its end.
     */
    private int entryCount;
    private int[] entryX;
    private int[] entryY;
    private short[] entryTypes;
    private short[] entryIds;
    private byte[] entryFlags;
    /**
     * Non-null only while a type-104 object's attributes are being applied.
     */
    private Actor currentSound;
    public int spriteCount;
    public LevelSprite[] sprites;
    /**
     * For each layer, one more than the highest sprite row seen, so 0 means no sprite uses that
     * layer.
     */
    public int[] slotUsage;
    /**
     * Index of the start sprite; it stays -1 when no start point matches GameScreen.pendingStage.
     */
    public int focusIndex = -1;
    public int triggerCount;
    public TriggerZone[] triggers;
    public Effect[] effects;
    public Sprite[] markers;
    public Sprite[] coins;

    public LevelScene() {
        if (data == null) {
            // LevelData receives this scene as a back-reference.
            data = new LevelData(this);
        }
        if (cache == null) {
            cache = new ResourceLoader();
        }
    }

    /**
     * Appends id unless a linear search finds it already stored. ids starts with data.count slots
     * and grows one slot at a time. Example: with ids {5, 7} full, adding 9 makes a 3-slot copy
     * {5, 7, 9}, while adding 5 changes nothing.
     */
    private void addId(short id) {
        int index = 0;

        if (idCount != 0) {
            while (id != ids[index]) {
                index++;

                if (index == idCount) {
                    break;
                }
            }
            if (index == idCount) {
                if (idCount == ids.length) {
                    short[] oldIds = ids;

                    ids = new short[idCount + 1];
                    for (int copy = 0; copy < idCount; copy++) {
                        ids[copy] = oldIds[copy];
                    }
                }
                ids[idCount] = id;
                idCount++;
            }
        } else {
            // The empty case writes ids[0] directly, which needs one slot; load creates ids only
            // when data.count is non-zero.
            ids[idCount] = id;
            idCount++;
        }
    }

    /**
     * Drops the sprite and trigger arrays and releases the cache; load must run again before the
     * scene is used.
     */
    public void reset() {
        sprites = null;
        slotUsage = null;
        triggers = null;
        if (data != null) {
            data.clear();
        }
        if (cache != null) {
            cache.release();
        }
    }

    public void load(String name) {
        data.load(name);
        // An empty level returns before ids and the sprite arrays are replaced, so whatever an
        // earlier load left stays unless reset ran.
        if (data.count == 0) {
            return;
        }
        idCount = 0;
        ids = new short[data.count];
        buildSprites();
    }

    public void setOption(int option, boolean first, boolean second) {
        data.setOption(option, first, second);
    }

    public void moveTo(int x, int y, int z) {
        data.moveTo(x, y, z);
    }

    public void paint(Graphics graphics, int x, int y, int z) {
        data.paint(graphics, x, y, z);
    }

    /**
     * Box is {x, y, width, height}, and the strip positions make dir 0 up, 1 right, 2 down and 3
     * left. A strip of the given distance is laid against that side. For each tile it touches
     * where tileAt returns 1, the distance is cut to the gap between the box edge and that tile,
     * and the smallest result wins.
     */
    public int clipDistance(int[] box, int dir, int distance) {
        int clipped;
        if (box == null) {
            return distance;
        }
        clipped = distance;
        int x0,x1,y0,y1;
        switch (dir) {
            case 0:
                x0 = box[0];
                x1 = box[0] + box[2];
                y0 = box[1] - distance;
                y1 = box[1];
                break;
            case 1:
                x0 = box[0] + box[2];
                x1 = box[0] + box[2] + distance;
                y0 = box[1];
                y1 = box[1] + box[3];
                break;
            case 2:
                x0 = box[0];
                x1 = box[0] + box[2];
                y0 = box[1] + box[3];
                y1 = box[1] + box[3] + distance;
                break;
            case 3:
                x0 = box[0] - distance;
                x1 = box[0];
                y0 = box[1];
                y1 = box[1] + box[3];
                break;
            default:
                return distance;
        }
        // The far bound uses x1 - 1 and y1 - 1, so a strip ending exactly on a tile border does
        // not reach the next tile. Arithmetic shifts floor, so negative coordinates give negative
        // tile indices.
        for (int tx = x0 >> tileShiftX; tx <= x1 - 1 >> tileShiftX; tx++) {
            for (int ty = y0 >> tileShiftY; ty <= y1 - 1 >> tileShiftY; ty++) {
                if (data.tileAt(tx, ty) != 1) {
                continue;
                }
                switch (dir) {
                    case 0:
                        clipped = Math.min(clipped, distance - ((ty + 1 << tileShiftY) - y0));
                        break;
                    case 1:
                        clipped = Math.min(clipped, distance - (x1 - (tx << tileShiftX)));
                        break;
                    case 2:
                        // Example with 16-pixel tiles: box y 0, height 16 and distance 20 give y0
                        // 16, y1 36 and rows 1 to 2. A solid row 2 gives 20 - (36 - 32) = 16, so
                        // the box stops touching it at y 32. If y0 starts inside a solid tile, the
                        // result is negative: y0 20 and a solid row 1 give 20 - (40 - 16) = -4.
                        clipped = Math.min(clipped, distance - (y1 - (ty << tileShiftY)));
                        break;
                    case 3:
                        clipped = Math.min(clipped, distance - ((tx + 1 << tileShiftX) - x0));
                        break;
                    default:
                        break;
                }
            }
        }
        return clipped;
    }

    /**
     * One pass over the level objects. applyAttribute writes into the slot at the current
     * spriteCount, triggerCount or entryCount, or into currentSound. Each counter is advanced
     * only after that object's attributes are applied.
     */
    private void buildSprites() {
        spriteCount = 0;
        sprites = new LevelSprite[data.count];
        triggerCount = 0;
        // Room for ten trigger objects; an eleventh throws ArrayIndexOutOfBoundsException.
        triggers = new TriggerZone[10];
        entryCount = 0;
        entryX = new int[data.count];
        entryY = new int[data.count];
        entryTypes = new short[data.count];
        entryIds = new short[data.count];
        entryFlags = new byte[data.count];
        slotUsage = new int[layerCount];
        for (int i = 0; i < layerCount; i++) {
            slotUsage[i] = 0;
        }
        for (int i = 0; i < data.count; i++) {
            // The entry's position is stored here, and applyAttribute fills its type, next id and
            // wait value at the same entryCount.
            if (data.types[i] == 100) {
                entryX[entryCount] = data.xs[i];
                entryY[entryCount] = data.ys[i];
                for (int j = 0; j < data.subCounts[i]; j++) {
                    applyAttribute(i, j);
                }
                entryCount++;
            } else if (data.types[i] == 102) {
                int j = 0;

                // There is no bound check, so a type-102 object must carry attribute -15846. Its
                // ref is then compared with GameScreen.pendingStage.
                while (data.attrIds[i][j] != -15846) {
                    j++;
                }
                if (data.attrRefs[i][j] == GameScreen.pendingStage && data.hasType((short) 0)) {
                    focusIndex = spriteCount;
                    // A fresh start sprite is built for stage 0 or when allowRestart is set.
                    // Otherwise the player's existing sprite is reused: only position, state,
                    // frame and facing are reset, from waitState, idleAnim and spawnFacing, so its
                    // other fields carry over.
                    if (GameScreen.pendingStage == 0 || GameCanvas.allowRestart) {
                        sprites[spriteCount] = new LevelSprite((short) 0);
                        sprites[spriteCount].kind = getCategory((short) 0);
                        sprites[spriteCount].x = data.xs[i];
                        sprites[spriteCount].y = data.ys[i];
                        sprites[spriteCount].speed = 9;
                        sprites[spriteCount].facing = 1;
                        sprites[spriteCount].spawnFacing = sprites[spriteCount].facing;
                        sprites[spriteCount].defense = 30;
                        sprites[spriteCount].state = 2;
                        sprites[spriteCount].waitState = sprites[spriteCount].state;
                        sprites[spriteCount].behavior = 0;
                        sprites[spriteCount].row = 2;
                        sprites[spriteCount].maxHp = 10;
                    } else {
                        sprites[spriteCount] = GameScreen.player.sprite;
                        sprites[spriteCount].x = data.xs[i];
                        sprites[spriteCount].y = data.ys[i];
                        sprites[spriteCount].state = sprites[spriteCount].waitState;
                        sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                        sprites[spriteCount].facing = sprites[spriteCount].spawnFacing;
                    }
                    addId((short) 0);
                    // Example: row 2 on a layer whose usage is 1 raises that usage to 3.
                    if (sprites[spriteCount].row >= slotUsage[sprites[spriteCount].layer]) {
                        slotUsage[sprites[spriteCount].layer] = sprites[spriteCount].row + 1;
                    }
                    // For a reused player sprite, the typeId comes from that sprite rather than
                    // from this object.
                    if (data.hasType(sprites[spriteCount].typeId)) {
                        addId(sprites[spriteCount].typeId);
                    }
                    spriteCount++;
                }
            } else if (data.types[i] == 104) {
                currentSound = new Actor();
                for (int j = 0; j < data.subCounts[i]; j++) {
                    applyAttribute(i, j);
                }
                // The actor is handed to SoundEffects and currentSound is cleared, so later
                // attributes never reach it.
                SoundEffects.addSound(currentSound);
                currentSound = null;
            } else if (data.types[i] > 100 && data.types[i] != 110) {
                triggers[triggerCount] = new TriggerZone(data.types[i]);
                triggers[triggerCount].maxHealth = 10;
                triggers[triggerCount].x = data.xs[i];
                triggers[triggerCount].y = data.ys[i];
                triggers[triggerCount].box = new int[4];
                // Example: xs 200, tileWidth 128 gives box[0] = 200 - 64 = 136.
                triggers[triggerCount].box[0] = triggers[triggerCount].x - (tileWidth >> 1);
                // The box is one tile in size, with (x, y) at the middle of its bottom edge.
                triggers[triggerCount].box[1] = triggers[triggerCount].y - tileHeight;
                triggers[triggerCount].box[2] = tileWidth;
                triggers[triggerCount].box[3] = tileHeight;
                for (int j = 0; j < data.subCounts[i]; j++) {
                    applyAttribute(i, j);
                }
                triggerCount++;
            } else if (data.hasType(data.types[i])) {
                sprites[spriteCount] = new LevelSprite(data.types[i]);
                sprites[spriteCount].kind = getCategory(data.types[i]);
                sprites[spriteCount].x = data.xs[i];
                sprites[spriteCount].y = data.ys[i];
                // Kind defaults are set before the attributes are applied, so attribute values
                // override them.
                if (sprites[spriteCount].kind == 1) {
                    sprites[spriteCount].facing = 1;
                    sprites[spriteCount].state = 2;
                    sprites[spriteCount].row = 1;
                } else if (sprites[spriteCount].kind == 4) {
                    sprites[spriteCount].idleAnim = 26;
                    sprites[spriteCount].state = 1;
                    sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                    sprites[spriteCount].row = 0;
                    sprites[spriteCount].period = 10;
                    if (data.types[i] == 23 || data.types[i] == 25) {
                        sprites[spriteCount].gravity = false;
                    }
                } else if ( sprites[spriteCount].kind == 3) {
                    sprites[spriteCount].idleAnim = 22;
                    sprites[spriteCount].state = 1;
                    sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                    sprites[spriteCount].row = 0;
                } else if (sprites[spriteCount].kind == 5) {
                    sprites[spriteCount].idleAnim = 26;
                    sprites[spriteCount].state = 1;
                    sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                    sprites[spriteCount].row = 0;
                } else if (sprites[spriteCount].kind == 11) {
                    sprites[spriteCount].facing = 3;
                    sprites[spriteCount].spawnFacing = sprites[spriteCount].facing;
                    sprites[spriteCount].state = 2;
                    sprites[spriteCount].waitState = sprites[spriteCount].state;
                    sprites[spriteCount].row = 1;
                    sprites[spriteCount].attackReach = 6;
                    sprites[spriteCount].behavior = 0;
                    sprites[spriteCount].period = 10;
                }
                addId(data.types[i]);
                for (int j = 0; j < data.subCounts[i]; j++) {
                    applyAttribute(i, j);
                }
                // GameScreen.collected is read as 15 rows of 30 codes, 450 entries in all. Each
                // entry equal to itemCode counts, so duplicates raise collectIndex more than once.
                // The scan runs after applyAttribute because itemCode comes from attribute -32692.
                for (byte column = 0; column < 30; column++) {
                    if (sprites[spriteCount].kind == 1 || sprites[spriteCount].kind == 3 || sprites[spriteCount].kind == 11) {
                        for (int index = 0; index < 15; index++) {
                            if (GameScreen.collected[index * 30 + column] == sprites[spriteCount].itemCode) {
                                // A matched kind-3 sprite switches to anim 23 and state 7 and
                                // stays visible; kinds 1 and 11 are hidden instead.
                                if (sprites[spriteCount].kind == 3) {
                                    sprites[spriteCount].idleAnim = 23;
                                    sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                                    sprites[spriteCount].waitState = 7; 
                                    sprites[spriteCount].state = sprites[spriteCount].waitState;
                                    sprites[spriteCount].visible = true;
                                } else {
                                    sprites[spriteCount].idleAnim = 0;
                                    sprites[spriteCount].frame = sprites[spriteCount].idleAnim;
                                    // state takes the old waitState before waitState is zeroed, so
                                    // these two lines must keep this order.
                                    sprites[spriteCount].state = sprites[spriteCount].waitState;
                                    sprites[spriteCount].waitState = 0;
                                    sprites[spriteCount].visible = false;
                                }
                                GameScreen.collectIndex++;
                            }
                        }
                    }
                }
                if (sprites[spriteCount].row >= slotUsage[sprites[spriteCount].layer]) {
                    slotUsage[sprites[spriteCount].layer] = sprites[spriteCount].row + 1;
                }
                spriteCount++;
            } else {
                sprites[i] = new LevelSprite((short) -1);
            }
        }
        data.finishLoad();
        // Icon types present in the level are added after all objects, so the loader receives them
        // in the same id list.
        for (int i = 0; i < GameConfig.ICON_CODES.length; i++) {
            if (data.hasType(GameConfig.ICON_CODES[i])) {
                addId(GameConfig.ICON_CODES[i]);
            }
        }
        // Only the first idCount entries of ids are meaningful here.
        cache.load(idCount, ids);
        // The marker, effect and coin pools are built after cache.load, all on the same loader.
        markers = new Sprite[10];
        for (int i = 0; i < 10; i++) {
            markers[i] = new Sprite((short) -1);
            markers[i].attach(cache);
        }
        effects = new Effect[20];
        for (int i = 0; i < 20; i++) {
            effects[i] = new Effect(cache);
        }
        coins = new Sprite[20];
        for (int i = 0; i < 20; i++) {
            coins[i] = new Sprite((short) -1);
            coins[i].attach(cache);
        }
        // Scratch space reused for each sprite's chain. A chain never matches the same entry
        // twice, so entryCount slots are enough.
        int[] matches = new int[entryCount];
        for (int i = 0; i < spriteCount; i++) {
            sprites[i].attach(cache);
            // Only categories 1–4 are linked. facing -1 turns the sprite toward the start sprite by
            // x, which needs focusIndex set by a matched start point.
            if (sprites[i].kind <= 4 && sprites[i].kind != 0) {
                if (sprites[i].facing == -1) {
                    if (sprites[i].x < sprites[focusIndex].x) {
                        sprites[i].facing = 1;
                    } else {
                        sprites[i].facing = 3;
                    }
                }
                if (sprites[i].linkId != -1) {
                    // Follow the chain of linked entries until it loops back on itself
                    sprites[i].animEnd = 0;
                    short lookup = (short) sprites[i].linkId;
                    int index = 0;
                    // Example: entries A (type 5, id 6), B (6, 7), C (7, 6) and linkId 5 match A,
                    // then B, then C. C's id 6 equals B's type at position 1, so the search stops
                    // with path A, B, C, animEnd 3 and linkId 1. If a lookup finds no entry, index
                    // reaches entryCount and linkId ends equal to animEnd.
                    while (index < entryCount) {
                        if (entryTypes[index] == lookup) {
                            matches[sprites[i].animEnd++] = index;
                            lookup = entryIds[index];
                            index = 0;
                            sprites[i].linkId = 0;
                            while (sprites[i].linkId < sprites[i].animEnd) {
                                if (lookup == entryTypes[matches[sprites[i].linkId]]) {
                                    index = entryCount;
                                    break;
                                }
                                sprites[i].linkId++;
                            }
                        } else {
                            index++;
                        }
                    }
                    // The path is copied out because the entry arrays are dropped once building
                    // ends.
                    sprites[i].pathX = new int[sprites[i].animEnd];
                    sprites[i].pathY = new int[sprites[i].animEnd];
                    sprites[i].waitTimes = new byte[sprites[i].animEnd];
                    for (int copy = 0; copy < sprites[i].animEnd; copy++) {
                        sprites[i].pathX[copy] = entryX[matches[copy]];
                        sprites[i].pathY[copy] = entryY[matches[copy]];
                        sprites[i].waitTimes[copy] = entryFlags[matches[copy]];
                    }
                }
            }
        }
        // Sorting comes after linking and after every focusIndex use above, since it moves sprites
        // to new indices.
        sortSprites();
        entryX = null;
        entryY = null;
        entryTypes = null;
        entryIds = null;
        entryFlags = null;
    }

    /**
     * Exchange sort, quadratic and not stable. It orders by x when mapWidth reaches mapHeight,
     * else by y. focusIndex is then reset to the last category-0 sprite, since indices change.
     */
    private void sortSprites() {
        if (mapWidth >= mapHeight) {
            for (int i = 0; i < spriteCount - 1; i++) {
                for (int j = i + 1; j < spriteCount; j++) {
                    if (sprites[i].x > sprites[j].x) {
                        LevelSprite swap = sprites[i];

                        sprites[i] = sprites[j];
                        sprites[j] = swap;
                    }
                }
            }
        } else {
            for (int i = 0; i < spriteCount - 1; i++) {
                for (int j = i + 1; j < spriteCount; j++) {
                    if (sprites[i].y > sprites[j].y) {
                        LevelSprite swap = sprites[i];

                        sprites[i] = sprites[j];
                        sprites[j] = swap;
                    }
                }
            }
        }
        // Every category-0 sprite is made visible. With none, focusIndex keeps the value it had
        // from the build.
        for (int i = 0; i < spriteCount; i++) {
            if (sprites[i].kind == 0) {
                focusIndex = i;
                sprites[i].visible = true;
            }
        }
    }

    /**
     * Tests run in order: 0 gives 0, 11 gives 11, below 20 gives 1, 20–29 gives 4, 30–49 gives 1,
     * 50–65 gives 3, 66–74 gives 7, 75–85 gives 9, 86–89 gives 6, 90–94 gives 5, 95–99 gives 8,
     * 110 gives 3, and any other id from 100 up gives 10. Negative ids such as -1 pass the
     * below-20 test and give 1.
     */
    public byte getCategory(short id) {
        if (id == 0) {
            return 0;
        } else if (id == 11) {
            return 11;
        } else if (id < 20) {
            return 1;
        } else if (id < 30) {
            return 4;
        } else if (id < 50) {
            return 1;
        } else if (id < 66) {
            return 3;
        } else if (id < 75) {
            return 7;
        } else if (id < 86) {
            return 9;
        } else if (id < 90) {
            return 6;
        } else if (id < 95) {
            return 5;
        } else if (id == 110) {
            return 3;
        } else if (id < 100) {
            return 8;
        } else {
            return 10;
        }
    }

    /**
     * Writes attribute j of object i into the slot that the object's type selects: type 100 to the
     * entry arrays at entryCount, 104 to currentSound, other types above 100 to
     * triggers[triggerCount], and the rest to sprites[spriteCount]. Cases without a type test
     * always write sprites[spriteCount], which needs a sprite in that slot. Each case reads one of
     * attrRefs, attrVals or attrWide.
     */
    private void applyAttribute(int i, int j) {
        switch (data.attrIds[i][j]) {
            case -32692:
                sprites[spriteCount].itemCode = data.attrRefs[i][j];
                break;
            case -29557:
                if (data.types[i] == 100) {
                    entryIds[entryCount] = data.attrRefs[i][j];
                } else if (data.types[i] == 104) {
                    currentSound.actorId = data.attrRefs[i][j];
                } else if (data.types[i] == 91) {
                    // Type 91 is tested before the above-100 case and stores the ref cut to a
                    // byte.
                    sprites[spriteCount].dropType = (byte) data.attrRefs[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].viewX = data.attrRefs[i][j];
                } else {
                    sprites[spriteCount].linkId = data.attrRefs[i][j];
                }
                break;
            case -27141:
                sprites[spriteCount].expValue = data.attrRefs[i][j];
                // falls through: the hit radius is set as well
            case -16190:
                // attackReach and radius always receive the same value.
                sprites[spriteCount].attackReach = data.attrVals[i][j];
                sprites[spriteCount].radius = sprites[spriteCount].attackReach;
                break;
            case -24800:
                if (data.types[i] > 100) {
                    triggers[triggerCount].state = data.attrVals[i][j];
                } else {
                    sprites[spriteCount].state = data.attrVals[i][j];
                }
                break;
            case -24057:
                sprites[spriteCount].speed = data.attrVals[i][j];
                break;
            case -23179:
                if (data.types[i] == 104) {
                    currentSound.actorX = data.attrRefs[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].targetId = data.attrRefs[i][j];
                } else {
                    sprites[spriteCount].actor.targetId = data.attrRefs[i][j];
                }
                break;
            case -21833:
                // Zero turns gravity off, and any other value turns it on.
                if (data.attrVals[i][j] == 0) {
                    sprites[spriteCount].gravity = false;
                } else {
                    sprites[spriteCount].gravity = true;
                }
                break;
            case -17179:
                if (data.types[i] == 104) {
                    currentSound.actorY = data.attrWide[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].triggerBits = data.attrWide[i][j];
                } else {
                    sprites[spriteCount].actor.triggerBits = data.attrWide[i][j];
                }
                break;
            case -15846:
                if (data.types[i] == 100) {
                    entryTypes[entryCount] = data.attrRefs[i][j];
                } else if (data.types[i] == 104) {
                    currentSound.actorKind = data.attrRefs[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].value = data.attrRefs[i][j];
                } else {
                    sprites[spriteCount].dropItem = data.attrRefs[i][j];
                }
                break;
            case -12704:
                if (data.types[i] == 100) {
                    // Only path entries keep this value; other types ignore it.
                    entryFlags[entryCount] = data.attrVals[i][j];
                }
                break;
            case -6939:
                sprites[spriteCount].contactDamage = data.attrRefs[i][j];
                break;
            case -2145:
                if (data.types[i] == 104) {
                    currentSound.actorW = data.attrWide[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].actionArg = data.attrWide[i][j];
                } else {
                    sprites[spriteCount].actor.actionArg = data.attrWide[i][j];
                }
                break;
            case 792:
                sprites[spriteCount].period = data.attrVals[i][j];
                break;
            case 4455:
                sprites[spriteCount].defaultMode = data.attrVals[i][j];
                break;
            case 5641:
                if (data.types[i] == 104) {
                    currentSound.actorH = data.attrVals[i][j];
                } else if (data.types[i] > 100) {
                    triggers[triggerCount].actionCode = data.attrVals[i][j];
                } else {
                    sprites[spriteCount].actor.actionCode = data.attrVals[i][j];
                }
                break;
            case 5791:
                sprites[spriteCount].facing = data.attrVals[i][j];
                break;
            case 8729:
                sprites[spriteCount].behavior = data.attrVals[i][j];
                break;
            case 11987:
                sprites[spriteCount].maxHp = data.attrRefs[i][j];
                break;
            case 15329:
                // defense is also written by attribute 30375 from attrWide, so whichever comes
                // later for the object wins.
                sprites[spriteCount].defense = data.attrRefs[i][j];
                break;
            case 21447:
                sprites[spriteCount].scoreValue = data.attrRefs[i][j];
                break;
            case 23196:
                if (data.types[i] > 100) {
                    triggers[triggerCount].viewY = data.attrVals[i][j];
                } else {
                    sprites[spriteCount].mode = data.attrVals[i][j];
                }
                break;
            case 26616:
                sprites[spriteCount].flags = data.attrVals[i][j];
                break;
            case 30375:
                sprites[spriteCount].defense = data.attrWide[i][j];
                break;
            default:
                // An unknown id is printed and skipped, and loading continues.
                System.out.println(new StringBuffer().append("Attribute ID (").append(data.attrIds[i][j]).append(") not found.").toString());
                break;
        }
    }
}
