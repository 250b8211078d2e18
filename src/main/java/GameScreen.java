/*
 * Runs a 128x160 tile-scrolling game as a screen state machine. changeScreen performs the entry
 * step of pendingScreen (codes 40 to 46) and makes it current; tick runs that screen's update;
 * renderScreen and the key handlers dispatch on currentScreen. A pendingScreen below 40 is
 * returned by tick as a request to the caller. In gameplay, stepGame updates sprites, physics,
 * hero input, camera, visible lists, AI, attack timing and collisions, then paints the world into
 * backBuffer for drawGameplay to copy out. Static fields carry state across level loads, and
 * saveGame and loadGame share one record layout.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /* ===================== 状态机 ===================== */
    GameCanvas app;
    /**
     * saveGame and loadGame both use record 1 of this store, so one save slot holds all progress.
     */
    public RecordStore recordStore;
    /**
     * Shared countdown for the timed screens: loading starts it at 17 or 9, the revive fade at 17
     * and game over at 20. Each update decrements it once per tick and acts when it reaches 8 or
     * 0.
     */
    public int phaseTimer;
    /**
     * Scratch value inside tick only. It is always overwritten before tick returns, so the
     * per-screen update return values never reach the caller.
     */
    private int result;
    /**
     * Codes 40 to 46 select screens in this class. Lower values such as -4, -6 and -8 are requests
     * that tick hands back to the caller, and tick then resets this field to currentScreen.
     */
    protected int pendingScreen;            // 请求切换的界面
    /**
     * Holds -1 until the first changeScreen. Unknown codes make tick, renderScreen and the key
     * handlers do nothing.
     */
    protected int currentScreen;           // 当前界面

    /* ===================== 独立图片资源 ===================== */
    private Image backBuffer;     // 128x160 back buffer
    /**
     * Every world draw in renderWorld and drawScrolled goes here, with clips and fills sized to
     * the 128x160 buffer.
     */
    private Graphics backGraphics;// backBuffer.getGraphics()
    /**
     * Holds the scrolled background of the previous frame, tiles only. drawScrolled shifts this
     * image instead of repainting every tile when the view moves along one axis.
     */
    private Image prevBuffer;     // 上一帧的缓存画面
    private Graphics prevGraphics;// prevBuffer.getGraphics()
    /**
     * Bit mask of held controls, set by handleKey and cleared by releaseKeyFlags: 1 jump, 2 right,
     * 4 block, 8 left, 0x10 weapon switch. Some keys set two bits at once, for example 3 for jump
     * plus right.
     */
    public byte inputFlags;
    private Image titleImage;          // 标题图
    private Image frameImage;          // 边框图
    private Image bgImage;             // 背景图
    private Image hudImage;            // HUD 图
    private Image iconSheet;           // 物品/小图标表
    private Image buttonImage;         // 按钮图
    private Image shopBackground;      // 商店背景
    /**
     * Loaded by enterShop and set to null again by enterLoading, so it exists only while the shop
     * screen is active.
     */
    private Image arrowSheet;          // 按钮位图

    /* ===================== 游戏系统 ===================== */
    SoundEffects sound; // SoundEffects 音乐/音效等
    /**
     * Created by loadLevel on first use. enterShop and release reset it and drop the reference, so
     * gameplay code assumes it is non-null only after a load.
     */
    LevelScene level;              // LevelScene 实体

    /* ===================== 摄像机 ===================== */
    public static int cameraX;                // 初始镜头世界坐标 X
    public static int cameraY;                // 初始镜头世界坐标 Y
    /**
     * World x of the screen's left edge. Sprites, markers and effects all draw relative to this
     * value and viewY.
     */
    private int viewX;                 // 视口 X（用于地图绘制）
    private int viewY;                 // 视口 Y
    /**
     * loadLevel sets both to -1 so that, for the usual non-negative view positions, the next
     * drawScrolled takes the full repaint path instead of reusing prevBuffer from the old map.
     */
    private int lastViewX;             // 上一次绘制用的 X
    private int lastViewY;             // 上一次绘制用的 Y
    /**
     * Rectangle {x, y, width, height} of the screen in world coordinates. updateAI tests sprite
     * and marker boxes against it to set their visible flags.
     */
    private int[] cameraPos;      // 可视区域矩形
    /**
     * Speed in pixels with which a new horizontal pan, or a downward pan, starts. The constructor
     * computes it once.
     */
    private int scrollSpeed;           // 滚动速度基准
    /**
     * Each frame of panning lowers this by 4, down to a floor of 4.
     */
    private int panSpeedX;             // 水平平移中的当前速度
    private int panSpeedY;             // 垂直平移中的当前速度
    /**
     * Pan direction bits, using the same values as the input bits: 1 up, 2 right, 4 down, 8 left.
     * adjustVisibleRange reads the same bits.
     */
    private int cameraFlags;           // 相机状态位：平移方向
    /**
     * Map width in pixels minus the 128-pixel screen width, as set by initCamera. The hero's
     * right-side clamp in moveSprite adds 128 back to this.
     */
    private int maxCameraX;            // 最大可视 X
    private int maxCameraY;            // 最大可视 Y
    private int minCameraX;            // 最小可视 X
    private int minCameraY;            // 最小可视 Y
    /**
     * The hero is kept this many pixels right of the view's left edge when facing left, and
     * followAhead pixels right of it when facing right. initCamera sets these to 85 and 42.
     */
    private int followBehind;          // 角色朝左时与视口左边的距离
    private int followAhead;           // 角色朝右时与视口左边的距离
    /**
     * The view pans up when the hero's y is less than viewY plus this value (128). During a fall
     * it follows so the hero stays at least followLeadY (40) below the view's top.
     */
    private int followDistY;           // 角色与视口上边的基准距离
    private int followLeadY;           // 角色下落时与视口上边的距离
    /**
     * When true, updateCamera leaves firstVisible and lastVisible unchanged and updateHeroInput
     * stops moving viewCenterX and viewCenterY. initCamera clears it.
     */
    private boolean cameraLocked;      // 镜头是否被固定


    /* ===================== 其它 ===================== */
    public int frameCount;
    public int playTime;
    public int extraLives;
    public int targetIndex;

    /* ===================== 可视中心 ===================== */
    private int viewCenterX;                // 可视窗口中心 X
    /**
     * viewCenterX is the hero's x and viewCenterY its vertical middle. The visible window extends
     * 192 pixels either side horizontally and 160 pixels vertically around this point.
     */
    private int viewCenterY;                // 可视窗口中心 Y

    /* ===================== 共享状态 ===================== */
    public static boolean blinkPhase;   // 闪烁类元素状态

    /* ===================== 层索引 ===================== */
    private int[] sectionOrder;

    /* ===================== 游戏结构 & 数据 ===================== */
    private ShopMenu shop;
    /**
     * Copied from stageId on every level load. Indexes stageUnlocked and selects the 30-entry
     * block of collected.
     */
    public static byte worldIndex;            // 当前关卡
    /**
     * When this is 0, saveGame returns without writing. Action -3 sets it to 1, and touching a
     * teleporter copies that sprite's dropItem into it.
     */
    public static short pendingStage;
    /**
     * Selects the level resource through GameConfig.LEVEL_NAMES. Stages 4, 7, 10 and 14 are
     * reached by way of the shop screen when left through a teleporter or action -3.
     */
    public byte stageId;          // 关卡索引
    /**
     * When true, loading counts down from 17 and stays on the loading screen until 0. When false,
     * it counts from 9 and switches to gameplay right after the load step. startGame clears it.
     */
    public boolean introMode;      // 是否从头进入关卡
    /**
     * Per-layer, per-row lists of sprite indices for this frame, filled by rebuildVisible. Each
     * row has room for spriteCount entries, so a row can hold every sprite.
     */
    private int[][][] visibleSprites; // 各层各分区的可见精灵索引
    private int[][] visibleCounts;         // 各层各分区的可见精灵数量
    /**
     * Inclusive index window into level.sprites for sprites near viewCenter, excluding the hero.
     * This assumes the sprite array is ordered along the map's long axis.
     */
    private int firstVisible;         // 当前显示角色最小索引
    private int lastVisible;          // 当前显示角色最大索引
    /**
     * Static stats holder for the hero. When it is null, updateLoading builds a new one from the
     * loaded hero sprite; otherwise its hp and maxHp carry into the next level.
     */
    public static Player player;
    /**
     * Hero position at the end of the last updateCamera. The camera shifts by the hero's movement
     * since then, and updateHeroInput treats an unchanged y as standing on ground.
     */
    private int lastHeroX; //上一次英雄位置
    private int lastHeroY;
    /**
     * Box from getBox(0) of the sprite being moved. Every clipDistance test in moveSprite uses it.
     */
    private int[] moveBox;
    private int spare;
    private int stateTimer;
    /**
     * Share of a sprite's speed for each axis, worked out anew on every moveSprite call.
     */
    private int moveStepX;             // 水平步长
    private int moveStepY;             // 垂直步长
    /**
     * Coordinate before the step in moveSprite, used to move a riding sprite by the same amount.
     */
    private int oldPos;           // 精灵原始位置
    /**
     * Set when the hero touches an idle teleporter on an unlocked stage. While set, key 2 leaves
     * the level instead of jumping.
     */
    private boolean teleportReady; // 是否等待传送
    /**
     * One flag per stage (15). Set by action -15, saved and loaded, and required before
     * teleporters react.
     */
    private boolean[] stageUnlocked; // 已解锁关卡
    /**
     * Attack area of a behavior-0 sprite, built in updateTriggers by widening or narrowing its
     * getBox(0) result.
     */
    private int[] tmpBox;             // 攻击检测范围

    //系统 运行时数据
    public static int unlockBits;             // 条件位
    /**
     * 15 stages times 30 entries. A defeated sprite's itemCode goes to worldIndex*30+collectIndex;
     * entries start at -20.
     */
    public static short[] collected;          // 各关已记录的物品
    /**
     * Write position inside the current stage's 30-entry block. It is reset to 0 on each level
     * load and wraps from 29 back to 0.
     */
    public static byte collectIndex;          // 当前记录位置

    /**
     * Builds state that persists across screens: buffers, camera rectangle, unlock and collection
     * tables, HUD images and the shop. The level and player are created later by updateLoading.
     */
    public GameScreen(GameCanvas canvas) {
        app = canvas;
        recordStore=new RecordStore("Game0031");
        sound = new SoundEffects(this);
        inputFlags = 0;
        // currentScreen starts at -1 and pendingScreen at 40, so the first changeScreen always
        // runs enterLoading.
        currentScreen = -1;
        pendingScreen = 40;
        //创建 back buffers（主缓冲与上一帧缓冲）
        backBuffer = Image.createImage(128, 160);
        backGraphics = backBuffer.getGraphics();
        prevBuffer = Image.createImage(128, 160);
        prevGraphics = prevBuffer.getGraphics();
        //camera初始化
        cameraX = -1;
        cameraY = -1;
        // Only the x and y entries change later; width and height stay at the screen size for the
        // visibility tests.
        cameraPos = new int[4];
        cameraPos[2] = 128;
        cameraPos[3] = 160;
        int i;
        // Finds the first i for which 4i + 2i² reaches 42, then steps back one. For i = 1..4 the
        // sums are 6, 16, 30 and 48, so the loop stops at 4, i becomes 3 and scrollSpeed is 12.
        for (i = 1; 4 * i+ (4 * i * i >> 1) < 42; i++) {}
        i--;
        scrollSpeed = Math.max(i * 4, 4);
        tmpBox = new int[4];
        //游戏结构 初始化
        pendingStage = 0;
        introMode = true;
        teleportReady = false;
        lastViewX = -1;
        lastViewY = -1;
        worldIndex = 0;
        //系统 初始化
        keysArmed=false;
        // All 15 stages start locked, and all 450 collected entries start at -20, which is the
        // state saveGame writes until items are recorded.
        stageUnlocked = new boolean[15];
        collected = new short[450];
        collectIndex = 0;
        for (byte j = 0; j < 15; j++) {
            stageUnlocked[j] = false; // 初始全部未解锁
            for (byte k = 0; k < 30; k++) {
                collected[j * 30 + k] = -20;
            }
        }
        // --- 画面资源 ---
        titleImage = GameCanvas.images.loadImage("jb");     // 标题图
        frameImage = GameCanvas.images.loadImage("zb0");    // 边框图
        bgImage = GameCanvas.images.loadImage("sz");        // 背景图
        hudImage = GameCanvas.images.loadImage("xc");       // HUD 图
        iconSheet = GameCanvas.images.loadImage("wq1");    // 物品图
        buttonImage = GameCanvas.images.loadImage("ej"); // 按钮图
        shop = new ShopMenu();
    }

    /**
     * 释放所有资源，清空引用
     */
    public void release() {
        // 清空数组引用
        cameraPos = null;
        visibleSprites = null;
        visibleCounts = null;
        sectionOrder = null;
        moveBox = null;
        player = null;
        // 清空 LevelScene

        if (level != null) {
            // reset lets the scene clear its own references before this screen drops it.
            level.reset(); // 释放内部引用
            level = null;
        }
        // 显式置 null
        backBuffer = null;
    }


    /* ===================== 主 Tick ===================== */
    public void changeScreen() {
        // 界面切换时调用
        if (pendingScreen != currentScreen && pendingScreen >= 40) {
            // Resetting the shared frame counter restarts every (frameCounter + idx*4) % period
            // schedule used by AI and attack timing when a screen is entered.
            GameCanvas.frameCounter = 0;
            switch (pendingScreen) {
                case 40: enterLoading(); break;
                case 41: startGame(); break;
                case 42: enterShop(); break;
                case 43: startFadeIn(); break;
                case 44: startGameOver(); break;
                case 45: resetAudio(); break;
                case 46: updateComplete(); break;
            }
            // Updated only after the entry step, so entry steps still see the previous screen in
            // currentScreen.
            currentScreen = pendingScreen;
        }
    }

    /**
     * 进行当前界面的主逻辑更新
     *
     * @return -1 继续运行；否则为请求切换到的外部界面
     */
    public int tick() {

        result = -1;
        switch (currentScreen) {
            case 40: result = updateLoading(); break;
            case 41: result = stepGame(); break;
            case 42: result = updateShop(); break;
            case 43: result = runLevelStart(); break;
            case 44: result = updateGameOver(); break;
            case 45: result = updateCompleteIdle();break;
            case 46: result = updateEnding(); break;
        }

        if (pendingScreen < 40) {
            result = pendingScreen;
            // Restoring the current code stops changeScreen from re-running the current entry step
            // on the next frame.
            pendingScreen = currentScreen;
        } else {
            result = -1; // 正常继续，不切屏
        }

        return result;
    }



    /* ===================== 绘制入口 ===================== */
    public void renderScreen(Graphics g) {
        switch (currentScreen) {
            case 40: drawLoading(g); break;
            case 41: drawGameplay(g); break;
            case 42: drawShop(g); break;
            case 43: drawFade(g); break;
            case 44: drawGameOver(g); break;
            case 45: drawCompleted(g); break;
            case 46: drawEnding(g); break;
        }
    }

    /* ===================== 输入处理 ===================== */
    public void keyPressed(int key) {
        switch (currentScreen) {
            case 40: onLoadingKey(key); break;
            case 41: handleKey(key); break;
            case 42: shopKey(key); break;
            case 43: onUnusedKey(key);break;
            case 44: gameOverKey(key); break;
            case 45: completedKey(key); break;
            case 46: onEndingKey(key); break;
        }
    }

    public void keyReleased(int key) {
        switch (currentScreen) {
            case 40: onLoadingIdleKey(key); break;
            case 41: releaseKeyFlags(key); break;
            case 42: onShopIdle(key); break;
            case 43: onIdleKey(key);break;
            case 44: onGameOverIdle(key); break;
            case 45: onCompletedIdle(key);break;
            case 46: onEndingIdle(key); break;
        }
    }




    /* ===================== 主入口按钮=============================== */
    public void startGame() {
        introMode = false;
    }


    /* ===================== 游戏主循环 ==================================== */
    private int stepGame() {
        // Mutes the canvas sound once on the first gameplay frame after it was restarted. Setting
        // soundStatus to 1 stops the call repeating; the shop and game over entry steps set it
        // back to 0.
        if (app.soundReady
                && app.soundStatus != 1) {
            GameCanvas.sound.setMuted(true);
            app.soundStatus = 1;
        }

        sound.update();

        updateSprites(); //  角色/特效更新

        updatePhysics();
        updatePlayer();
        updateCamera();
        rebuildVisible();
        updateEntities();
        renderWorld();
        return -1;
    }


    /**
     * Paints in back-to-front order: layer 0 tiles through drawScrolled, then visible sprites
     * layer by layer and row by row, with coins after layer 0, then markers and finally the HUD.
     * Effects are added later by drawGameplay.
     */
    public void renderWorld() {
        // 清除缓冲区

        backGraphics.setClip(0, 0, 128, 160);
        backGraphics.setColor(0);
        backGraphics.fillRect(0, 0, 128, 160);

        // 绘制背景（基于 camera 偏移）
        drawScrolled(0);

        // 遍历所有层及分区绘制精灵
        for (int l = 0; l < level.layerCount; l++) {
            for (int s = 0; s < level.slotUsage[l]; s++) {
                for (int j = 0; j < visibleCounts[l][s]; j++) {
                    if (level.sprites[visibleSprites[l][s][j]].visible) {
                        level.sprites[visibleSprites[l][s][j]].draw(backGraphics, viewX, viewY);
                    }
                }
            }

            // Coins are drawn just after layer 0 sprites, so later layers cover them. Projectiles
            // and the HUD come after all layers.
            if (l == 0) {
                // 绘制 coins
                for (int v = 0; v < 20; v++) {
                    if (level.coins[v].visible) {
                        level.coins[v].draw(backGraphics, viewX, viewY);
                    }
                }
            }
        }

        // 绘制 markers
        for (int e = 0; e < 10; e++) {
            if (level.markers[e].visible) {
                level.markers[e].draw(backGraphics, viewX, viewY);
            }
        }

        // 最后绘制 UI （HUD）
        drawHud(backGraphics);
    }

    /**
     * Chooses one of four paths by comparing the view with the last painted view. If it is
     * unchanged, prevBuffer is copied as is. If both axes changed, LevelScene.paint redraws the
     * whole layer. If one axis changed, prevBuffer is shifted by the difference and three tile
     * rows or columns are painted at the exposed edge.
     */
    public void drawScrolled(int selectedLayer) {
        int vh, vk, ho, hi, startTile;

        backGraphics.setClip(0, 0, 128, 160);

        if (viewX == lastViewX && viewY == lastViewY) {
            backGraphics.drawImage(prevBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
            return;
        }
        if (viewX != lastViewX && viewY != lastViewY) {
            // both

            level.paint(backGraphics, selectedLayer, viewX, viewY);

        } else if (viewX == lastViewX) {
            // vertical scroll
            if (viewY > lastViewY) {
                // Scrolling down by d pixels draws the old frame d pixels higher, exposing a strip
                // of height d at the bottom. For example, viewY 105 after 100 draws prevBuffer at
                // y -5.
                backGraphics.drawImage(prevBuffer, 0, lastViewY - viewY, Graphics.TOP | Graphics.LEFT);

                // The & binds looser than -, so this is viewX & (tileWidth - 1): the view's offset
                // inside one tile. That is viewX mod tileWidth when tileWidth is a power of two.
                // For example, tileWidth 16 and viewX 37 give 37&15 = 5, so the right-hand column
                // starts at x 123.
                ho = -(viewX & level.tileWidth - 1) + 128;
                hi = -(viewY & level.tileHeight - 1) + 160;

                // The loop walks three screen tile rows, from startTile up to startTile-2, and
                // every screen column from 128>>tileShiftX down to 0, stepping the draw position
                // up and left by one tile. With 16-pixel tiles startTile is 10, so rows 10, 9 and
                // 8 are painted.
                startTile = (160 >> level.tileShiftY);
                for (vh = startTile; vh >= startTile - 2; vh--) {
                    vk = -(viewX & level.tileWidth - 1) + 128;
                    for (int j = 128 >> level.tileShiftX; j >= 0; j--) {
                        // A cell is drawn when the layer repeats on both axes, or when the column
                        // and row lie inside the layer's size. Negative tile indices are skipped,
                        // and an index beyond tileImages prints a message instead of drawing.
                        if ((level.data.repeatX[selectedLayer] && level.data.repeatY[selectedLayer])
                                || (j >= 0 && j < level.data.layerWidth[selectedLayer]
                                && vh >= 0 && vh < level.data.layerHeight[selectedLayer])) {
                            if (level.data.tileIndex[selectedLayer][j][vh] > -1) {
                                if (level.data.tileIndex[selectedLayer][j][vh] < level.data.tileImages.length) {
                                    if (level.data.tileImages[level.data.tileIndex[selectedLayer][j][vh]] != null) {
                                        backGraphics.drawImage(
                                                level.data.tileImages[level.data.tileIndex[selectedLayer][j][vh]],
                                                vk, hi, Graphics.TOP | Graphics.LEFT);
                                    }

                                } else {
                                    System.out.println("Please output the map data with index id.");
                                }

                            }
                        }
                        vk -= level.tileWidth;
                    }
                    hi -= level.tileHeight;
                }
            } else {
                // Scrolling up draws the old frame lower and refills rows 2, 1 and 0. hi starts
                // two tiles down, less the view's offset inside a tile, so row 2 lands just above
                // the old image's top.
                backGraphics.drawImage(prevBuffer, 0, lastViewY - viewY, Graphics.TOP | Graphics.LEFT);

                ho = -(viewX & level.tileWidth - 1) + 128;
                hi = -(viewY & level.tileHeight - 1) + (level.tileHeight << 1);
                startTile = (2);
                for (vh = startTile; vh >= startTile - 2; vh--) {
                    vk = -(viewX & level.tileWidth - 1) + 128;
                    for (int j = 128 >> level.tileShiftX; j >= 0; j--) {
                        if (((level.data.repeatX[selectedLayer] && level.data.repeatY[selectedLayer])
                                || (j >= 0 && j < level.data.layerWidth[selectedLayer]
                                && vh >= 0 && vh < level.data.layerHeight[selectedLayer]))
                                && level.data.tileIndex[selectedLayer][j][vh] > -1) {
                            if (level.data.tileIndex[selectedLayer][j][vh] < level.data.tileImages.length) {
                                if (level.data.tileImages[level.data.tileIndex[selectedLayer][j][vh]] != null) {
                                    backGraphics.drawImage(
                                            level.data.tileImages[level.data.tileIndex[selectedLayer][j][vh]],
                                            vk, hi, Graphics.TOP | Graphics.LEFT);
                                }

                            } else {
                                System.out.println("Please output the map data with index id.");
                            }

                        }
                        vk -= level.tileWidth;
                    }
                    hi -= level.tileHeight;
                }
            }
        } else if (viewX > lastViewX) {
            // horizontal scroll
            backGraphics.drawImage(prevBuffer, lastViewX - viewX, 0, Graphics.TOP | Graphics.LEFT);

            ho = -(viewX & level.tileWidth - 1) + 128;
            hi = -(viewY & level.tileHeight - 1) + 160;
            vk = (128 >> level.tileShiftX);
            for (vh = vk; vh >= vk - 2; vh--) {
                hi = -(viewY & level.tileHeight - 1) + 160;
                for (int j = 160 >> level.tileShiftY; j >= 0; j--) {
                    if ((level.data.repeatX[selectedLayer] && level.data.repeatY[selectedLayer])
                            || (vh >= 0 && vh < level.data.layerWidth[selectedLayer]
                            && j >= 0 && j < level.data.layerHeight[selectedLayer])) {
                        if (level.data.tileIndex[selectedLayer][vh][j] > -1) {
                            if (level.data.tileIndex[selectedLayer][vh][j] < level.data.tileImages.length) {
                                if (level.data.tileImages[level.data.tileIndex[selectedLayer][vh][j]] != null) {
                                    backGraphics.drawImage(
                                            level.data.tileImages[level.data.tileIndex[selectedLayer][vh][j]],
                                            ho, hi, Graphics.TOP | Graphics.LEFT);
                                }

                            } else {
                                System.out.println("Please output the map data with index id.");
                            }

                        }
                    }
                    hi -= level.tileHeight;
                }
                ho -= level.tileWidth;
            }
        } else {
            backGraphics.drawImage(prevBuffer, lastViewX - viewX, 0, Graphics.TOP | Graphics.LEFT);

            // Scrolling left refills columns 2, 1 and 0, starting two tile widths in from the
            // left, less the view's offset inside a tile.
            ho = -(viewX & level.tileWidth - 1) + (level.tileWidth << 1);
            hi = -(viewY & level.tileHeight - 1) + 160;
            vk = (2);
            for (vh = vk; vh >= vk - 2; vh--) {
                hi = -(viewY & level.tileHeight - 1) + 160;
                for (int j = 160 >> level.tileShiftY; j >= 0; j--) {
                    // In this branch the in-bounds test comes before the repeat test, so a column
                    // or row outside the layer's size is not drawn even when the layer repeats.
                    if (vh >= 0 && vh < level.data.layerWidth[selectedLayer]
                            && j >= 0 && j < level.data.layerHeight[selectedLayer]) {
                        if ((level.data.repeatX[selectedLayer] && level.data.repeatY[selectedLayer])
                                || (vh >= 0 && vh < level.data.layerWidth[selectedLayer]
                                && j >= 0 && j < level.data.layerHeight[selectedLayer])) {
                            if (level.data.tileIndex[selectedLayer][vh][j] > -1) {
                                if (level.data.tileIndex[selectedLayer][vh][j] < level.data.tileImages.length) {
                                    if (level.data.tileImages[level.data.tileIndex[selectedLayer][vh][j]] != null) {
                                        backGraphics.drawImage(
                                                level.data.tileImages[level.data.tileIndex[selectedLayer][vh][j]],
                                                ho, hi, Graphics.TOP | Graphics.LEFT);
                                    }

                                } else {
                                    System.out.println("Please output the map data with index id.");
                                }

                            }
                        }
                    }
                    hi -= level.tileHeight;
                }
                ho -= level.tileWidth;
            }
        }

        // Stored before renderWorld adds sprites, so prevBuffer holds background tiles only and
        // the next frame can shift it without sprite trails.
        prevGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        // 保存当前坐标供下一帧比较
        lastViewX = viewX;
        lastViewY = viewY;
    }


    /**
     * 绘制 HUD：标题、金币、血条、装备图标
     */
    public void drawHud(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.setClip(0, 0, 128, 160);

        // --- HUD 标题 ---
        g.drawImage(titleImage, 54, 5, Graphics.TOP | Graphics.LEFT);

        // --- 金币 ---
        GraphicsUtil.drawOutlinedText( g, Integer.toString(player.gold), 99, 18, 0, 0x7fff00, Graphics.BOTTOM | Graphics.HCENTER);
        // The HUD strip is the top 72x16 of hudImage. The health bar comes from its next 16 rows,
        // drawn at y 127 and clipped to y 143 and barWidth px.
        GraphicsUtil.drawImageRegion(g, 5, 139, hudImage, 0, 0, 0x48, 16);

        // --- 血条 ---
        g.setClip(7, 143, player.barWidth, 16);
        g.drawImage(hudImage, 7, 127, 0);

        // --- 装备按钮 ---
        GraphicsUtil.drawImageRegion(g, 88, 122, buttonImage, 0, 16, 0x20, 16);

        // --- 当前装备预览 ---
        if (player.selectedSlot < player.items.length
                && player.items[player.selectedSlot] > -1) {
            GraphicsUtil.drawImageRegion(g, 78, 139, iconSheet, 0, player.items[player.selectedSlot] << 4, 0x30, 16);
        } else {
            GraphicsUtil.drawImageRegion(g, 78, 139, iconSheet, 0, 0x40, 0x30, 16);
        }
    }

    //保存游戏
    public void saveGame() {

        // A fresh game with pendingStage 0 writes nothing, so an existing save record is not
        // overwritten until a stage change or teleport sets it.
        if (pendingStage == 0) return;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(baos);

        try {

            //  保存游戏状态: 关卡索引和待进入关卡
            dos.writeByte( worldIndex);
            dos.writeShort( pendingStage);

            // 已解锁关卡
            for (int i = 0; i < 15; i++) {

                dos.writeBoolean( stageUnlocked[i]);

                // 保存每关内部状态:已记录物品
                for (int j = 0; j < 30; j++) {

                    dos.writeShort( collected[i * 30 + j]);

                }

            }

            // 保存玩家状态: 经验、等级、复活次数、金币和当前装备
            dos.writeInt(player.exp);
            dos.writeInt(player.expToNext);
            dos.writeByte(player.rank);
            dos.writeByte(player.revives);
            dos.writeInt(player.gold);
            dos.writeInt(player.barWidth);
            dos.writeInt(player.selectedSlot);

            // 保存玩家装备
            for (int i = 0; i < player.items.length; i++) {
                dos.writeInt(player.items[i]);
            }

            // 保存玩家系统数值和装备
            dos.writeInt(level.sprites[level.focusIndex].hp);
            dos.writeInt(level.sprites[level.focusIndex].maxHp);
            dos.writeByte(level.sprites[level.focusIndex].behavior);
            dos.writeShort(level.sprites[level.focusIndex].defense);
            dos.writeShort(level.sprites[level.focusIndex].equipped);
            dos.close();
        } catch (Exception e) {

            e.printStackTrace();

        }
        // The record is written after the try block, so it is written even when an exception was
        // caught, with whatever bytes reached the stream.
        byte[] buffer = baos.toByteArray();
        recordStore.write(1, buffer);
    }
    //读取存档
    public void loadGame(int flag) {

        DataInputStream dis = null;
        byte[] header = recordStore.read(1);

        if (header == null) return;

        dis = new DataInputStream(new ByteArrayInputStream(header));

        try {

            // 加载游戏状态:加载当前关卡索引和待进入关卡
            worldIndex = dis.readByte();
            pendingStage = dis.readShort();
            // Copying the saved world into stageId makes the following loadLevel open the saved
            // stage.
            stageId = worldIndex;

            // 已解锁关卡
            for (int i = 0; i < 15; i++) {

                stageUnlocked[i] = dis.readBoolean();

                // 加载每关内部状态
                for (int j = 0; j < 30; j++) {
                    collected[i * 30 + j] = dis.readShort();
                }
            }

            if (flag == 1) {

                // 加载玩家状态
                player.exp = dis.readInt();
                player.expToNext = dis.readInt();
                player.rank = dis.readByte();
                player.revives = dis.readByte();
                player.gold = dis.readInt();
                player.barWidth = dis.readInt();
                player.selectedSlot = dis.readInt();

                // 加载装备
                for (int i = 0; i < player.items.length; i++) {
                    player.items[i] = dis.readInt();
                }

                // 加载玩家系统数值
                level.sprites[level.focusIndex].hp = dis.readInt();
                level.sprites[level.focusIndex].maxHp = dis.readInt();
                level.sprites[level.focusIndex].behavior = dis.readByte();
                level.sprites[level.focusIndex].defense = dis.readShort();
                level.sprites[level.focusIndex].equipped = dis.readShort();
                // Re-applies the loaded equipped value to the hero sprite the same way weapon
                // switching does.
                level.sprites[level.focusIndex].setTypeId(level.sprites[level.focusIndex].equipped);

                player.hp = level.sprites[level.focusIndex].hp;
                player.maxHp = level.sprites[level.focusIndex].maxHp;
                // Full health maps to a 66-pixel bar; for example, hp 30 of 60 gives 33.
                player.barWidth = level.sprites[level.focusIndex].hp * 66 / level.sprites[level.focusIndex].maxHp;
            }

            dis.close();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /* ===================== Gameplay 行为实现 ===================== */
    public void drawGameplay(Graphics g) {
        g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int r = 0; r < 20; r++) {
            if (level.effects[r].kind!= 0) {
                level.effects[r].draw(g, viewX, viewY);
            }
        }
    }

    /**
     * When false, the next gameplay key press only sets it to true. This swallows the first key
     * after construction and after a teleport exit.
     */
    private boolean keysArmed;
    //游戏控制 按键处理
    private void handleKey(int keyCode) {
        if(keysArmed) {
            switch (keyCode) {
                case 11: inputFlags |= 0x10;break;
                case 9: inputFlags |= 3; break;
                // Sets charge so updateTriggers starts the attack state, and fires a shot only
                // when the hero is on ground and has equipped set to a value other than -1 and 67.
                // armor becomes (defense * (charge - 1)) >> 2, which is 0 when charge is 1.
                case 5:
                    if(!player.blocking) {
                        if(level.sprites[level.focusIndex].state!=4){
                            player.charge = 1;
                            // 发射装备的武器
                            if(!player.jumping&&level.sprites[level.focusIndex].equipped>-1&&level.sprites[level.focusIndex].equipped!=67) {
                                spawnShot(level.focusIndex, level.sprites[level.focusIndex].x, level.sprites[level.focusIndex].y);
                            }
                        }
                        level.sprites[level.focusIndex].armor=(short)((level.sprites[level.focusIndex].defense * (player.charge-1)) >> 2);
                    }
                    break;
                case 7: inputFlags |= 9; break;
                case 6: inputFlags |= 2; break;
                case 8: inputFlags |= 4; break;
                case 4: inputFlags |= 8; break;
                case 2:
                    // With a teleport pending, stages 4, 7, 10 and 14 go through the shop screen
                    // and others straight to loading. Clearing keysArmed makes the first key on
                    // the next screen arm only. Without a teleport pending, the key sets the jump
                    // bit.
                    if(this.teleportReady){
                        if(stageId==4 || stageId==7 || stageId==10 || stageId==14){
                            pendingScreen =42; //使用传送后
                        }
                        else{
                            pendingScreen =40; //使用传送后
                        }
                        keysArmed = false;
                    }else{
                        inputFlags |= 1; break;
                    }

                    break;
                // -4 is returned by tick for the caller to handle, after the title screen's
                // selection is set to 1.
                case 10: GameCanvas.titleScreen.selectedIndex = 1;
                    pendingScreen = -4;break; // 退出到标题

            }
        }
        else{  keysArmed = true; }

    }

    /**
     * Each release clears every bit its press set, so releasing a combined jump-and-move key
     * clears the move bit even if a separate move key is still held.
     */
    private void releaseKeyFlags(int keyCode) {
        switch (keyCode) {
            case 11: inputFlags &= ~0x10; break; // 换取武器

            case 9:inputFlags &= ~3; break;
            case 7:inputFlags &= ~9; break;
            case 6:inputFlags &= ~2; break;
            case 8:inputFlags &= ~4; break;
            case 4:inputFlags &= ~8; break;
            case 2:inputFlags &= ~1; break;
        }
    }


    /* ===================== 重生过渡 =============================================== */

    private void startFadeIn() {
        phaseTimer =17; // 过渡初始计数
    }

    /**
     * Revive sequence. At timer 8, with the screen fully black, the hero is reset to full hp, no
     * weapon and its wait state. If it lies at or below the map bottom, the level is reloaded and
     * the camera reset. When the timer reaches 0, gameplay resumes.
     */
    private int runLevelStart() {

        if(phaseTimer>0){
            phaseTimer--;

            if(phaseTimer ==8){
                inputFlags=0;
                player.flashTimer = 0;
                player.moveMode = 0; // 重置移动模式
                player.jumping =false;
                player.charge = 0;
                setSpriteState(level.focusIndex,(byte)2);
                level.sprites[level.focusIndex].hurtTimer = 0;
                player.flashTimer =20;
                player.attackCooldown =20;
                level.sprites[level.focusIndex].hp = level.sprites[level.focusIndex].maxHp;
                player.hp=level.sprites[level.focusIndex].hp;
                setSpriteState(level.focusIndex, level.sprites[level.focusIndex].waitState);
                level.sprites[level.focusIndex].facing= level.sprites[level.focusIndex].spawnFacing;
                player.barWidth = level.sprites[level.focusIndex].hp*66/level.sprites[level.focusIndex].maxHp; //血条宽度
                // Selecting the past-the-end slot matches equipped -1, meaning no weapon.
                player.selectedSlot = player.items.length;
                level.sprites[level.focusIndex].equipped=-1;
                // This uses the same bottom-of-map test as the fall check in updatePlayer, so a
                // hero that died by falling is placed back by a reload rather than left below the
                // map.
                if (level.sprites[level.focusIndex].y < (level.mapHeight << level.tileShiftY) - level.sprites[level.focusIndex].getHeight()) {
                    lastHeroX = level.sprites[level.focusIndex].x;// 记录英雄上一帧位置
                    lastHeroY = level.sprites[level.focusIndex].y;
                }else{
                    // 坠落后重新加载关卡
                    sound.prepare();
                    loadLevel(); // 重新加载关卡数据
                    level.sprites[level.focusIndex].visible = false;
                    lastHeroX = level.sprites[level.focusIndex].x;// 记录主角之前位置
                    lastHeroY = level.sprites[level.focusIndex].y;
                    initCamera(); // 根据英雄位置初始化镜头
                    for (int i = 0; i < level.layerCount; i++) {
                        level.moveTo(i, viewX, viewY); // 将层瓦片与视口对齐
                        level.setOption(i, true, false);
                    }
                    // Repaints backBuffer so the reloaded map is ready when the fade opens.
                    renderWorld();
                }
            }
        }else{
            pendingScreen= 41;
        }
        return -1;
    }

    /**
     * Black bars grow from the top and bottom while the timer is above 8 and shrink below 8, each
     * 20 pixels per tick. At timer 14 each bar is 60 pixels, leaving 40 visible in the middle; at
     * 8 the whole screen is filled and the world is not drawn.
     */
    private void drawFade(Graphics g) {

        if(phaseTimer !=8){
            drawGameplay(g);
        }
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        if(phaseTimer >8){
            g.fillRect(0,0,128,20*(17- phaseTimer));
            g.fillRect(0,160-20*(17- phaseTimer),128,20*(17- phaseTimer));
        } else if(phaseTimer <8){
            g.fillRect(0,0,128,20*phaseTimer);
            g.fillRect(0,160-20* phaseTimer,128,20*phaseTimer);
        } else  g.fillRect(0,0,128,160);

    }

    private void onUnusedKey(int keyCode) {
        return;
    }
    private void onIdleKey(int keyCode) {
        return;
    }
    /* ===================== Menu 行为实现 ===================== */
    private void enterShop() {

        if (level != null) {
            level.reset(); // 释放内部引用
            level = null;
        }
        System.gc(); // 强制 GC 一次
        if (app.soundReady) {
            GameCanvas.sound.stop();
            GameCanvas.sound.start();
            app.soundStatus = 0;
        }

        shopBackground = GameCanvas.images.loadImage("sd");           // 商店背景
        arrowSheet = GameCanvas.images.loadImage("jt"); // 箭头按钮
    }

    private int updateShop() {
        return -1;
    }


    /**
     * The price line appears only for items with a price above 0. The lower text shows the item
     * name until a purchase attempt sets showResult.
     */
    private void drawShop(Graphics g) {

        // 绘制背景
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0,128, 160);
        g.drawImage( shopBackground, 0, 0, 0);

        // 绘制 标题
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        g.drawImage( titleImage, 30, 15, Graphics.TOP | Graphics.LEFT );

        // 绘制金币数量
        GraphicsUtil.drawOutlinedText(g,Integer.toString( player.gold), 76, 30, 0, 0x7fff00, Graphics.BOTTOM | Graphics.HCENTER);

        // 绘制价格
        if (shop.prices[shop.selected] > 0) {
            GraphicsUtil.drawOutlinedText(
                    g,"Price", 25, 65, 0xff0000, 0x7fff00, Graphics.BOTTOM | Graphics.HCENTER);
            g.setColor(0x7fff00);
            g.drawString( Integer.toString( shop.prices[shop.selected]), 55, 65, Graphics.BOTTOM | Graphics.HCENTER);
        }

        // 绘制箭头按钮
        GraphicsUtil.drawImageRegion(g, 108, 26, arrowSheet, 0, 0, 16, 16);
        GraphicsUtil.drawImageRegion(g, 73, 50, iconSheet, 0, shop.selected<<4, 48, 16);
        GraphicsUtil.drawImageRegion(g, 108, 75, arrowSheet, 16, 0, 16, 16);

        if (!shop.showResult) {

            GraphicsUtil.drawOutlinedText(
                    g, GameText.itemNames[shop.selected], 64, 125, 0xff0000, 0x7fff00, Graphics.BOTTOM | Graphics.HCENTER
            );
        } else if (shop.resultIndex > -1) {

            GraphicsUtil.drawOutlinedText(
                    g, GameText.resultTexts[shop.resultIndex], 64, 125, 0xff0000, 0x7fff00, Graphics.BOTTOM | Graphics.HCENTER
            );
        }

    }

    /**
     * Shop entries run from 0 to items.length-1 for weapons, then items.length for an hp refill,
     * items.length+1 for a revive and items.length+2 to leave. Navigation wraps in both
     * directions; adding count-1 keeps the modulo non-negative.
     */
    private void shopKey(int keyCode) {
        switch (keyCode) {
            case 2:
                // 切换选中
                shop.selected = (shop.selected + 1) % shop.count;
                shop.showResult = false;
                break;

            case 8:
                // 切换选中
                shop.selected = (shop.selected + shop.count - 1) % shop.count;
                shop.showResult = false;
                break;

            case 5:
                //选中购入物品
                if (player.gold >= shop.prices[shop.selected]) {
                    if (shop.selected < player.items.length) {
                        // slotPending works as a scratch flag. Finding the item already owned
                        // clears it, which routes to result 4 and sets it true again for the next
                        // attempt.
                        for (int m = 0; m < player.items.length; m++) {
                            // 已有该物
                            if (player.items[m] == shop.selected) {
                                shop.slotPending = false;
                            }
                        }
                        if (shop.slotPending) {
                            // 放入空槽
                            for (int m = 0; m < player.items.length; m++) {

                                if (player.items[m] == -1) {
                                    player.items[m] = shop.selected;
                                    player.gold -= shop.prices[shop.selected];
                                    m = player.items.length;
                                } else if (m == player.items.length - 1) {
                                    // 替换第一格
                                    player.items[0] = shop.selected;
                                    player.gold -= shop.prices[shop.selected];
                                    m = player.items.length;
                                }
                            }
                            shop.resultIndex = 0;
                        } else {
                            shop.slotPending = true;
                            shop.resultIndex = 4;
                        }
                    } else if (shop.selected == player.items.length) {
                        // HP 补充
                        if (player.hp < player.maxHp) {
                            player.gold -= shop.prices[shop.selected];
                            player.hp = player.maxHp;
                            // 0x42 is 66, the same full bar width used elsewhere.
                            player.barWidth = player.hp * 0x42 / player.maxHp;
                            shop.resultIndex = 0;
                        } else {
                            shop.resultIndex = 2; // 满状态
                        }
                    } else if (shop.selected == player.items.length + 1) {
                        // 复活次数
                        if (player.revives < 3) {
                            player.gold -= shop.prices[shop.selected];
                            player.revives++;
                            shop.resultIndex = 0;
                        } else {
                            shop.resultIndex = 3; // 已满
                        }
                    } else if (shop.selected == player.items.length + 2) {
                        shop.resultIndex = -1; // 离开商店
                        // Leaving goes to the loading screen, which loads the level for the
                        // current stageId.
                        pendingScreen = 40;
                    }

                } else {
                    shop.resultIndex = 1; //金币不足
                }

                shop.showResult = true;
                break;

            case 10:
                GameCanvas.titleScreen.selectedIndex = 1;
                pendingScreen = -4;            // 退出到标题
                break;
        }
    }

    private void onShopIdle(int keyCode) {
        return;
    }

    /* ===================== Loading 行为实现 ===================== */
    private void enterLoading() {
        if(introMode) {
            phaseTimer =17;
        }else{
            phaseTimer = 9;
        }
        shopBackground = null;
        arrowSheet = null;
        System.gc(); // 强制 GC 一次
    }

    // 读配置画面加载
    private int updateLoading() {

        if (phaseTimer > 0) {
            phaseTimer--;
        }

        if(phaseTimer==0){
            pendingScreen = 41; //主游戏
            return -1;
        }else if(phaseTimer!=8) return -1;

        collectIndex=0;
        worldIndex=stageId;
        sound.prepare();

        // When continuing from a save, the old player is dropped and the saved stage is read
        // before loadLevel, so the new hero gets a fresh Player and the saved stats later.
        if (GameCanvas.allowRestart) {
            player = null;
            loadGame(0);
        }

        loadLevel(); // 重新加载关卡数据

        // A new Player takes its health from the hero sprite. An existing Player pushes its health
        // onto the new hero instead, so damage carries between levels.
        if (player == null) {
            player = new Player(level.sprites[level.focusIndex]);
            player.hp = level.sprites[level.focusIndex].hp;
            player.maxHp = level.sprites[level.focusIndex].maxHp;
            player.barWidth = level.sprites[level.focusIndex].hp * 66 / level.sprites[level.focusIndex].maxHp;
        }else{
            level.sprites[level.focusIndex].hp = player.hp;
            level.sprites[level.focusIndex].maxHp = player.maxHp;
            player.barWidth = level.sprites[level.focusIndex].hp * 66 / level.sprites[level.focusIndex].maxHp;
        }

        // 不是读档进入时保存，否则读入玩家状态
        if (!GameCanvas.allowRestart) {
            saveGame();
        } else {
            GameCanvas.allowRestart = false;
            loadGame(1);
        }

        // Lists are reallocated for each level because layer, row and sprite counts differ between
        // maps.
        visibleSprites = new int[level.layerCount][][];
        for (int i = 0; i < level.layerCount; ++i) {
            visibleSprites[i] = new int[level.slotUsage[i]][level.spriteCount];
        }
        visibleCounts = new int[level.layerCount][];
        for (int p = 0; p < level.layerCount; ++p) {
            visibleCounts[p] = new int[level.slotUsage[p]];
        }
        lastHeroX = level.sprites[level.focusIndex].x;// 记录英雄上一帧位置
        lastHeroY = level.sprites[level.focusIndex].y;
        initCamera(); // 根据英雄位置初始化镜头
        for (int i = 0; i < level.layerCount; i++) {
            level.moveTo(i, viewX, viewY); // 将层瓦片与视口对齐
            level.setOption(i, true, false);
        }
        //传送后进入
        if(teleportReady) {
            teleportReady = false;
            player.jumping=false;
            player.moveMode = 0; // 重置移动模式
            setSpriteState(level.focusIndex, (byte) 2); // 静止动作
        }

        // Outside intro mode gameplay is requested now, so it starts on the next changeScreen. In
        // intro mode the hero's motion state is reset and the loading screen keeps counting down.
        if (!introMode) {
            pendingScreen = 41;
        } else {
            inputFlags = 0;
            player.flashTimer = 0; // 重置闪烁效果
            level.sprites[level.focusIndex].hurtTimer = 0;
            player.moveMode = 0; // 重置移动模式
            player.jumping = false;
            player.charge = 0;
            setSpriteState(level.focusIndex, (byte) 2); // 静止动作
        }
        renderWorld();
        inputFlags = 0;
        return -1;
    }
    private void drawLoading(Graphics g) {

        if (!introMode) {
            drawGameplay(g);
        }
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);

        // 绘制“Loading...”文字
        GraphicsUtil.drawOutlinedText(g,"Loading...", 64, 80, 0xffff, 0x000000, Graphics.BOTTOM | Graphics.HCENTER);
    }
    private void onLoadingKey(int keyCode) {
        return;
    }
    private void onLoadingIdleKey(int keyCode) {
        return;
    }
    /* ===================== GameOver 行为实现 ===================== */
    private void startGameOver() {
        phaseTimer = 20;
        if (app.soundReady) {
            GameCanvas.sound.stop();
            GameCanvas.sound.start();
            app.soundStatus = 0;
        }
    }
    private int updateGameOver() {
        if(phaseTimer>0){
            --phaseTimer;
            if(phaseTimer==0){
                pendingScreen = -8;
                System.gc(); // 强制 GC 一次
            }
        }
        return -1;

    }
    private void drawGameOver(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        GraphicsUtil.drawTiledImage(g, 0, 6, 128, 148, app.backgroundImage);
        g.setClip(0, 0, 128, 160);
        GraphicsUtil.drawOutlinedText(
                g,"Game Over", 58, 78, 0xffffff, 0x000000, Graphics.BOTTOM | Graphics.HCENTER
        );
    }
    /**
     * Keys 10 and 5 skip the remaining game over wait.
     */
    private void gameOverKey(int keyCode) {
        if (keyCode == 10 || keyCode == 5) {
            pendingScreen = -8;
        }
    }
    private void onGameOverIdle(int keyCode) {
        return;
    }
    /* ===================== 游戏通关 行为实现 ===================== */
    private void resetAudio() {
        if (app.soundReady) {
            GameCanvas.sound.stop();
            GameCanvas.sound.start();
            app.soundStatus = 0;
        }
    }

    private int updateCompleteIdle() {
        return -1;
    }

    private void drawCompleted(Graphics g) {
        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 0, 128, 160);
        GraphicsUtil.drawTiledImage(g, 0, 6, 128, 148, app.backgroundImage);
        g.setClip(0, 0, 128, 160);
        GraphicsUtil.drawOutlinedText(
                g, "Completed", 58, 78, 0xffffff, 0x000000,  Graphics.BOTTOM | Graphics.HCENTER
        );
    }

    private void completedKey(int keyCode) {
        if (keyCode == 10 || keyCode == 5) {
            pendingScreen = -8;
        }
    }

    private void onCompletedIdle(int keyCode) {
        return;
    }

    /* ===================== 游戏结尾 行为实现 ===================== */
    private void updateComplete() {

    }
    private int updateEnding() {
        return 0;
    }
    private void drawEnding(Graphics g) {
    }
    private void onEndingKey(int keyCode) {
        return;
    }
    private void onEndingIdle(int keyCode) {
        return;
    }



    /* ===================== Load Level ===================== */
    public void loadLevel() {
        // 创建 LevelScene
        if (level == null) level = new LevelScene();

        lastViewX = -1;
        lastViewY = -1;
        // 从资源加载关卡数据
        level.load(GameConfig.LEVEL_NAMES[stageId]);

        sectionOrder = new int[level.layerCount];

        for (int t = 0; t < level.layerCount; t++) sectionOrder[t] = t;
    }


    /* ===================== Sprite 更新逻辑 ===================== */
    public void updateSprites() {
        for (int i = 0; i < level.layerCount; ++i) {
            // 遍历分区 (slot)
            for (int s = 0; s < level.slotUsage[i]; ++s) {
                for (int k = 0; k < visibleCounts[i][s]; ++k) {

                    final int idx = visibleSprites[i][s][k];

                    if (level.sprites[idx].state > 0) {
                        level.sprites[idx].update();

                        // 仅对 hero 处理贴地与水平修正
                        if (idx == level.focusIndex) {

                            LevelSprite hero = level.sprites[level.focusIndex];
                            // 下落
                            hero.y += level.clipDistance(hero.getBox(0), 2, 1);
                            // A result of zero or below in the facing direction is applied against
                            // the facing, pushing the hero out of a wall it overlaps. A positive
                            // free distance is ignored.
                            int dx = level.clipDistance(hero.getBox(0), hero.facing, 1);
                            if (dx <= 0) {
                                if(hero.facing == 1){
                                    hero.x += dx;
                                }else if(hero.facing == 3){
                                    hero.x -= dx;
                                }
                            }
                        }
                    }
                }
            }
        }

        // 浮动特效 (只更新 kind==1 或 2)
        for (int i = 0; i < 20; ++i) {
            if (level.effects[i].kind == 1 || level.effects[i].kind == 2) {
                level.effects[i].update();
            }
        }

        // coins（金币）更新
        for (int i = 0; i < 20; ++i) {
            if (level.coins[i].visible) {
                level.coins[i].update();
            }
        }


        // projectiles 更新
        for (int i = 0; i < 10; i++) {
            if( level.markers[i].visible) {
                level.markers[i].update();
            }
        }
    }

    // 处理跳跃上升与下落
    public void updatePhysics() {

        // 遍历层 → 分区 → 精灵
        for (int i = 0; i < level.layerCount; ++i) {
            for (int s = 0 ; s < level.slotUsage[i]; ++s) {

                for (int j = 0; j < visibleCounts[i][s]; ++j) {

                    int itemIdx = visibleSprites[i][s][j];
                    int blocked =0;

                    // Gravity only acts on sprites that have it and are alive. Each frame adds 5 to
                    // the vertical speed, capped at 35, so a -27 jump peaks after 6 frames.
                    if (level.sprites[itemIdx].gravity&&level.sprites[itemIdx].state > 0) {

                        level.sprites[itemIdx].speedY += 5;

                        if(level.sprites[itemIdx].speedY > 35) level.sprites[itemIdx].speedY = 35;

                        if (level.sprites[itemIdx].speedY > 0) {
                            // 下落
                            int px=level.clipDistance(level.sprites[itemIdx].getBox(0), 2, level.sprites[itemIdx].speedY);
                            level.sprites[itemIdx].y += px;
                            // The hero cannot fall below the view's bottom edge, and reaching it
                            // counts as landing.
                            if(itemIdx==level.focusIndex && level.sprites[itemIdx].y>=viewY+160 ){
                                level.sprites[itemIdx].y=viewY+160;
                                blocked =1;
                            }
                            if(px<level.sprites[itemIdx].speedY)	blocked =1;

                        } else if (level.sprites[itemIdx].speedY < 0) {
                            // 上升
                            int px=level.clipDistance(level.sprites[itemIdx].getBox(0), 0, -level.sprites[itemIdx].speedY);
                            level.sprites[itemIdx].y -= px;
                            // The hero's top cannot rise above the view's top edge, and reaching
                            // it counts as hitting a ceiling.
                            if(itemIdx==level.focusIndex && level.sprites[itemIdx].y-level.sprites[itemIdx].getHeight()<=viewY ){
                                level.sprites[itemIdx].y=viewY+level.sprites[itemIdx].getHeight();
                                blocked =1;
                            }
                            if(px<-level.sprites[itemIdx].speedY)	blocked =1;

                        }

                        if (blocked ==1) {

                            if (level.sprites[itemIdx].speedY > 0) {
                                level.sprites[itemIdx].speedY = 0;
                                // 落地时取消跳跃状态
                                if (itemIdx == level.focusIndex && player.jumping
                                        && (level.sprites[level.focusIndex].state == 2 || level.sprites[level.focusIndex].state == 3)) {
                                    player.moveMode = 0;
                                    player.jumping=false;
                                    setSpriteState(itemIdx, (byte)2); // 静止动作
                                }
                            } else {
                                level.sprites[itemIdx].speedY = (byte)-level.sprites[itemIdx].speedY;
                                // The negated speed and the new hitVel are cast through byte, the
                                // same bounce step updateHeroInput applies when a jump hits
                                // something.
                                level.sprites[itemIdx].hitVel = (short) (byte)(level.sprites[itemIdx].hitDir - level.sprites[itemIdx].hitVel);
                            }
                        }

                    }
                }
            }
        }

    }


    /* ===================== Camera 初始 ===================== */
    public void initCamera() {
        // With no sprites or no hero only the view origin is reset; follow limits and the visible
        // window are left as they were.
        if(level.sprites == null || level.focusIndex==-1) {
            cameraPos[0] = 0;
            cameraPos[1] = 0;
            return;
        }

        final LevelSprite player = level.sprites[level.focusIndex];

        // 跟随距离
        followBehind = 85;
        followDistY = 128;
        followAhead = 42;
        followLeadY = 40;
        // 最大可视
        maxCameraX = level.mapWidth << level.tileShiftX;
        maxCameraX -= 128;
        maxCameraY = level.mapHeight<<level.tileShiftY;
        maxCameraY -= 160;
        // 最小可视
        minCameraX = 0;
        minCameraY = 0;
        // 初始视角
        if (player.facing == 1) {
            cameraX = Math.max(minCameraX, Math.min(player.x-followAhead, maxCameraX));
        } else {
            cameraX = Math.max(minCameraX, Math.min(player.x-followBehind, maxCameraX));
        }
        cameraY = Math.max(minCameraY, Math.min(player.y-followDistY, maxCameraY));

        // 初始视角
        viewX =cameraX;
        viewY = cameraY;

        cameraPos[0]=viewX;
        cameraPos[1]=viewY;
        // 相机状态清零
        cameraFlags = 0;
        updateVisibleRange();
        cameraLocked=false;
    }

    //相机同步
    public void updateCamera() {
        final LevelSprite player = level.sprites[level.focusIndex];
        boolean followChanged = false;

        // 按英雄位移移动视口并限制在边界内
        viewX = Math.min(Math.max(minCameraX, viewX + player.x - lastHeroX), maxCameraX);
        viewY = Math.min(Math.max(minCameraY, viewY + player.y - lastHeroY), maxCameraY);
        int targetCenterX;
        if (player.facing == 1) {
            targetCenterX = viewX + followAhead;

        } else {
            targetCenterX = viewX + followBehind;
        }

        if (player.x > targetCenterX) {
            // 英雄越过跟随点，向右平移
            if (viewX < maxCameraX) {
                if((cameraFlags & 2)==0) panSpeedX=scrollSpeed;
                cameraFlags&=~8;
                cameraFlags|= 2;
              }
        } else if (player.x < targetCenterX) {
            // 英雄未到达跟随点，屏幕向左平移
            if (viewX > minCameraX) {
                if( (cameraFlags & 8)==0)   panSpeedX=scrollSpeed;
                cameraFlags&=~2;
                cameraFlags|= 8;
              }
        }

        // vertical
        if (player.speedY>27) {
            // Hero is falling
            if (viewY < maxCameraY) {

                if((cameraFlags & 4)!=4)   panSpeedY=scrollSpeed;
                cameraFlags&=~1;
                cameraFlags|= 4;
            } else {
                cameraFlags&=~4; // 到达边界，停止平移
            }
        } else if (player.y < viewY + followDistY) {
            // 英雄高于跟随点，屏幕向上平移
            if (viewY > minCameraY) {
                // 如果正在向下平移，减速缓冲，否则初始化平移速度
                if ((cameraFlags & 4) == 4) {
                    panSpeedY=scrollSpeed>>1;
                } else {
                    panSpeedY=4;
                }
                cameraFlags&=~4;
                cameraFlags|= 1;
             } else {
                cameraFlags&=~(1|4); // 到达边界，停止平移
            }
        } else {
            cameraFlags&=~(1|4);
        }

        // The layers are moved and the visible window adjusted only when a pan is active or the
        // hero moved, which avoids that work on still frames.
        if (cameraFlags != 0 || player.x != lastHeroX || player.y != lastHeroY) {
            followChanged = true;
        }

        // 处理水平镜头平移逻辑
        if ((cameraFlags & 2) == 2) {
            viewX +=panSpeedX;
            targetCenterX +=panSpeedX;
            // When the pan moves the follow point past the hero, the view is pulled back by the
            // overshoot. Example: viewX 100, follow point 142, hero at 150 and pan 12 give 112 and
            // 154, then 108, leaving the hero exactly on the follow point.
            if (player.x <= targetCenterX) {
                viewX -= targetCenterX - player.x;
                cameraFlags&=~2;
            }
            if (viewX >= maxCameraX) {
                viewX = maxCameraX;
                cameraFlags&=~2;
            }
            if (panSpeedX > 4) {
                panSpeedX =Math.max(panSpeedX-4,4);
            }
        } else if ((cameraFlags & 8) == 8) {
            viewX -=panSpeedX;
            targetCenterX -=panSpeedX;
            if (player.x >= targetCenterX) {
                viewX += player.x -targetCenterX;
                cameraFlags&=~8;

            }
            if (viewX <= minCameraX) {
                viewX = minCameraX;
                cameraFlags&=~8;
            }
            if (panSpeedX > 4) {
                panSpeedX =Math.max(panSpeedX-4,4);
            }
        }

        // 处理垂直镜头平移逻辑
        if ((cameraFlags & 1) == 1) {
            if (player.y < viewY + followDistY && viewY > minCameraY) {

                // 英雄不能高于跟随点
                viewY =Math.max(Math.max(viewY-panSpeedY,player.y -followDistY),minCameraY);

                if (panSpeedY> 4) {
                    panSpeedY =Math.max(panSpeedY-4,4);
                }
            } else {
                cameraFlags&=~1;
            }
        } else if ((cameraFlags & 4) == 4) {
            if( player.y > viewY + followLeadY&& viewY < maxCameraY){
                // 英雄不能低于下落跟随点
                viewY =Math.min(Math.min(viewY+panSpeedY,player.y -followLeadY),maxCameraY);

                if (panSpeedY> 4) {
                    panSpeedY =Math.max(panSpeedY-4,4);
                }
            }else {
                cameraFlags&=~4;
            }
        }


        if (followChanged) {

            // 更新层偏移，用于渲染滚动
            for (int i = 0; i < level.layerCount; ++i) {
                level.moveTo(i, viewX, viewY);
            }
            if (!cameraLocked) {

                if (cameraFlags != 0) {

                    // With no pan active, plain hero movement still slides the window right (2) or
                    // left (8). On a tall map those values mask to 0 in adjustVisibleRange, so
                    // only vertical camera flags move it there.
                    adjustVisibleRange(cameraFlags);

                } else if (lastHeroX < player.x) {

                    adjustVisibleRange(2);

                } else if (lastHeroX > player.x) {

                    adjustVisibleRange(8);
                }
            }
        }

        // cameraPos mirrors the final view for the visibility tests in updateAI. lastHeroX and
        // lastHeroY feed the next frame's shift and the jump ground test.
        cameraPos[0]=viewX;
        cameraPos[1]=viewY;
        lastHeroX = player.x;
        lastHeroY = player.y;

    }


    /* ===================== 可视范围更新 ===================== */
    public void updateVisibleRange() {
        firstVisible = 0;
        if (firstVisible == level.focusIndex && firstVisible < level.spriteCount - 1) firstVisible++;
        lastVisible = level.spriteCount - 1;
        if (lastVisible == level.focusIndex && lastVisible > 0) lastVisible--;

        viewCenterX = level.sprites[level.focusIndex].x;
        viewCenterY = level.sprites[level.focusIndex].y-(level.sprites[level.focusIndex].getHeight()>>1);

        // When mapWidth is at least mapHeight the sprite array is scanned by x, otherwise by y.
        // These scans assume the array is ordered on that axis.
        if (level.mapWidth >= level.mapHeight) {

            // Index increments skip the hero, and the loop stops at the last sprite so a window
            // with nothing in range still holds a valid index.
            while (level.sprites[firstVisible].x < viewCenterX - 192) {
                if (++firstVisible == level.focusIndex) firstVisible++;
                if (firstVisible >= level.spriteCount) {
                    firstVisible = level.spriteCount - 1;
                    break;
                }
            }
            do {
                if(level.sprites[lastVisible].x > viewCenterX + 192 ){
                    if (--lastVisible == level.focusIndex) lastVisible--;
                }
                else break;
            } while (lastVisible > 0);
            if (lastVisible < 0) lastVisible = 0;
        } else {
            while (level.sprites[firstVisible].y < viewCenterY - 160) {
                if (++firstVisible == level.focusIndex) firstVisible++;
                if (firstVisible >= level.spriteCount) {
                    firstVisible = level.spriteCount - 1;
                    break;
                }
            }
            do {
                if(level.sprites[lastVisible].y > viewCenterY + 160 ){
                    if (--lastVisible == level.focusIndex) lastVisible--;
                }
                else break;
            } while (lastVisible > 0);
            if (lastVisible < 0) lastVisible = 0;
        }
    }

    /* ===================== 可视范围调整 ===================== */
    public  void adjustVisibleRange(int direction) {
        // 基于当前 viewCenter 调整 firstVisible/lastVisible

        if (level.mapWidth >= level.mapHeight) {
            if ((direction & 0xa) == 2) {
                // 向右平移
                while (level.sprites[firstVisible].x + (level.sprites[firstVisible].getWidth() >> 1) < viewCenterX - 192) {
                    if (++firstVisible == level.focusIndex) firstVisible++;
                    if (firstVisible >= level.spriteCount) {
                        firstVisible = level.spriteCount - 1;
                        break;
                    }
                }
                if (lastVisible < level.spriteCount - 1) {
                    do {
                        if(level.sprites[lastVisible+1].x -(level.sprites[lastVisible+1].getWidth()>>1)<viewCenterX+192){
                            if (++lastVisible == level.focusIndex) lastVisible++;
                        }
                        else break;
                    } while (lastVisible < level.spriteCount - 1);
                    if (lastVisible > level.spriteCount - 1) lastVisible = level.spriteCount - 1;
                }

            } else if ((direction & 0xa) == 8) {
                // 向左平移
                if (firstVisible > 0) {
                    do {
                        if(level.sprites[firstVisible -1].x +(level.sprites[firstVisible -1].getWidth()>>1)>viewCenterX -192){
                            if (--firstVisible == level.focusIndex) firstVisible--;
                        }
                        else break;
                    } while (firstVisible > 0);
                    if (firstVisible < 0) firstVisible = 0;
                }
                do {
                    if(level.sprites[lastVisible].x -(level.sprites[lastVisible].getWidth()>>1) >viewCenterX +192){
                        if (--lastVisible == level.focusIndex) lastVisible--;
                    }
                    else break;
                } while (lastVisible > 0);
                if (lastVisible < 0) lastVisible = 0;
            }
        } else {
            // Tall maps use y instead, with 5 masking the up (1) and down (4) bits. Sprite tops
            // are y minus height because y is the bottom edge.
            if ((direction & 5) == 1) {
                // 向上平移
                if (firstVisible > 0) {
                    do {
                        if(level.sprites[firstVisible -1].y > viewCenterY - 160){
                            if (--firstVisible == level.focusIndex) firstVisible--;
                        }
                        else break;
                    } while (firstVisible > 0);
                    if (firstVisible < 0) firstVisible = 0;
                }
                do {
                    if(level.sprites[lastVisible].y-level.sprites[lastVisible].getHeight()>viewCenterY+160){
                        if (--lastVisible == level.focusIndex) lastVisible--;
                    }
                    else break;

                } while (lastVisible > 0);
                if (lastVisible < 0) lastVisible = 0;

            } else if ((direction & 5) == 4) {
                // 向下平移
                while (level.sprites[firstVisible].y< viewCenterY - 160) {
                    if (++firstVisible == level.focusIndex) firstVisible++;
                    if (firstVisible >= level.spriteCount) {
                        firstVisible = level.spriteCount - 1;
                        break;
                    }
                }
                if (lastVisible < level.spriteCount - 1) {
                    do {
                        if(level.sprites[lastVisible+1].y-level.sprites[lastVisible+1].getHeight()<viewCenterY+160){
                            if (++lastVisible == level.focusIndex) lastVisible++;
                        }
                        else break;
                    } while (lastVisible < level.spriteCount - 1);
                    if (lastVisible > level.spriteCount - 1) lastVisible = level.spriteCount - 1;

                }

            }
        }
    }

    /* ===================== 渲染缓存构建 ===================== */

    public void rebuildVisible() {
        if(level == null || level.sprites == null) return;
        // 清空
        for (int i = 0; i < level.layerCount; ++i) {
            for (int s = 0; s < level.slotUsage[i]; ++s) {
                visibleCounts[i][s] = 0;
            }
        }
        // hero 首先添加（保证优先）
        if (level.focusIndex != -1) {
            LevelSprite hero = level.sprites[level.focusIndex];
            visibleSprites [hero.layer][hero.row][0] = level.focusIndex;
            visibleCounts[hero.layer][hero.row]++;
        }
        // 遍历可视范围中的其它精灵
        if (level.mapWidth >= level.mapHeight) {
            for (int i = firstVisible; i <= lastVisible; ++i) {

                if (i != level.focusIndex && level.sprites[i].state > 0 ) {
                    if(level.sprites[i].y>viewCenterY-160 &&  (level.sprites[i].y-level.sprites[i].getHeight())<viewCenterY+160){
                        visibleSprites [level.sprites[i].layer][level.sprites[i].row] [visibleCounts[level.sprites[i].layer][ level.sprites[i].row]] = i;
                        visibleCounts[level.sprites[i].layer][level.sprites[i].row]++;
                    }
                }
            }
        } else {
            for (int i = firstVisible; i <= lastVisible; ++i) {

                if (i != level.focusIndex && level.sprites[i].state > 0 ) {
                    if( (level.sprites[i].x+(level.sprites[i].getWidth()>>1)>viewCenterX-192) && (level.sprites[i].x-(level.sprites[i].getWidth()>>1)<viewCenterX+192) ){
                        visibleSprites [level.sprites[i].layer][level.sprites[i].row] [visibleCounts[level.sprites[i].layer][ level.sprites[i].row]] = i;
                        visibleCounts[level.sprites[i].layer][level.sprites[i].row]++;
                    }
                }
            }
        }
    }

    //设置精灵状态与动画
    public void setSpriteState(int idx, byte val) {
        LevelSprite sp = level.sprites[idx];
        if (val == 0) {
            sp.state = val;
            sp.setAnim(0);
            sp.visible = false;
        } else {
            sp.state = val;
        }
        if (val == 1) { // Idle
            if (sp.idleAnim == 0) {
                // A sprite with no idle animation (idleAnim 0) shows animation 22 instead.
                sp.setAnim (22); // 无 Idle 帧
            } else if (sp.kind == 5) {
                sp.setAnim(26);
            } else {
                sp.setAnim(sp.idleAnim);
            }
        } else if (val == 2) { // Stand
            if (idx == level.focusIndex) {
                if (player.jumping) {
                    sp.setAnim (5 + (sp.facing >> 1));
                } else if (player.blocking) {
                    sp.setAnim(15 + (sp.facing >> 1));
                } else {
                    sp.setAnim(1 + (sp.facing >> 1));
                }
            } else if (sp.kind == 5) {
                sp.setAnim(27);
            } else {
                sp.setAnim( 1 + (sp.facing >> 1));
            }
        } else if ( val == 5) {
            sp.setAnim(1 + (sp.facing >> 1));
        } else if (val == 3) { // Move
            if (idx == level.focusIndex) {
                if (player.jumping) {
                    sp.setAnim (5 + (sp.facing >> 1));
                } else if (player.blocking) {
                    sp.setAnim(15 + (sp.facing >> 1));
                } else {
                    sp.setAnim(3 + (sp.facing >> 1));
                }
            } else if (sp.kind != 11) {
                sp.setAnim(3 + (sp.facing >> 1));
            }

        } else if (val == 4) { // Attack
            if (idx == level.focusIndex) {
                if (player.jumping) {
                    sp.setAnim(9 + (sp.facing >> 1));
                } else if (level.sprites[level.focusIndex].equipped> -1) {
                   sp.setAnim(13 + (sp.facing >> 1));
                } else {
                    sp.setAnim(7 + (sp.facing >> 1));
                }
            } else if (sp.kind == 4) {
                sp.setAnim(27);
            } else if (sp.kind == 11) {
                // Kind-11 attacks pick from four animations using the shared blinkPhase and the
                // sprite's own toggle.
                if (blinkPhase) {
                    if (!sp.toggle) {
                        sp.setAnim(8);
                    } else {
                        sp.setAnim(10);
                    }
                } else {
                    if (!sp.toggle) {
                        sp.setAnim(1);
                    } else {
                        sp.setAnim(15);
                    }
                }
            } else if (sp.behavior == 2) {
                sp.setAnim(7 + (sp.facing >> 1));
            }
        } else if (val == 6) { // 受击
            sp.setAnim(18 + (sp.facing >> 1));
        } else if (val == 7) { // 死亡
            sp.setAnim(23);
        } else if (val == 8) { // 死动
            sp.setAnim(20 + (sp.facing >> 1));
        }
    }



    /* ===================== Player 状态更新 ===================== */
    // 更新玩家状态：计时、生存检查、输入、拾取
    public void updatePlayer() {
        if(level.sprites == null || level.focusIndex==-1)return;
        final LevelSprite  hero = level.sprites[level.focusIndex];
        if ( player.flashTimer > 0) {
            player.flashTimer--;
        }

        if (player.attackCooldown > 0) {
            player.attackCooldown--;
        }

        // 死亡检测
        if (hero.state == 0) {
            // A hero already at state 0 requests the revive screen directly.
            pendingScreen = 43;
        }

        // 坠落死亡
        if (hero.y >= ( level.mapHeight<<level.tileShiftY) -hero.getHeight()) {
            applyHealthDelta(level.focusIndex,level.focusIndex,player.maxHp*-1);

        }
        updateHeroInput();
        checkPickups();
    }


    // 玩家输入：移动、跳跃、防御、换武器
    public void updateHeroInput() {
        if ((inputFlags & 0xff) == 0 && (level.sprites[level.focusIndex].state==3||level.sprites[level.focusIndex].state==2)) {
            setSpriteState(level.focusIndex,(byte) 2); // 静止动作
        }
        // 跳跃
        if ((inputFlags & 5) == 1) {
            if(!player.blocking) {
                if (!player.jumping && lastHeroY == level.sprites[level.focusIndex].y&&(level.sprites[level.focusIndex].state == 3||level.sprites[level.focusIndex].state == 2)) {
                    LevelSprite hero = level.sprites[level.focusIndex];
                    hero.speedY = -27;
                    // moveMode records the jump's direction: 3 right, 9 left, 1 straight up. While
                    // airborne, a move against that direction is ignored. A straight jump takes on
                    // the first direction pressed, so the hero keeps moving that way in the air.
                    if ((inputFlags & 0xA) == 2) {
                        player.moveMode = 3;
                    } else if ((inputFlags & 0xA) == 8) {
                        player.moveMode = 9;
                    } else {
                        player.moveMode = 1;
                    }
                    player.jumping = true;
                    setSpriteState(level.focusIndex, hero.state);
                    hero.speedY += 5;
                    int p = level.clipDistance(hero.getBox(0), 0, -hero.speedY);
                    hero.y -= p;
                    if (p < Math.abs(hero.speedY)) {
                        hero.speedY = (byte) -hero.speedY;
                        hero.hitVel = (short) (byte) (hero.hitDir - hero.hitVel);
                    }
                    //碰到屏幕顶部,反弹
                    if (hero.y - hero.getHeight() < minCameraY) {
                        hero.y = hero.getHeight() + minCameraY;
                        hero.speedY = (byte) -hero.speedY;
                        hero.hitVel = (short) (byte) (hero.hitDir - hero.hitVel);
                    }
                }
            }else{
                player.blocking = false; // 取消防御状态
                setSpriteState(level.focusIndex, level.sprites[level.focusIndex].state);
            }

        }

        // 防御
        if ((inputFlags & 0xE) == 4) {
            if(!player.jumping ) player.blocking =true;
            setSpriteState(level.focusIndex, level.sprites[level.focusIndex].state);
        }

        // 换取武器
        if ((inputFlags & 0x10)==0x10) {

            // Cycles 0..items.length. An empty slot jumps straight to items.length, which means no
            // weapon. Example with three slots: from 3 the next is 0; if slot 0 holds -1 the
            // selection returns to 3. Equipped values are the item number plus 66.
            player.selectedSlot = (player.selectedSlot+ 1) % (player.items.length + 1);
            if (player.selectedSlot< player.items.length
                    && player.items[player.selectedSlot] > -1) {
                level.sprites[level.focusIndex].equipped= (short)(player.items[player.selectedSlot] + 0x42);
            } else {
                player.selectedSlot = player.items.length;
                level.sprites[level.focusIndex].equipped=-1;
            }
            level.sprites[level.focusIndex].setTypeId(level.sprites[level.focusIndex].equipped);
        }

        // 向右移动
        if ((inputFlags & 0xA) == 2 || (player.jumping&&(player.moveMode & 2)==2)) {

            if (level.sprites[level.focusIndex].state==2 || level.sprites[level.focusIndex].state==3 ||(level.sprites[level.focusIndex].state==4 && player.jumping)) {
                if(level.sprites[level.focusIndex].state==2) setSpriteState(level.focusIndex, (byte)3); // 移动动作
                if( (player.moveMode & 9)!=9){
                    if(player.jumping)  player.moveMode |= 2; // 设置移动标志
                    moveSprite(level.focusIndex, level.sprites[level.focusIndex].x+(level.sprites[level.focusIndex].x+ level.sprites[level.focusIndex].speed), level.sprites[level.focusIndex].y);
                }
            }
        }
        // 处理向左移动
        else if ((inputFlags & 0xA) == 8 || (player.jumping&&(player.moveMode & 8)==8)) {

            if (level.sprites[level.focusIndex].state==2 || level.sprites[level.focusIndex].state==3||(level.sprites[level.focusIndex].state==4 && player.jumping)) {
                if(level.sprites[level.focusIndex].state==2) setSpriteState(level.focusIndex, (byte)3); // 移动动作
                if( (player.moveMode & 3)!=3){
                    if(player.jumping)  player.moveMode |= 8; // 设置移动标志
                    moveSprite(level.focusIndex, level.sprites[level.focusIndex].x- level.sprites[level.focusIndex].speed, level.sprites[level.focusIndex].y);
                }
            }

        }
        // 同时按左右时停止移动
        else if((inputFlags & 0xa) == 0xa&&level.sprites[level.focusIndex].state==3){

            setSpriteState(level.focusIndex,(byte) 2); // 静止动作
        }

        // 处于空中时进入跳跃状态
        if (level.sprites[level.focusIndex].speedY != 0) {
            if (!player.jumping) {
                player.jumping = true;
                if (player.blocking) player.blocking = false; // 取消防御状态
                setSpriteState(level.focusIndex, level.sprites[level.focusIndex].state);
            }
        }
        // 镜头未被锁定时，中心跟随英雄
        if (!cameraLocked) {
            viewCenterX = level.sprites[level.focusIndex].x;
            viewCenterY = level.sprites[level.focusIndex].y-(level.sprites[level.focusIndex].getHeight()>>1);
        }
    }

    /**
     * A trigger zone fires when it is enabled (state 1), overlaps the living hero, has contact
     * type 1, and has its unlock bits satisfied. Its action runs, its value is played as an effect
     * when 0 or more, and state 0 disables the zone so it fires only once.
     */
    public void checkPickups() {

        // 触发区检查
        if (level.sprites[level.focusIndex].state > 0) {
            for (int trigId = 0; trigId < level.triggerCount; ++trigId) {
                if (level.triggers[trigId].state == 1 && GraphicsUtil.intersects(level.sprites[level.focusIndex].getBox(0), level.triggers[trigId].box) > 0) {
                    // 检查接触触发类型
                    if (checkTriggerBits(level.triggers[trigId].triggerBits, 1)) {
                        int targetSprite = resolveTarget(level.triggers[trigId], level.focusIndex, trigId);
                        runAction(level.triggers[trigId], targetSprite, trigId);
                        if (level.triggers[trigId].value > -1) {
                            sound.playEffect(level.triggers[trigId].value);
                        }
                        level.triggers[trigId].state = 0; // 移除触发区
                    }
                }
            }
        }


    }

    /**
     * 升级并在英雄头顶显示提示
     */
    public void showLevelUp() {
        player.levelUp();
        // 在英雄头顶生成 "Level Up" 浮动提示
        showText("Level Up", level.sprites[level.focusIndex].x, level.sprites[level.focusIndex].y - level.sprites[level.focusIndex].getHeight(),  0xffff00, true);
    }

    /* ===================== 精灵工具 ===================== */

    /**
     * 精灵向目标移动一步，同步其承载的精灵；已到达目标时返回 false
     */
    public boolean moveSprite(int id, int toX, int toY) {

        if ( level.sprites[id].x == toX && level.sprites[id].y == toY) return false;

        LevelSprite  s =  level.sprites[id];

        moveBox =s.getBox(0);

        // 轴移动
        if (s.x == toX) {
            moveStepY = s.speed; moveStepX = 0;
        } else if (s.y == toY) {
            moveStepX = s.speed; moveStepY = 0;
        } else {
            // While blocking, movement is horizontal only at half speed.
            if(!player.blocking ) {
                moveStepY = Math.abs(toY - s.y) * s.speed / (Math.abs(toX - s.x) + Math.abs(toY - s.y));
                moveStepX = s.speed - moveStepY;
            }else{
                moveStepY =0;
                moveStepX =(s.speed>>1)-moveStepY;
            }
        }

        // 水平移动
        oldPos  = s.x;

        if (s.x > toX) {
            if (s.facing != 3) {
                s.facing = 3;
                setSpriteState(id, s.state);
            }
            s.x = Math.max(toX, s.x- level.clipDistance(moveBox, 3, moveStepX));
            // maxCameraX + 128 is the map's pixel width, so the hero's centre stays at least half
            // its width inside each side.
            if(id== level.focusIndex)
                s.x = Math.max(s.x, minCameraX+ (s.getWidth() >> 1));
        } else if (s.x < toX) {

            if (s.facing != 1) {
                s.facing = 1;
                setSpriteState(id, s.state);
            }

            s.x = Math.min(toX, s.x + level.clipDistance(moveBox, 1, moveStepX));
            if(id== level.focusIndex)

                // 确保保持在地图范围内
                s.x = Math.min(s.x, maxCameraX  + 128-  (s.getWidth() >> 1));

        }

        // 承载的精灵跟随
        if (s.ridingIndex > -1) {
            level.sprites[s.ridingIndex].x += (s.x - oldPos);
        }

        // Sprites under gravity take their vertical motion from updatePhysics, so they count as
        // arrived on x alone.
        if (!s.gravity) {
            // 垂直移动
            oldPos  = s.y;

            if (s.y > toY) {

                s.y = Math.max(toY, s.y - level.clipDistance(moveBox, 0, moveStepY));
                if (id == level.focusIndex) {
                    s.y =Math.max(s.y, minCameraY+s.getHeight());
                }

            } else if (s.y < toY) {

                s.y = Math.min(toY, s.y + level.clipDistance(moveBox, 2, moveStepY));
                if (id == level.focusIndex) {
                    s.y =Math.min(s.y,maxCameraY);
                }

            }

            if (s.ridingIndex > -1) {
                level.sprites[s.ridingIndex].y += (s.y - oldPos);

            }
        }

        // 再次检查是否到达目标位置
        if (s.x == toX && (s.gravity||s.y == toY)) {
            return false;
        }

        return true;
    }


    //反转方向
    public int flipDirection(int dir) {
        if (dir < 2) {
            dir += 2;
            return dir;
        } else {
            dir -= 2;
            return dir;
        }
    }





    /* ===================== 其它实体更新（精灵、触发、效果等） ===================== */

    public void updateEntities() {

        updateAI();

        updateTriggers();

        checkCollisions();

    }

    /**
     * For each live non-hero sprite in states 1 to 5, the mode decides its motion. Mode 1 walks a
     * path, using frame as the waypoint index and wrapping from animEnd back to animStart. Mode 5
     * chases the hero until it is beyond attackReach. Mode 6 flips its animation on a schedule.
     * Every live visible sprite, the hero included, then gets its visible flag from the camera
     * rectangle.
     */
    public void updateAI() {
        // Update enemies
        for (int i = 0; i < level.layerCount; ++i) {
            for (int s = 0; s < level.slotUsage[i]; ++s) {
                for (int k = 0; k < visibleCounts[i][s]; ++k) {
                    int idx =visibleSprites[i][s][k];
                    LevelSprite sp =level.sprites[idx];
                    LevelSprite hero =level.sprites[level.focusIndex];
                    // 更新精灵状态
                    if (sp.state > 0&&sp.state<6) {
                        if (idx!=level.focusIndex) {
                            if (sp.behavior == 2 && (sp.state == 4||sp.state == 5)) {
                                // 状态为 4、5 时始终朝向英雄
                                if (hero.x > sp.x) {
                                    sp.facing = 1; // Right
                                } else if (hero.x< sp.x) {
                                    sp.facing = 3; // Left
                                }
                                // 否则按 sp.mode 行为
                            } else if (sp.mode == 1) {
                                // 沿路径点巡逻
                                if (sp.waitTimer> 0) {
                                    sp.waitTimer--;
                                    if (sp.waitTimer== 0) {
                                        sp.frame++;
                                        if (sp.frame== sp.animEnd) sp.frame= sp.animStart;
                                        setSpriteState(idx,(byte) 3); // 移动动作
                                    }
                                } else {
                                    if (sp.state==2) {
                                        setSpriteState(idx,(byte) 3); // 移动动作
                                    }
                                    // On arrival the sprite waits waitTimes for that waypoint in
                                    // its wait state. A wait of 0 goes straight on to the next
                                    // waypoint.
                                    if (!moveSprite(idx, sp.pathX[sp.frame], sp.pathY[sp.frame])) {
                                        sp.waitTimer= sp.waitTimes[sp.frame];
                                        if (sp.waitTimer== 0) {
                                            sp.frame++;
                                            if (sp.frame== sp.animEnd) sp.frame= sp.animStart;
                                        } else {
                                            setSpriteState(idx, sp.waitState);
                                        }
                                    }
                                }
                            } else if (sp.mode == 5) {
                                // 追踪英雄，超出范围时恢复默认模式
                                if ( GraphicsUtil.approxDistance(sp.x - hero.x, sp.y - hero.y) > sp.attackReach) {
                                    sp.mode = sp.defaultMode;

                                }

                                if (hero.x > sp.x) {
                                    sp.facing = 1; // Right
                                } else if (hero.x< sp.x) {
                                    sp.facing = 3; // Left
                                }
                                moveSprite(idx, hero.x, hero.y);
                            }else if (sp.mode == 6) {
                                // 周期切换动画
                                if((GameCanvas.frameCounter +(idx<<2))%(sp.period<<1)==0){
                                    if(sp.toggle){
                                        sp.setAnim(2);
                                    }else{
                                        sp.setAnim(16);
                                    }
                                    sp.toggle = !sp.toggle;
                                }
                            }

                        }

                        if(GraphicsUtil.intersects( sp.getBox(0),cameraPos)>0){
                            sp.visible = true;
                        }else{
                            sp.visible = false;
                        }

                    }
                }
            }
        }

        // Update projectiles
        for (int i = 0; i < 10; ++i) {
            if (level.markers[i].life> 0&&level.markers[i].visible) {
                if (level.markers[i].moveType ==1) {
                     level.markers[i].x += level.markers[i].speed * (2 -level.markers[i].facing);
                    if (level.markers[i].x- viewX < 0 || level.markers[i].x - viewX > 128) {
                        level.markers[i].life= 0;
                        level.markers[i].setSequence(0);
                    }
                } else if (level.markers[i].moveType ==2) {
                    level.markers[i].x += level.markers[i].speed * (2 -level.markers[i].facing);
                    level.markers[i].y += level.markers[i].speed;
                    if (level.markers[i].x- viewX < 0 || level.markers[i].x - viewX > 128) {
                        level.markers[i].life= 0;
                        level.markers[i].setSequence(0);
                    }
                }

            }
            // This runs for all 10 markers, dead ones included, so visible only reflects camera
            // overlap.
            if(GraphicsUtil.intersects( level.markers[i].getBox(0),cameraPos)>0){
                level.markers[i].visible=true;
            }else{
                level.markers[i].visible=false;
            }
        }
    }


    /**
     * Drives attack timing for visible sprites. Kind 11 attacks every period frames and, once its
     * shot has fired, adds two more every 15 frames at set offsets. A non-attacking sprite counts
     * hurtTimer down and may start an attack: the hero through charge, kind 4 on a timer, behavior
     * 0 when the hero enters its attack area, behaviors 1 and 2 on a timer.
     */
    public void updateTriggers() {
        for (int i = 0; i < level.layerCount; ++i) {
            for (int s = 0; s < level.slotUsage[i]; ++s) {
                for (int k = 0; k < visibleCounts[i][s]; ++k) {
                    int idx =visibleSprites[i][s][k];
                    if (level.sprites[idx].visible) {

                        // 闪烁类精灵
                        if (level.sprites[idx].kind == 11) {
                            if((GameCanvas.frameCounter +(idx<<2))%level.sprites[idx].period==0){
                                setSpriteState(idx,(byte) 4); // 攻击动作
                                blinkPhase = !blinkPhase;
                                level.sprites[idx].triggered = false;

                            }else if((GameCanvas.frameCounter +(idx<<2))%15==0 && level.sprites[idx].triggered){
                                spawnShot(idx,level.sprites[idx].x-50,level.sprites[idx].y-55);
                                spawnShot(idx,level.sprites[idx].x-80,level.sprites[idx].y-55);
                            }
                        }

                        if (level.sprites[idx].state!=4){
                            if ( level.sprites[idx].hurtTimer >0) {
                                level.sprites[idx].hurtTimer--;
                            }
                            if (idx==level.focusIndex) {
                                if (player.charge>0&&level.sprites[idx].behavior !=-1&&(level.sprites[idx].state==2||level.sprites[idx].state==3)) {
                                    setSpriteState(idx, (byte) 4); // 攻击动作
                                }
                            }else{
                                // 定时攻击
                                if (level.sprites[idx].kind == 4) {
                                    if((GameCanvas.frameCounter +(idx<<2))%level.sprites[idx].period==0){
                                        setSpriteState(idx,(byte) 4); // 攻击动作
                                    }
                                }
                                if (level.sprites[idx].behavior ==0 && level.sprites[idx].state ==3) {
                                    tmpBox =level.sprites[idx].getBox(0);

                                    // Boxes are {x, y, width, height}. A positive reach widens the
                                    // box toward the facing side. A negative reach moves x right
                                    // by |reach| and shrinks the width by twice that, narrowing
                                    // both sides; for example, reach -4 takes 4 pixels off each
                                    // side.
                                    if (level.sprites[idx].attackReach> 0) {//attack area
                                        if (level.sprites[idx].facing== 1) {

                                            tmpBox[2] += level.sprites[idx].attackReach;

                                        } else {
                                            tmpBox[0] -= level.sprites[idx].attackReach;
                                            tmpBox[2] += level.sprites[idx].attackReach;
                                        }
                                    } else if (level.sprites[idx].attackReach<0) {//attack area
                                        tmpBox[0] -=level.sprites[idx].attackReach;
                                        tmpBox[2] += (level.sprites[idx].attackReach<<1);

                                    }
                                    if(GraphicsUtil.intersects(level.sprites[level.focusIndex].getBox(0),tmpBox)>0){

                                        setSpriteState(idx, (byte) 4); // 攻击动作
                                    }
                                } else if (level.sprites[idx].behavior ==1 && level.sprites[idx].state == 2) {
                                    // Timed attack
                                    if((GameCanvas.frameCounter +(idx<<2))%level.sprites[idx].period==0){
                                        setSpriteState(idx,(byte) 4); // 攻击动作
                                    }
                                } else if (level.sprites[idx].behavior ==2 && level.sprites[idx].state == 5) {
                                    // Timed attack
                                    if((GameCanvas.frameCounter +(idx<<2))%level.sprites[idx].period==0){
                                        setSpriteState(idx,(byte) 4); // 攻击动作
                                    }
                                }
                            }

                        }

                        if (level.sprites[idx].state == 4) {

                            // A behavior-1 attacker fires once per attack, when its box 2 exists.
                            // triggered is cleared when the attack ends (kind 11: when the next starts).
                            if (level.sprites[idx].behavior == 1) {
                                // Timed attack
                                int tmpBox1[] = level.sprites[idx].getBox(2);
                                if (tmpBox1 != null) {
                                    if (!level.sprites[idx].triggered) {
                                        level.sprites[idx].triggered = true;
                                        spawnShot(idx, tmpBox1[0], tmpBox1[1]);
                                    }

                                }
                            }

                            // A kind-4 sprite returns to idle on its double-period schedule.
                            if (level.sprites[idx].kind == 4) {
                                if((GameCanvas.frameCounter +(idx<<2))%(level.sprites[idx].period<<1)==0){
                                    setSpriteState(idx,(byte) 1); // Idle
                                }
                            }

                        }

                    }

                }
            }
        }

    }


    /**
     * Projectile hits come first: getInteraction(6, kind) marks kinds hit by the hero's shots
     * (positive) or by enemy shots, typeId 87 (negative). Each pair of live sprites in one layer
     * is then tested once, with getInteraction deciding which one is src. Coins are collected
     * last.
     */
    public void checkCollisions() {


        for (int i = 0; i < level.layerCount; ++i) {

            for (int s = 0; s < level.slotUsage[i]; ++s) {

                for (int k = 0; k < visibleCounts[i][s]; ++k) {

                    int idx =visibleSprites[i][s][k];
                    byte r1=getInteraction((short) 6,level.sprites[idx].kind);
                    // projectiles vs sprites
                    if( r1 > 0 ){
                        // 玩家发射物命中检测

                        for (int l = 0; l < 10; ++l) {
                            if (level.markers[l].life> 0&& level.markers[l].typeId!=87) {
                                if (GraphicsUtil.intersects(level.markers[l].getBox(1), level.sprites[idx].getBox(0))>0) {
                                    if (level.sprites[idx].state > 0&&level.sprites[idx].state<6) {
                                        level.markers[l].life= 0;
                                        level.markers[l].visible = false;
                                        level.markers[l].setSequence(0);
                                        // Kind 3 takes damage through applyDamage; kinds 1 and 11
                                        // go through applyHealthDelta. Marker damage is negative,
                                        // -10 or -100.
                                        if (level.sprites[idx].kind == 3 ) {//destroy object
                                            if (level.sprites[idx].state < 7) {
                                                applyDamage(idx,idx,level.markers[l].damage);
                                            }
                                        }else if (level.sprites[idx].kind == 1 ||level.sprites[idx].kind == 11) {//attack enemy
                                            applyHealthDelta(idx,idx,level.markers[l].damage);

                                        }
                                        showIcon((short)82, 22, level.markers[l].x,level.markers[l].y);
                                    }
                                }
                            }
                        }


                    }else if(r1 < 0 ){
                        // 敌方发射物命中检测

                        for (int l = 0; l < 10; ++l) {
                            if (level.markers[l].life > 0 && level.markers[l].typeId == 87) {
                                if (GraphicsUtil.intersects(level.markers[l].getBox(1), level.sprites[idx].getBox(0)) > 0) {
                                    if (level.sprites[idx].state > 0&&level.sprites[idx].state<6) {
                                        level.markers[l].life= 0;
                                        level.markers[l].visible = false;
                                        level.markers[l].setSequence(0);
                                        applyHealthDelta(idx,idx,level.markers[l].damage);
                                        showIcon((short)81, 22, level.markers[l].x,level.markers[l].y);
                                    }
                                }
                            }
                        }



                    }

                    // 同层精灵间碰撞检测
                    if (level.sprites[idx].state > 0&&level.sprites[idx].state<6) {
                        // Starting at the same row and only taking later entries in that row makes
                        // each unordered pair visit once. The second sprite may be in any state
                        // from 1 to 7.
                        for(int ss=s;ss<level.slotUsage[i];ss++){
                            for(int kk=0;kk<visibleCounts[i][ss];kk++){
                                if(ss!=s||kk>k){
                                    int idxs =visibleSprites[i][ss][kk];
                                    if (level.sprites[idxs].state > 0&&level.sprites[idxs].state<8) {
                                        r1=getInteraction(level.sprites[idx].kind,level.sprites[idxs].kind);
                                        if (r1 > 0) {
                                            resolveOverlap(idx, idxs);
                                        }
                                        if (r1 < 0) {
                                            resolveOverlap(idxs, idx);
                                        }
                                    }
                                }
                            }
                        }


                    }



                }

            }
        }

        // coin 拾取检测
        for (int i = 0; i < 20; ++i) {
            // A coin with timer above 0 can be collected. Collecting zeroes the timer so it pays
            // out once.
            if (level.coins[i].timer > 0) {
                if (GraphicsUtil.intersects(level.sprites[level.focusIndex].getBox(0), level.coins[i].getBox(0)) > 0) {
                    level.coins[i].timer = 0;
                    level.coins[i].setSequence(0);
                    // The coin's amount was copied from the defeated sprite's scoreValue in
                    // spawnCoin.
                    player.gold += level.coins[i].amount;
                    showText(Integer.toString(level.coins[i].amount), level.sprites[level.focusIndex].x, level.sprites[level.focusIndex].y - level.sprites[level.focusIndex].getHeight(), 0x88ff, false);
                }
            }
        }



    }


    // 精灵间碰撞处理
    public void resolveOverlap(int src, int dst) {

        if (GraphicsUtil.intersects(level.sprites[src].getBox(0), level.sprites[dst].getBox(0))>0) {
            onCollide(src, dst);
        } else if(level.sprites[dst].kind==5 && level.sprites[dst].state==2 && teleportReady&&stageUnlocked[worldIndex]) {
            // 离开传送点，取消传送
            teleportReady=false;
            setSpriteState(dst, (byte)1); // Idle

        } else if (level.sprites[dst].ridingIndex ==src) {
            level.sprites[dst].ridingIndex=-1;

        }else
        if(level.sprites[dst].state==5){
            if(level.sprites[dst].attackReach>0) level.sprites[dst].mode = 5;
            setSpriteState(dst, (byte)3); // 移动动作
        }

        // 英雄与敌人互相攻击
        if (src == level.focusIndex) {
            if (level.sprites[dst].kind == 1||level.sprites[dst].kind == 11) {

                // hero attack enemy
                if(level.sprites[src].behavior ==0 ){

                    if ( level.sprites[src].state == 4 && level.sprites[dst].hurtTimer == 0) {

                        if (GraphicsUtil.intersects(level.sprites[src].getAttackBox(), level.sprites[dst].getBox(0))>0) {
                            // Damage is -(armor + defense). Example: defense 8 and charge 1 give
                            // armor 0, so -8. hurtTimer 0 is required, so one swing cannot hit the
                            // same enemy again until its hurt timer runs out.
                            applyHealthDelta(dst,src,-level.sprites[src].armor-level.sprites[src].defense); // 敌人受到伤害
                        }
                    }



                }

                //enemy attack hero
                if (level.sprites[dst].state==4&& player.flashTimer == 0 ) {
                    if (GraphicsUtil.intersects(level.sprites[dst].getAttackBox(), level.sprites[src].getBox(0))>0) {
                        applyHealthDelta(src,dst,level.sprites[dst].contactDamage-level.sprites[dst].armor-level.sprites[dst].defense); // 玩家受到伤害
                    }

                   }

            }

            // hero destroy object
            if (level.sprites[dst].kind == 3) {// destroy object
                if (level.sprites[dst].state < 7) {
                    if (level.sprites[src].behavior ==0 ) {

                        if ( level.sprites[src].state == 4) {

                            if (GraphicsUtil.intersects(level.sprites[src].getAttackBox(), level.sprites[dst].getBox(0))>0) {
                                applyDamage(dst,src,-level.sprites[src].armor-level.sprites[src].defense); // 物体受到伤害
                            }
                          }
                    }
                }
            }


        }
    }



    /**
     * 两个精灵的包围盒重叠时的处理
     */
    public void onCollide(int src, int dst) {

        if ((level.sprites[dst].flags& 1) ==1) {
            // 可站立的精灵作为平台
            if (level.sprites[src].speedY>=0&&level.sprites[src].y - level.sprites[src].speedY <= level.sprites[dst].y- level.sprites[dst].getHeight()) {
                level.sprites[src].y =  level.sprites[dst].y- level.sprites[dst].getHeight();
                level.sprites[src].speedY=0;
                level.sprites[dst].ridingIndex=src;
                // 落到平台上结束跳跃
                if (src ==level.focusIndex&&player.jumping) {
                    player.moveMode=0;
                    player.jumping=false;
                    setSpriteState(src,(byte)2); // 静止动作
                }

            } else if ( level.sprites[dst].ridingIndex==src) {
                level.sprites[dst].ridingIndex=-1;
            }
        }

        // 接触伤害
        if (level.sprites[dst].contactDamage !=0 && level.sprites[dst].kind == 4&& level.sprites[dst].state == 4 && player.flashTimer == 0) {
            applyHealthDelta(src,dst,level.sprites[dst].contactDamage);
              }

        // 敌人接触伤害
        if (level.sprites[dst].contactDamage !=0&& level.sprites[dst].behavior ==0&&player.flashTimer == 0 &&(level.sprites[dst].kind == 1 ||level.sprites[dst].kind == 11)) {
            applyHealthDelta(src,dst,level.sprites[dst].contactDamage);

        }

        // 推动或进入状态 5
        if (level.sprites[dst].behavior == 2 && level.sprites[dst].kind == 1 && level.sprites[dst].state == 3) {
            if(GraphicsUtil.approxDistance(level.sprites[dst].x-level.sprites[src].x, level.sprites[dst].y - level.sprites[src].y)> 5) {

                setSpriteState(dst, (byte) 5);

            }else{
                level.sprites[dst].x =  level.sprites[dst].x+ level.sprites[dst].speed*( level.sprites[dst].facing- 2);
            }
        }

        // 接触传送点
        if(level.sprites[dst].kind==5 && teleportReady==false&&stageUnlocked[worldIndex]&&level.sprites[dst].state==1) {
            stageId=level.sprites[dst].dropType;
            pendingStage=(short)level.sprites[dst].dropItem;
            teleportReady=true;
            setSpriteState(dst, (byte)2); // 静止动作
        }

        triggerEvent(src, dst);
    }


    // 执行被接触精灵的接触触发器
    public void triggerEvent(int actor, int actor2) {
        Actor trig =level.sprites[actor2].actor;
        // 检查接触触发条件
        if (!checkTriggerBits(level.sprites[actor2].actor.triggerBits, 1)) return;

        int spriteTarget = resolveTarget(trig, actor, actor2);
        runAction(trig, spriteTarget, actor2);
    }

    //发射弹体
    public int spawnShot(int attacker, int i, int j) {

        int idx=0;
        while(level.markers[idx].life>0 && ++idx!=9){}
        if(attacker==level.focusIndex){
            level.markers[idx].setTypeId((short)(level.sprites[attacker].equipped+20));
        }else
            level.markers[idx].setTypeId((short)87);

        level.markers[idx].kind=level.getCategory(level.markers[idx].typeId);

        if(level.markers[idx].typeId==87){

            level.markers[idx].x=i;
            level.markers[idx].y=j;

        }else{
            level.markers[idx].x=i+((level.sprites[attacker].getWidth()<<1)*(level.sprites[attacker].facing-2))*-1;
            level.markers[idx].y=j-(level.sprites[attacker].getHeight()>>1)+2;
        }


        level.markers[idx].ownerLayer=level.sprites[attacker].layer;
        level.markers[idx].ownerRow=level.sprites[attacker].row;
        level.markers[idx].flip =false;

        if(level.markers[idx].typeId==87) level.markers[idx].moveType=2;
        else  level.markers[idx].moveType=1;

        // Only types 86, 87 and 88 set a speed; other types keep whatever speed the slot held
        // before.
        if(level.markers[idx].typeId==86) {level.markers[idx].speed=12;}
        else if(level.markers[idx].typeId==87) {level.markers[idx].speed=5;}
        else if(level.markers[idx].typeId==88) {level.markers[idx].speed=10;}

        if(level.markers[idx].typeId==88) {level.markers[idx].damage=-100;}
        else level.markers[idx].damage=-10;

        level.markers[idx].passive=level.sprites[attacker].passive;

        if(level.markers[idx].typeId==87){
            if(level.markers[idx].x>level.sprites[level.focusIndex].x){
                level.markers[idx].facing=3;
            }else{
                level.markers[idx].facing=1;
            }

        }else level.markers[idx].facing=level.sprites[attacker].facing;

        // life 4 only marks the marker as live; updateAI and checkCollisions end it on leaving the
        // screen or on a hit.
        level.markers[idx].life=4;
        level.markers[idx].setSequence( 22);
        return idx;
    }

    //金币
    public int spawnCoin(int idx, int param, int param1) {

        int index=0;
        // Same search as spawnShot: slot 19 is used when 0-18 are all busy.
        while(level.coins[index].timer>0 && ++index!=19){}
        level.coins[index].setTypeId((short)73);
        level.coins[index].kind=level.getCategory(level.coins[index].typeId);
        level.coins[index].x=param;
        level.coins[index].y=param1;
        level.coins[index].ownerLayer=level.sprites[idx].layer;
        level.coins[index].ownerRow=level.sprites[idx].row;
        level.coins[index].visible =true;
        level.coins[index].amount=level.sprites[idx].scoreValue;
        level.coins[index].timer = 1;
        level.coins[index].setSequence( 22);
        return index;
    }



    /* ===================== 触发与动作 ===================== */

    //检查触发条件
    public boolean checkTriggerBits(int triggerBits, int type) {
        if((triggerBits&0x3)!=type) return false; //检查触发类型
        if(((triggerBits>>>2)&unlockBits)==(triggerBits>>>2)) return true; //检查解锁状态


        return false;
    }


    //处理目标object
    public int resolveTarget(Actor actor, int from, int self) {

        if (actor.targetId == -1) return self;

        if (actor.targetId == -2) return from;

        if (actor.targetId == -3) return from;

        for (int s = 0; s < level.spriteCount; s++) {
            if(level.sprites[s].typeId==actor.targetId){
                return s;
            }
        }
        return from;
    }


    //执行触发器的动作逻辑
    public void runAction(Actor actor, int target, int self) {
        switch (actor.actionCode) {


            case -1: //不做任何
                return;

            // -2 reads self as a sprite index. -3, -8 and -16 read it as a trigger zone index, so
            // each action suits only one kind of trigger owner.
            case -2: //结束并返回精灵编号
                inputFlags=0;
                pendingScreen=-6;
                // -2 is returned by tick as -6, with storyNumber taken from the owning sprite's
                // typeId.
                app.storyNumber = (byte)level.sprites[self].typeId;
                break;
            case -3: //跳转到另一个关
                stageId=(byte)level.triggers[self].value;
                // pendingStage 1 lets the next level load write a save.
                pendingStage=1;
                if(stageId==4 || stageId==7 || stageId==10 || stageId==14){

                    pendingScreen =42;
                    introMode =true;
                }
                else{
                    pendingScreen =40;
                    introMode =false;
                }
                break;
            case -4: //设置精灵状态
                setSpriteState(target, (byte)actor.actionArg);
                break;
            case -5: //切换重力状态
                level.sprites[target].gravity = !level.sprites[target].gravity;
                break;
            case -8: //传送
                level.sprites[target].x= level.triggers[self].x;
                level.sprites[target].y= level.triggers[self].y;
                viewX= level.triggers[self].viewX;
                viewY= level.triggers[self].viewY;
                break;
            case -11: //播放音符
                sound.playEffect(actor.actionArg);
                break;
            case -12: //播放音效
                sound.playSound(actor.actionArg);
                break;
            case -13: //设置精灵模式
                level.sprites[target].mode=(byte)actor.actionArg;
                break;
            case -15: //解锁该关卡
                stageUnlocked[worldIndex] = true;
                break;
            case -16: //流程结束
                inputFlags=0;
                pendingScreen=-6;
                app.storyNumber = (byte)level.triggers[self].value;
                break;
            // Any other code is taken as an unlock bit number; unlockWorld ignores values outside
            // 1 to 30.
            default: //设置条件位
                unlockWorld(actor.actionCode);
                break;
        }
    }



    /**
     * Sets the bit, then re-runs every type-0 action, on sprites and on trigger zones, whose
     * needed bits are all present, not only those the new bit completes. An action here can call
     * unlockWorld again, nesting the scans.
     */
    public void unlockWorld(byte byteValue) {
        if(byteValue>0&&byteValue<31) {
            unlockBits |=1<<(byteValue-1);
            for (int i = 0; i < level.spriteCount; ++i) {

                if (checkTriggerBits(level.sprites[i].actor.triggerBits,   0)) {
                    int target = resolveTarget(level.sprites[i].actor, -1, i);
                    runAction(level.sprites[i].actor, target, i);
                }
            }

            for (int i = 0; i < level.triggerCount; ++i) {

                if (checkTriggerBits(level.triggers[i].triggerBits,  0 )) {
                    int target = resolveTarget(level.triggers[i], -1, i);
                    runAction(level.triggers[i], target, i);
                }
            }
        }

    }

    //血量变化事件
    public void applyHealthDelta(int target, int source, int p) {

        if (level.sprites[target].hp == -1)   return;

        // 玩家无敌期间不再受到伤害
        if (target == level.focusIndex && player.flashTimer > 0 && p<=0) return;

        // 调整血量，根据伤害或治疗来计算
        level.sprites[target].hp = Math.max(0, Math.min(level.sprites[target].maxHp, level.sprites[target].hp+ p));
        if ( p< 0) {
            // 伤害逻辑
            if (target == level.focusIndex) {
                // 玩家逻辑
                if (level.sprites[target].hp> 0) {
                    player.flashTimer = 12;  // 启动闪烁效果
                    level.sprites[level.focusIndex].hurtTimer=3;
                    setSpriteState(target,(byte) 6); // 受击动作
                    showIcon((short)81, 22, level.sprites[target].x,level.sprites[target].y-(level.sprites[target].getHeight()>>1));
                } else {
                    // 玩家死亡逻辑
                    if (player.revives > 0) {
                        player.revives--;
                        level.sprites[level.focusIndex].hurtTimer=3;
                        setSpriteState(target,(byte) 8); // 死亡动作
                        pendingScreen = 43; // 重生过渡
                    } else {
                        level.sprites[level.focusIndex].hurtTimer=3;
                        setSpriteState(target, (byte) 8); // 死亡动作
                        pendingScreen = 44; // 游戏结束
                    }
                }
                player.hp =level.sprites[target].hp;
            } else {
                // 其他怪物或实体的逻辑
                if (level.sprites[target].kind != 11) {
                    level.sprites[target].hurtTimer=3;
                }
                if (level.sprites[target].hp == 0) {
                    if (level.sprites[target].kind == 11) {
                        level.sprites[target].state = 0;               // 隐藏该精灵
                        level.sprites[target].setAnim(0);
                        level.sprites[target].visible = false;
                    } else {
                        setSpriteState(target, (byte) 8); // 死亡动作
                    }

                    if (level.sprites[target].scoreValue > 0) {
                        spawnCoin(target, level.sprites[target].x, level.sprites[target].y);
                    }

                    // The entry is written at the current position before the wrap, so a 31st
                    // defeat in one stage overwrites the first.
                    collected[worldIndex*30+collectIndex] = level.sprites[target].itemCode;
                    if(collectIndex<29)++collectIndex;else collectIndex=0;

                    // Experience stops growing once rank reaches 3. showLevelUp runs when exp
                    // reaches expToNext.
                    if (player.rank < 3) {
                        player.exp += level.sprites[target].expValue;
                        if (player.exp >= player.expToNext) showLevelUp();
                    }

                    // 死亡触发器
                    if(level.sprites[target].actor.actionCode!=-1 && checkTriggerBits(level.sprites[target].actor.triggerBits,  2)){
                        int spriteTarget = resolveTarget(level.sprites[target].actor,-1,  target);
                        runAction(level.sprites[target].actor, spriteTarget, target);
                    }
                    showIcon((short)84, 22, level.sprites[target].x,level.sprites[target].y-(level.sprites[target].getHeight()>>1));
                } else {

                        setSpriteState(target, (byte) 6); // 受击动作
                        showIcon((short)81, 22, level.sprites[target].x,level.sprites[target].y-(level.sprites[target].getHeight()>>1));
                }
            }

            if (target == level.focusIndex) {
                if (level.sprites[source].typeId==21 || level.sprites[source].typeId==36) {
                    showIcon((short)83, 22, level.sprites[target].x,level.sprites[target].y-(level.sprites[target].getHeight()>>1));
                }
            }
        }
        if(target==level.focusIndex) {
            // The bar is recomputed for the hero on healing too, at 66 pixels for full health.
            player.barWidth = player.hp*66/player.maxHp;
        }
        // 一次性伤害源在造成伤害后消失
        if (level.sprites[source].kind == 6&&level.sprites[source].passive==false) {
            setSpriteState( source, (byte)0);
        }


    }

    //可破坏物体的血量变化
    public void applyDamage(int target, int source, int value) {
        if (level.sprites[target].hp == -1)   return;
            // 调整血量，根据伤害或治疗来计算
        level.sprites[target].hp = Math.max(0, Math.min(level.sprites[target].maxHp, level.sprites[target].hp+value));
        if (value< 0) {
            if (level.sprites[target].hp == 0) {
                setSpriteState(target, (byte)7); // 死亡动作
                if (level.sprites[target].scoreValue > 0) {
                    spawnCoin(target, level.sprites[target].x, level.sprites[target].y);
                }

                collected[worldIndex*30+collectIndex] = level.sprites[target].itemCode;
                if(collectIndex<29)++collectIndex;else collectIndex=0;

                // 死亡触发器
                if(level.sprites[target].actor.actionCode!=-1 && checkTriggerBits(level.sprites[target].actor.triggerBits,  2)){
                    int spriteTarget = resolveTarget(level.sprites[target].actor,-1,  target);
                    runAction(level.sprites[target].actor, spriteTarget, target);
                }
            }
            showIcon((short)82, 22, level.sprites[target].x,level.sprites[target].y-(level.sprites[target].getHeight()>>1));
        }


    }


    /**
     * Uses the first effect slot with kind 0.
     */
    public void showText(String content, int x, int y, int colour, boolean isBold) {


        int index=0;
        // Slot 19 is used when 0-18 are all busy.
        while(level.effects[index].kind!=0 && ++index!=19){}
        level.effects[index].show(content,x,y,colour,isBold);

    }

    /**
     * Show Icon effect with specified type, duration and position.
     */
    public void showIcon(short typeId, int duration, int x, int y) {


        int index=0;
        // Slot 19 is used when 0-18 are all busy.
        while(level.effects[index].kind!=0 && ++index!=19){}
        level.effects[index].show(typeId,duration,x,y);

    }


    // 返回两类精灵的碰撞处理方向（0 无，1 由前者处理，-1 由后者处理）
    public byte getInteraction(short kind1, short kind2) {
        if (kind1 == 0) {

            if(kind2==1||kind2==3 ||kind2==6 ||kind2==10 ||kind2==11 ){
               return 1;
            }
        } else if(kind1==1||kind1==11){

            if(kind2==0){
                return -1;
            }else{
                return 1;
            }
        } else if (kind1 == 2){
            if(kind2==0){

                return -1;
            }
        } else if (kind1 == 3 || kind1 == 4||kind1 == 5){
            if(kind2==0){

                return -1;
            }
        } else if (kind1 ==10){
            if(kind2==6){
                return -1;
            }
        } else if (kind1 == 6) {
            if (kind2 == 3 ||kind2 == 1||kind2 == 11) {
                return 1;
            }else if(kind2==0){
                return -1;
            }
        }

        return 0;
    }


}
