/*
 * Loads animation data for a list of resource types and draws their frames with MIDP Graphics.
 * load moves the current tables aside, reuses the ActionData of types loaded before and otherwise
 * reads name.anj whole into a byte array for ActionData.parseAction, then loads one Image per
 * distinct picture name, again reusing old ones by name. All little-endian readers advance the
 * shared readPos cursor over fileData, so parsing must follow file order on one buffer. Callers
 * turn a type into a resource index with getResourceIndex and an action id into an action index
 * with getActionFrameIndex, then pass both to drawFrame and the getters.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏资源加载与动画播放核心类。 负责加载 .anj (动作数据) 与对应图片，并按帧绘制动画。
 */
public final class ResourceLoader {

  // 读取 .anj 文件的输入流
  private InputStream stream;
  // Data
  private int fileLength;
  private byte[] fileData;
  private int readPos; // 当前读取位置
  private String currentActionName;

  // 全局资源表
  private int resourceCount;
  private short[] resourceTypes;
  private ActionData[] actionSets;
  private int typeCount;
  private String[] typeNames;
  private Image[] images;

  // 备份字段 (重新加载时用于复用旧资源)
  private int oldResourceCount;
  private short[] oldResourceTypes;
  private ActionData[] oldActionSets;
  private int oldTypeCount;
  private String[] oldTypeNames;
  private Image[] oldImages;

  /** 加载传入的资源类型列表，已加载过的资源直接复用 */
  public void load(int count, short[] types) {
    backupResources();
    this.resourceCount = count;
    this.resourceTypes = new short[this.resourceCount];
    this.actionSets = new ActionData[this.resourceCount];
    this.typeNames = new String[this.resourceCount];
    for (int i = 0; i < this.resourceCount; i++) {
      this.resourceTypes[i] = types[i];
    }
    loadActionFiles();
    loadImages();
    clearBackup();
  }

  /** 释放缓存资源 */
  public void release() {
    this.actionSets = null;
    this.resourceTypes = null;
    this.typeNames = null;
    this.images = null;
    this.typeCount = 0;
    System.gc();
  }

  // --- 基础解码辅助函数 ---
  private byte readByte() {
    return this.fileData[this.readPos++];
  }

  /**
   * Two bytes, low byte first; adding 256 and masking with 0xFF yields the unsigned byte value.
   * Bytes 0x34 then 0x12 give 0x1234, and a second byte of 0x80 or more makes the short negative
   * after the cast.
   */
  private short readShort() {
    return (short)
        ((this.fileData[this.readPos++] + 256 & 0xFF)
            + ((this.fileData[this.readPos++] + 256 & 0xFF) << 8));
  }

  /**
   * Same little-endian order over four bytes; the top byte shifted by 24 carries the sign, so
   * bytes FF FF FF FF give -1.
   */
  private int readInt() {
    return (this.fileData[this.readPos++] + 256 & 0xFF)
        + ((this.fileData[this.readPos++] + 256 & 0xFF) << 8)
        + ((this.fileData[this.readPos++] + 256 & 0xFF) << 16)
        + ((this.fileData[this.readPos++] + 256 & 0xFF) << 24);
  }

  /**
   * Reads a fixed field of length bytes and keeps only the bytes before the first zero, then skips
   * the rest so readPos always ends length bytes later. A 32-byte field holding "hero" and a zero
   * stops with i at 4 after reading 5 bytes, skips 27 more and returns "hero". Without a zero all
   * length bytes form the string, decoded with the platform default encoding.
   */
  private String readString(int length) {
    byte[] buf = new byte[length];
    int i;
    for (i = 0; i < length; i++) {
      buf[i] = readByte();
      if (buf[i] == 0) {
        this.readPos += length - 1 - i;
        break;
      }
    }
    return new String(buf, 0, i);
  }

  /**
   * Linear search of TYPE_KEYS returning the TYPE_NAMES entry at the matching index; an absent
   * type prints a message and returns null.
   */
  private String getTypeName(short type) {
    int i = 0;
    while (type != GameConfig.TYPE_KEYS[i]) {
      if (++i == GameConfig.TYPE_KEYS.length) {
        System.out.println("Type Key Error:" + type + " doesn't exit in type table.");
        return null;
      }
    }
    return GameConfig.TYPE_NAMES[i];
  }

  /**
   * Returns the index of name in typeNames, appending it when absent, so resources sharing one
   * picture name share one index and later one Image. With [a, b] and typeCount 2, registering b
   * returns 1 and registering c stores it at 2 and returns 2. name must not be null, and typeNames
   * must have room for one more entry.
   */
  private int registerTypeName(String name) {
    int i = 0;
    if (this.typeCount != 0) {
      while (!name.equals(this.typeNames[i])) {
        if (++i == this.typeCount) {
          break;
        }
      }
      if (i == this.typeCount) {
        this.typeNames[i] = name;
        this.typeCount++;
      }
      return i;
    } else {
      this.typeNames[0] = name;
      this.typeCount++;
      return i;
    }
  }

  /**
   * Does nothing when no set is loaded, on the first load or after release, leaving the old fields
   * empty so the reuse loops match nothing.
   */
  private void backupResources() {
    if (this.actionSets == null) return;

    this.oldResourceCount = this.resourceCount;
    this.oldResourceTypes = this.resourceTypes;
    this.oldActionSets = this.actionSets;
    this.oldTypeCount = this.typeCount;
    this.oldTypeNames = this.typeNames;
    this.oldImages = this.images;

    this.resourceCount = 0;
    this.resourceTypes = null;
    this.actionSets = null;
    this.typeCount = 0;
    this.typeNames = null;
    this.images = null;
  }

  /**
   * Drops the references to the previous tables, so any ActionData or Image not carried over is
   * left unreachable from this object.
   */
  private void clearBackup() {
    this.oldResourceCount = 0;
    this.oldResourceTypes = null;
    this.oldActionSets = null;
    this.oldTypeCount = 0;
    this.oldTypeNames = null;
    this.oldImages = null;
  }

  /** 加载 .anj 动作数据：
   * 遍历新列表，如果旧列表里有相同的类型 (resourceTypes)，则直接复用旧对象；
   * 否则读取 .anj 文件并解析创建。 */
  private void loadActionFiles() {
    // 利用过往缓存
    for (int i = 0; i < this.resourceCount; i++) {
      for (int j = 0; j < this.oldResourceCount; j++) {
        if (this.resourceTypes[i] == this.oldResourceTypes[j]) {
          this.actionSets[i] = this.oldActionSets[j];
          // The old typeIndex points into the old typeNames order, so the name is looked up there
          // and registered in the new table, and the shared object's typeIndex is rewritten to its
          // new position.
          this.actionSets[i].typeIndex =
              registerTypeName(this.oldTypeNames[this.oldActionSets[j].typeIndex]);
          break;
        }
      }
    }
    this.oldActionSets = null;

    // 从文件流解析尚未加载的资源
    for (int i = 0; i < this.resourceCount; i++) {
      if (this.actionSets[i] == null) {
        this.actionSets[i] = new ActionData();
        this.currentActionName = getTypeName(this.resourceTypes[i]);

        try {
          // 先完整读一遍以获取文件大小
          this.stream = getClass().getResourceAsStream(this.currentActionName + ".anj");
          // getResourceAsStream returns null for a missing resource; raising IOException sends
          // that case to the same handler as a read failure, which leaves this slot null.
          if (this.stream == null) throw new IOException();
          this.fileLength = 0;
          while (this.stream.read() != -1) {
            this.fileLength++;
          }
          this.stream.close();

          // 重新打开并按刚才得到的大小读入内存
          this.stream = getClass().getResourceAsStream(this.currentActionName + ".anj");
          this.fileData = new byte[this.fileLength];
          new DataInputStream(this.stream).readFully(this.fileData);
          this.stream.close();
        } catch (IOException ex) {
          System.out.println(this.currentActionName + ".anj not exist!");
          this.actionSets[i] = null;
        }
        // Parsing reads fileData from position 0. The buffer is dropped afterwards, so only one
        // file is held in memory at a time. A file that could not be read is not parsed.
        this.readPos = 0;
        if (this.actionSets[i] != null) this.actionSets[i].parseAction(); // 交由内部类方法读取二进制
        this.fileData = null;
      }
    }
  }

  /**
   * Runs after loadActionFiles has filled typeNames and typeCount. images is indexed like
   * typeNames, so ActionData.typeIndex selects the picture in drawFrame; names seen in the
   * previous load reuse their Image, the rest come from ImageCache.loadImage.
   */
  private void loadImages() {
    ImageCache imageCache = new ImageCache();
    this.images = new Image[this.typeCount];

    for (int i = 0; i < this.typeCount; i++) {
      for (int j = 0; j < this.oldTypeCount; j++) {
        if (this.typeNames[i].equals(this.oldTypeNames[j])) {
          this.images[i] = this.oldImages[j];
          break;
        }
      }
    }
    this.oldImages = null;

    for (int i = 0; i < this.typeCount; i++) {
      if (this.images[i] == null) {
        this.images[i] = imageCache.loadImage(this.typeNames[i]);
      }
    }
  }

  /**
   * Maps an action name to its position in ACTION_NAMES, for example "move_r" to 3; an unknown
   * name prints a message and yields 0, the "empty" entry.
   */
  public static int getActionIndex(String name) {
    int i = 0;
    while (!name.equals(GameConfig.ACTION_NAMES[i])) {
      if (++i == GameConfig.ACTION_NAMES.length) {
        System.out.println("Action Name Error:" + name + " doesn't exit in type table.");
        return 0;
      }
    }
    return i;
  }

  // --- 寻址 API 系列 ---

  public int getResourceIndex(short type) {
    // Position of type in the list passed to load; an unloaded type prints a message and falls
    // back to 0, the first loaded resource, so at least one resource must be loaded.
    int i = 0;
    while (type != this.resourceTypes[i]) {
      if (++i == this.resourceCount) {
        System.out.println("Resource Type " + type + " haven't load.");
        return 0;
      }
    }
    return i;
  }

  /**
   * Returns the position of actionId in the set's action list, the actionIndex that getFrameTime,
   * getFrameCount, the box getters and drawFrame take; a missing id prints a message and yields
   * action 0 of that set.
   */
  public int getActionFrameIndex(int resourceIndex, int actionId) {
    int i = 0;
    while (actionId != this.actionSets[resourceIndex].actionIds[i]) {
      if (++i == this.actionSets[resourceIndex].actionCount) {
        System.out.println(
            "Action "
                + GameConfig.ACTION_NAMES[actionId]
                + " not found in "
                + getTypeName(this.resourceTypes[resourceIndex]));
        return 0;
      }
    }
    return i;
  }

  /**
   * Ticks as computed in parseAction: half of the file's value, at least 1.
   */
  public short getFrameTime(int resourceIndex, int actionIndex) {
    return this.actionSets[resourceIndex].actionTimes[actionIndex];
  }

  public int getFrameCount(int resourceIndex, int actionIndex) {
    return this.actionSets[resourceIndex].actionFrameCounts[actionIndex];
  }

  public short getBoxX(int resourceIndex, int actionIndex, int frameIndex, int partIndex) {
    // These four getters return one of the two rectangles (partIndex 0 or 1) of the layer an
    // action frame refers to: its left x, top y, width and height.
    return this.actionSets[resourceIndex]
        .boxX[this.actionSets[resourceIndex].actionFrames[actionIndex][frameIndex]][partIndex];
  }

  public short getBoxY(int resourceIndex, int actionIndex, int frameIndex, int partIndex) {
    return this.actionSets[resourceIndex]
        .boxY[this.actionSets[resourceIndex].actionFrames[actionIndex][frameIndex]][partIndex];
  }

  public short getBoxWidth(int resourceIndex, int actionIndex, int frameIndex, int partIndex) {
    return this.actionSets[resourceIndex]
        .boxWidth[this.actionSets[resourceIndex].actionFrames[actionIndex][frameIndex]][partIndex];
  }

  public short getBoxHeight(int resourceIndex, int actionIndex, int frameIndex, int partIndex) {
    return this.actionSets[resourceIndex]
        .boxHeight[this.actionSets[resourceIndex].actionFrames[actionIndex][frameIndex]][partIndex];
  }

  /**
   * Scratch values for drawFrame: the layer of the frame being drawn and the source rectangle of
   * the part being drawn.
   */
  private int currentFrame;
  private int currentLayer;

  /**
   * Draws an action frame at (x, y) plus its layer offset: for each part it clips to the
   * destination rectangle and draws the whole picture shifted so the part's source rectangle lands
   * inside the clip. The clip stays on the last part afterwards, so later drawing must set its
   * own.
   */
  public void drawFrame(
      Graphics g, int x, int y, int resourceIndex, int actionIndex, int frameIndex) {
    if (frameIndex
        >= this.actionSets[resourceIndex].actionFrameCounts[actionIndex]) { // 保护溢出，自动取第一帧
      System.out.println("Action Frame Overflow:");
      System.out.println("type: " + getTypeName(this.resourceTypes[resourceIndex]));
      System.out.println(
          "action: "
              + GameConfig.ACTION_NAMES[this.actionSets[resourceIndex].actionIds[actionIndex]]);
      System.out.println(
          "frame state: "
              + (frameIndex + 1)
              + "/"
              + this.actionSets[resourceIndex].actionFrameCounts[actionIndex]);
      // An out-of-range frame index is reported and replaced by the first frame instead of
      // failing.
      frameIndex = 0;
    }

    // An action frame entry is a layer index; layerX and layerY offset it and layerPartCount gives
    // its number of parts.
    this.currentFrame = this.actionSets[resourceIndex].actionFrames[actionIndex][frameIndex];

    for (int partIndex = 0;
        partIndex < this.actionSets[resourceIndex].layerPartCount[this.currentFrame];
        partIndex++) {
      // partSrcX serves as an index into the source rectangle arrays partOffsetX, partOffsetY,
      // partWidth and partHeight, not as a coordinate.
      this.currentLayer = this.actionSets[resourceIndex].partSrcX[this.currentFrame][partIndex];
      g.setClip(
          x
              + this.actionSets[resourceIndex].layerX[this.currentFrame]
              + this.actionSets[resourceIndex].partDstX[this.currentFrame][partIndex],
          y
              + this.actionSets[resourceIndex].layerY[this.currentFrame]
              + this.actionSets[resourceIndex].partDstY[this.currentFrame][partIndex],
          this.actionSets[resourceIndex].partWidth[this.currentLayer],
          this.actionSets[resourceIndex].partHeight[this.currentLayer]);
      // With x 50, layerX -10 and partDstX 4 the clip's left edge is 44; a partOffsetX of 30 draws
      // the picture at 14, so picture column 30 lands on screen column 44 and only partWidth
      // columns show.
      g.drawImage(
          this.images[this.actionSets[resourceIndex].typeIndex],
          x
              + this.actionSets[resourceIndex].layerX[this.currentFrame]
              + this.actionSets[resourceIndex].partDstX[this.currentFrame][partIndex]
              - this.actionSets[resourceIndex].partOffsetX[this.currentLayer],
          y
              + this.actionSets[resourceIndex].layerY[this.currentFrame]
              + this.actionSets[resourceIndex].partDstY[this.currentFrame][partIndex]
              - this.actionSets[resourceIndex].partOffsetY[this.currentLayer],
          Graphics.TOP | Graphics.LEFT);
    }
  }

  /** 单个动作集合的实际保存实体 */
  private final class ActionData {
    private int typeIndex; // 所属图片名称在 typeNames 中的索引
    private int frameCount; // 切片矩形数量
    /**
     * Left and top of each source rectangle in the picture as read; width and height are stored as
     * right minus left and bottom minus top.
     */
    private int[] partOffsetX;
    private int[] partOffsetY;
    private int[] partWidth; // 切片 W (尺寸)
    private int[] partHeight; // 切片 H (尺寸)

    /**
     * Each layer has an origin, two boxes and a list of parts that place source rectangles
     * relative to the origin; action frames refer to layers by index.
     */
    private int layerCount;
    private short[] layerX;
    private short[] layerY;
    private int[] layerPartCount;
    private short[][] partSrcX;
    private short[][] partDstX;
    private short[][] partDstY;
    /**
     * parseAction sets every entry to 2, so each layer has exactly two boxes, and
     * frameIndexes[i][j] just holds j.
     */
    private byte[] frameKinds;
    private byte[][] frameIndexes;
    private short[][] boxX;
    private short[][] boxY;
    private short[][] boxWidth;
    private short[][] boxHeight;

    private int actionCount;
    private int[] actionIds; // 所有描述状态的动作码 (站立或移动...)
    private int[] actionFrameCounts;
    private short[][] actionFrames; // 组成动作的帧索引
    private byte[] actionTimes;

    /**
     * Reads the buffer in file order: a skipped 32-byte block, a 32-byte picture name, 4 skipped
     * bytes, the source rectangles, the layers, then the actions. readPos must start at 0, and
     * reading past the end of fileData throws ArrayIndexOutOfBoundsException out of load.
     */
    private void parseAction() {
      ResourceLoader.this.readPos += 32; // skip

      this.typeIndex = ResourceLoader.this.registerTypeName(ResourceLoader.this.readString(32));

      ResourceLoader.this.readPos += 4; // skip

      this.frameCount = ResourceLoader.this.readInt();
      this.partOffsetX = new int[this.frameCount];
      this.partOffsetY = new int[this.frameCount];
      this.partWidth = new int[this.frameCount];
      this.partHeight = new int[this.frameCount];

      for (int i = 0; i < this.frameCount; i++) {
        this.partOffsetX[i] = ResourceLoader.this.readInt();
        this.partOffsetY[i] = ResourceLoader.this.readInt();
        // A rectangle read as 10, 20, 42, 36 gives width 32 and height 16.
        this.partWidth[i] = ResourceLoader.this.readInt() - this.partOffsetX[i];
        this.partHeight[i] = ResourceLoader.this.readInt() - this.partOffsetY[i];
      }

      this.layerCount = ResourceLoader.this.readInt();
      this.layerX = new short[this.layerCount];
      this.layerY = new short[this.layerCount];
      this.frameKinds = new byte[this.layerCount];
      this.frameIndexes = new byte[this.layerCount][];
      this.boxX = new short[this.layerCount][];
      this.boxY = new short[this.layerCount][];
      this.boxWidth = new short[this.layerCount][];
      this.boxHeight = new short[this.layerCount][];
      this.layerPartCount = new int[this.layerCount];
      this.partSrcX = new short[this.layerCount][];
      this.partDstX = new short[this.layerCount][];
      this.partDstY = new short[this.layerCount][];

      for (int i = 0; i < this.layerCount; i++) {
        ResourceLoader.this.readPos += 32; // skip

        this.layerX[i] = ResourceLoader.this.readShort();
        this.layerY[i] = ResourceLoader.this.readShort();
        this.frameKinds[i] = 2;
        this.frameIndexes[i] = new byte[this.frameKinds[i]];
        this.boxX[i] = new short[this.frameKinds[i]];
        this.boxY[i] = new short[this.frameKinds[i]];
        this.boxWidth[i] = new short[this.frameKinds[i]];
        this.boxHeight[i] = new short[this.frameKinds[i]];

        // Boxes are read in reverse, so the file's first box is stored at index 1 and the second
        // at index 0; the box getters index by this stored order.
        for (int j = this.frameKinds[i] - 1; j >= 0; j--) {
          this.frameIndexes[i][j] = (byte) j;
          this.boxX[i][j] = (short) ResourceLoader.this.readInt();
          this.boxY[i][j] = (short) ResourceLoader.this.readInt();
          this.boxWidth[i][j] = (short) (ResourceLoader.this.readInt() - this.boxX[i][j]);
          this.boxHeight[i][j] = (short) (ResourceLoader.this.readInt() - this.boxY[i][j]);
        }

        this.layerPartCount[i] = ResourceLoader.this.readInt();
        this.partSrcX[i] = new short[this.layerPartCount[i]];
        this.partDstX[i] = new short[this.layerPartCount[i]];
        this.partDstY[i] = new short[this.layerPartCount[i]];

        for (int j = 0; j < this.layerPartCount[i]; j++) {
          this.partSrcX[i][j] = ResourceLoader.this.readShort();
          this.partDstX[i][j] = ResourceLoader.this.readShort();
          this.partDstY[i][j] = ResourceLoader.this.readShort();
          // Each part record is 8 bytes; its last 2 are skipped.
          ResourceLoader.this.readPos += 2; // skip
        }
      }

      this.actionCount = ResourceLoader.this.readInt();
      this.actionIds = new int[this.actionCount];
      this.actionFrameCounts = new int[this.actionCount];
      this.actionFrames = new short[this.actionCount][];
      this.actionTimes = new byte[this.actionCount];

      for (int i = 0; i < this.actionCount; i++) {
        // Unknown names map to 0, so such an action can only be found under id 0.
        this.actionIds[i] = ResourceLoader.getActionIndex(ResourceLoader.this.readString(32));
        // Halved with integer division and raised to at least 1: 7 becomes 3, 1 becomes 1 instead
        // of 0, and 0 or less becomes 1. The result must fit in a byte.
        this.actionTimes[i] = (byte) Math.max(1, ResourceLoader.this.readShort() * 50 / 100);
        this.actionFrameCounts[i] = ResourceLoader.this.readInt();
        this.actionFrames[i] = new short[this.actionFrameCounts[i]];

        for (int j = 0; j < this.actionFrameCounts[i]; j++) {
          this.actionFrames[i][j] = ResourceLoader.this.readShort();
        }
      }
    }
  }
}
