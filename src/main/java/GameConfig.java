/**
 * Gathers the game's shared constants: key codes, ids, resource and story tables, colors and
 * palette values. ResourceLoader looks a type up in TYPE_KEYS and uses the TYPE_NAMES entry at the
 * same index as its file name, and turns action names read from files into ACTION_NAMES indexes.
 * StoryScreen treats consecutive LEVEL_FRAME_INDEX entries as one stage's range of text indexes,
 * and each text index as a LEVEL_ICON_TABLE row: column 0 picks a zb picture or -1 for none,
 * column 1 its placement. These tables are read by position, so order and matching lengths matter;
 * LEVEL_ICON_TABLE has 29 rows, one per text index below the last LEVEL_FRAME_INDEX entry.
 */
public final class GameConfig {

  // ==========================================
  // 全局键码配置 (Keys)
  // ==========================================
  public static final byte KEY_UP = -2;
  public static final byte KEY_DOWN = -3;
  public static final byte KEY_LEFT = -4;
  public static final byte KEY_RIGHT = -5;
  public static final byte KEY_FIRE = -6;
  public static final byte KEY_SOFT_LEFT = -7;
  public static final byte KEY_SOFT_RIGHT = -8;
  public static final byte KEY_STAR = -9;
  /**
   * KEY_NONE is -1, one above the -2 to -9 run used by the named keys, so it never equals any of
   * them.
   */
  public static final byte KEY_NONE = -1;

  // ==========================================
  // 全局状态/动作 ID (States & Actions)
  // ==========================================
  public static final byte STATE_IDLE = 0;
  public static final byte STATE_RUN = 1;
  public static final byte STATE_JUMP = 2;

  public static final byte ACTION_ID_40 = 40;
  public static final byte ACTION_ID_41 = 41;
  public static final byte ACTION_ID_42 = 42;
  public static final byte ACTION_ID_43 = 43;
  public static final byte ACTION_ID_44 = 44;
  public static final byte ACTION_ID_45 = 45;
  public static final byte ACTION_ID_46 = 46;

  // ==========================================
  // 精灵类别 ID (Sprite Types)
  // ==========================================
  public static final byte SPRITE_KIND_2 = 2;
  public static final byte SPRITE_KIND_4 = 4;
  public static final byte SPRITE_KIND_6 = 6;
  public static final byte SPRITE_KIND_8 = 8;
  public static final byte SPRITE_KIND_10 = 10;
  public static final byte SPRITE_KIND_3 = 3;
  public static final byte SPRITE_KIND_5 = 5;
  public static final byte SPRITE_KIND_7 = 7;
  public static final byte SPRITE_KIND_9 = 9;
  public static final byte SPRITE_KIND_11 = 11;
  public static final byte SPRITE_KIND_12 = 12;
  /**
   * Same value as SPRITE_KIND_5, so a test against either name matches the same kind.
   */
  public static final byte SPRITE_KIND_5_ALT = 5;

  // ==========================================
  // 数学/基础常量 (Math & Primitives)
  // ==========================================
  public static final int ZERO_INT = 0;
  public static final byte MODE_ZERO = 0;
  public static final byte MODE_ONE = 1;
  public static final byte MODE_TWO = 2;

  // ==========================================
  // 标识键与配置 (Tags & Tables)
  // ==========================================
  public static final String TITLE_KEY = "title";
  public static final String BACKGROUND_KEY = "background";
  public static final String SAVE_KEY_0 = "xjt0";
  public static final String SAVE_KEY_1 = "xjt1";
  /**
   * ZB_PREFIX plus "0", "1" or "2" names the three stage pictures StoryScreen loads. Their index
   * is column 0 of LEVEL_ICON_TABLE.
   */
  public static final String ZB_PREFIX = "zb";

  // 类型/动作名称表
  public static final short[] TYPE_KEYS = {
    0, 11, 12, 21, 22, 23, 25, 31, 32, 33, 34, 35, 36, 37, 38, 39, 51, 52, 53, 55, 56, 57, 58, 60, 61,
        62, 63, 66, 67, 68, 72, 73, 74, 75, 81, 82, 83, 84, 85, 86, 87, 88, 91, 110
  };

  /**
   * Parallel to TYPE_KEYS: both hold 44 entries, and ResourceLoader.getTypeName returns the name
   * at the index where the key was found, which also names the type's .anj file and picture. Key
   * 21 sits at index 3, giving "redeye" and redeye.anj. A new type must be added to both arrays at
   * the same position, or every later key maps to the wrong name.
   */
  public static final String[] TYPE_NAMES = {
    "hero",
    "boss 1",
    "boss 2",
    "redeye",
    "outfan",
    "window",
    "window1",
    "m_1",
    "m_2",
    "m_3",
    "m_4",
    "m_5",
    "m_6",
    "m_8",
    "m_8",
    "m_9",
    "i_1",
    "i_2",
    "i_3",
    "i_5",
    "i_6",
    "i_8",
    "i_9",
    "i_10",
    "i_11",
    "i_12",
    "i_13",
    "gj1",
    "gj3",
    "gj2",
    "money",
    "jb2",
    "chiken",
    "cake",
    "hh",
    "explod1",
    "belight",
    "hh2",
    "beburn",
    "zd",
    "bzd",
    "hjd",
    "left",
    "exit"
  };

  // ==========================================
  // 资源与关卡数据 (Assets & Levels)
  // ==========================================
  public static final String[] ACTION_NAMES = {
    "empty",
    "stand_r",
    "stand_l",
    "move_r",
    "move_l",
    "jump_r",
    "jump_l",
    "act1_r",
    "act1_l",
    "act2_r",
    "act2_l",
    "act3_r",
    "act3_l",
    "throw_r",
    "throw_l",
    "crawl_r",
    "crawl_l",
    "ascend",
    "hurt_r",
    "hurt_l",
    "lei_r",
    "lei_l",
    "normal",
    "broken",
    "broken2",
    "burn",
    "close",
    "open",
    "Bang"
  };

  /**
   * Fifteen names where index n holds "LV" followed by n, from LV0 to LV14.
   */
  public static final String[] LEVEL_NAMES = {
    "LV0", "LV1", "LV2", "LV3", "LV4", "LV5", "LV6", "LV7", "LV8", "LV9", "LV10", "LV11", "LV12",
        "LV13", "LV14"
  };

  // ==========================================
  // 玩家属性 (Player Stats)
  // ==========================================
  public static final byte PLAYER_MAX_LIFE = 15;
  public static final byte PLAYER_SPEED_LIMIT = 30;

  // ==========================================
  // 图像与显示层级 (Layers & Scales)
  // ==========================================
  public static final int LAYER_ONE = 1;
  public static final byte LAYER_THREE = 3;
  public static final byte SCREEN_LIMIT = 100;
  public static final int LAYER_FOUR = 4;

  /**
   * LAYER_FOUR_ALT, BUFFER_SIZE_192_ALT and SCREEN_W_160_ALT repeat the values of LAYER_FOUR,
   * BUFFER_SIZE_192 and SCREEN_W_160.
   */
  public static final int LAYER_FOUR_ALT = 4;
  public static final int SCREEN_ORIGIN_Y = 40;
  public static final int SCREEN_HALF_W = 128;
  public static final int ANIM_DELAY = 42;
  public static final int ANIM_STEP = 85;
  public static final int SCREEN_W_160 = 160;
  public static final int BUFFER_SIZE_192 = 192;
  public static final int BUFFER_SIZE_192_ALT = 192;
  public static final int SCREEN_W_160_ALT = 160;

  public static final int MAX_LEVELS = 3;
  public static final int FIRST_LEVEL = 1;

  // ==========================================
  // 游戏数值与标识补充 (Gameplay & Magics)
  // ==========================================
  public static final byte ITEM_FIVE = 5;

  // 循环与动作值
  // ==========================================
  public static final byte LOOP_COUNT = 35;
  public static final byte ACT_THREE = 3;
  public static final byte ACT_ZERO = 0;
  public static final byte ACT_ONE = 1;
  public static final byte ACT_TWO = 2;
  /**
   * Repeats the value 3 of ACT_THREE, so the two compare equal.
   */
  public static final byte ACT_THREE_ALT = 3;
  public static final byte ACT_FOUR = 4;
  public static final byte ACT_FIVE = 5;
  public static final byte ACT_SIX = 6;
  public static final byte ACT_SEVEN = 7;
  public static final byte ACT_EIGHT = 8;

  /**
   * Twelve direction values from 0 to 11 in steps of one.
   */
  public static final byte DIR_ZERO = 0;
  public static final byte DIR_ONE = 1;
  public static final byte DIR_TWO = 2;
  public static final byte DIR_THREE = 3;
  public static final byte DIR_FOUR = 4;
  public static final byte DIR_FIVE = 5;
  public static final byte DIR_SIX = 6;
  public static final byte DIR_SEVEN = 7;
  public static final byte DIR_EIGHT = 8;
  public static final byte DIR_NINE = 9;
  public static final byte DIR_TEN = 10;
  public static final byte DIR_ELEVEN = 11;

  // ==========================================
  // 指令与事件/状态标识 (Commands & Events)
  // ==========================================
  public static final short CMD_ZERO = 0;
  /**
   * CMD_81 to CMD_84 and CMD_91 hold values that also occur as keys in TYPE_KEYS, where
   * getTypeName resolves 81 to hh, 84 to hh2 and 91 to left; 100, 101, 102 and 104 do not occur
   * there.
   */
  public static final short CMD_100 = 100;
  public static final short CMD_102 = 102;
  public static final short CMD_81 = 81;
  public static final short CMD_82 = 82;
  public static final short CMD_83 = 83;
  public static final short CMD_84 = 84;
  public static final short CMD_104 = 104;
  public static final short CMD_91 = 91;
  public static final short CMD_101 = 101;

  /**
   * Sixteen values from -1 to -16; -1 to -9 equal KEY_NONE and KEY_UP to KEY_STAR, and
   * StoryScreen.handleKey writes -8 and -5 to GameCanvas.nextState, the values of EVENT_NEG8 and
   * EVENT_NEG5.
   */
  public static final byte EVENT_NEG1 = -1;
  public static final byte EVENT_NEG2 = -2;
  public static final byte EVENT_NEG3 = -3;
  public static final byte EVENT_NEG4 = -4;
  public static final byte EVENT_NEG5 = -5;
  public static final byte EVENT_NEG6 = -6;
  public static final byte EVENT_NEG7 = -7;
  public static final byte EVENT_NEG8 = -8;
  public static final byte EVENT_NEG9 = -9;
  public static final byte EVENT_NEG10 = -10;
  public static final byte EVENT_NEG11 = -11;
  public static final byte EVENT_NEG12 = -12;
  public static final byte EVENT_NEG13 = -13;
  public static final byte EVENT_NEG14 = -14;
  public static final byte EVENT_NEG15 = -15;
  public static final byte EVENT_NEG16 = -16;

  public static final byte STATE_ONE = 1;
  public static final int SCORE_100 = 100;
  public static final int SCORE_10 = 10;
  public static final int OPTION_ZERO = 0;
  public static final int OPTION_ONE = 1;
  public static final int OPTION_TWO = 2;

  public static final byte MAX_HP = 10;
  public static final byte DAMAGE_20 = 20;
  public static final byte DAMAGE_20_ALT = 20;
  public static final byte DAMAGE_10 = 10;
  public static final byte COUNT_THREE = 3;
  /**
   * Equals the first ICON_CODES entry, which TYPE_KEYS maps to gj1.
   */
  public static final byte CODE_66 = 66;
  public static final byte FACE_ZERO = 0;
  public static final byte FACE_ONE = 1;
  public static final byte FACE_TWO = 2;
  /**
   * Four names for the same value 22.
   */
  public static final int BYTE_SIZE_22 = 22;
  public static final int NEW_SIZE_22 = 22;
  public static final int INT_SIZE_22 = 22;
  public static final int DO_SIZE_22 = 22;
  public static final int PAGE_ZERO = 0;
  public static final int PAGE_ONE = 1;
  /**
   * Fourteen codes, each also a key in TYPE_KEYS: 66 to 68 resolve to gj1, gj3 and gj2, 86 to 88
   * to zd, bzd and hjd, 81 to 84 to hh, explod1, belight and hh2, and 72 to 75 to money, jb2,
   * chiken and cake.
   */
  public static final short[] ICON_CODES = {
    66, 67, 68, 86, 87, 88, 81, 82, 83, 84, 72, 73, 74, 75
  };

  // ==========================================
  // 颜色与配色表 (Colors & Palettes)
  // ==========================================
  public static final int COLOR_RED = 16711680;
  /**
   * Colors are packed 0xRRGGBB ints as Graphics.setColor takes them: COLOR_RED is 0xFF0000,
   * COLOR_MAGENTA 0xFF00FF, COLOR_GREEN 0x00FF00 and COLOR_YELLOW 0xFFFF00.
   */
  public static final int COLOR_MAGENTA = 16711935;
  public static final int COLOR_GREEN = 65280;
  public static final int COLOR_YELLOW = 16776960;
  public static final int COLOR_MASK_CHAR = 14680319;
  public static final int COLOR_MASK_ELSE = 35071;

  /**
   * Twenty-four short constants, PALETTE_0 to PALETTE_23.
   */
  public static final short PALETTE_0 = -15846;
  public static final short PALETTE_1 = -29557;
  public static final short PALETTE_2 = -12704;
  public static final short PALETTE_3 = 21447;
  public static final short PALETTE_4 = -32692;
  public static final short PALETTE_5 = -24800;
  public static final short PALETTE_6 = 4455;
  public static final short PALETTE_7 = 5791;
  public static final short PALETTE_8 = 30375;
  public static final short PALETTE_9 = -6939;
  public static final short PALETTE_10 = -21833;
  public static final short PALETTE_11 = -27141;
  public static final short PALETTE_12 = -16190;
  public static final short PALETTE_13 = -24057;
  public static final short PALETTE_14 = 11987;
  public static final short PALETTE_15 = 8729;
  public static final short PALETTE_16 = 792;
  public static final short PALETTE_17 = 26616;
  public static final short PALETTE_18 = 5641;
  public static final short PALETTE_19 = -17179;
  public static final short PALETTE_20 = -23179;
  public static final short PALETTE_21 = -2145;
  public static final short PALETTE_22 = 23196;
  public static final short PALETTE_23 = 15329;

  // ==========================================
  // 关卡图层与二维矩阵数据 (Level Data)
  // ==========================================
  public static final byte[] LEVEL_FRAME_INDEX = {0, 6, 7, 8, 11, 15, 19, 22, 25, 28, 29};

  // 每段关卡文字对应的插图索引（-1 表示无插图）与对齐方式
  public static final byte[][] LEVEL_ICON_TABLE = {
    {2, 1},
    {0, 2},
    {2, 1},
    {2, 1},
    {0, 2},
    {0, 2},
    {-1, 0},
    {-1, 0},
    {2, 1},
    {0, 2},
    {2, 1},
    {2, 1},
    {0, 2},
    {2, 1},
    {0, 2},
    {2, 1},
    {0, 2},
    {2, 1},
    {0, 2},
    {0, 2},
    {2, 1},
    {0, 2},
    {0, 2},
    {2, 1},
    {0, 2},
    {1, 1},
    {0, 2},
    {1, 1},
    {1, 2}
  };
}
