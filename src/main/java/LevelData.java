import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One level file: its tile map and its objects. The file is text, one statement a line, "#" starts
 * a comment:
 * <pre>
 * map WIDTH HEIGHT TILEW TILEH   size in tiles, tile size in pixels (powers of two)
 * tiles IMAGE                    the tile images, cut from IMAGE left to right
 * row CELLS                      one line of the map from the top: '.' is empty, a digit is that
 *                                tile, solid; '-' is tile 1 that is not solid
 * types TYPE...                  every type the level loads besides its objects' (icons, shots...)
 * obj TYPE X Y [ATTRID VALUE]... an object at X, Y (a sprite's feet) with its attributes
 * </pre>
 * Tile layer 0 is the map. tileIndex[layer][column][row] holds the tiles of the screen that
 * moveTo last aligned it with, -1 for none.
 */
public final class LevelData {
    private LevelScene scene;
    public int count;
    public short[] types;
    public int[] xs;
    public int[] ys;
    public int[] subCounts;
    public short[][] attrIds;
    public short[][] attrRefs;
    public byte[][] attrVals;
    public int[][] attrWide;
    private short[] extraTypes;
    public int[] layerWidth;
    public int[] layerHeight;
    public boolean[] repeatX;
    public boolean[] repeatY;
    private boolean[] visible;
    public int[][][] tileIndex;
    public Image[] tileImages;
    private String tileImageName;
    private byte[][] map;
    private boolean[][] solid;

    public LevelData(LevelScene scene) {
        this.scene = scene;
    }

    public void load(String name) {
        clear();
        String text = readText("/" + name);
        if (text == null) {
            System.out.println("Level " + name + " not found.");
            return;
        }
        int objects = 0;
        int rows = 0;
        String[] lines = split(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("obj ")) {
                objects++;
            }
        }
        types = new short[objects];
        xs = new int[objects];
        ys = new int[objects];
        subCounts = new int[objects];
        attrIds = new short[objects][];
        attrRefs = new short[objects][];
        attrVals = new byte[objects][];
        attrWide = new int[objects][];
        extraTypes = new short[0];
        for (int i = 0; i < lines.length; i++) {
            String[] words = split(lines[i], ' ');
            if (words.length == 0 || words[0].startsWith("#")) {
                continue;
            }
            if (words[0].equals("map")) {
                int width = Integer.parseInt(words[1]);
                int height = Integer.parseInt(words[2]);
                scene.layerCount = 1;
                scene.mapWidth = width;
                scene.mapHeight = height;
                scene.tileWidth = Integer.parseInt(words[3]);
                scene.tileHeight = Integer.parseInt(words[4]);
                scene.tileShiftX = shiftOf(scene.tileWidth);
                scene.tileShiftY = shiftOf(scene.tileHeight);
                map = new byte[width][height];
                solid = new boolean[width][height];
            } else if (words[0].equals("tiles")) {
                tileImageName = words[1];
            } else if (words[0].equals("row")) {
                String cells = words.length > 1 ? words[1] : "";
                for (int x = 0; x < map.length; x++) {
                    char c = x < cells.length() ? cells.charAt(x) : '.';
                    map[x][rows] = (byte) (c == '.' ? -1 : c == '-' ? 1 : c - '0');
                    solid[x][rows] = c >= '0' && c <= '9';
                }
                rows++;
            } else if (words[0].equals("types")) {
                extraTypes = new short[words.length - 1];
                for (int t = 1; t < words.length; t++) {
                    extraTypes[t - 1] = Short.parseShort(words[t]);
                }
            } else if (words[0].equals("obj")) {
                types[count] = Short.parseShort(words[1]);
                xs[count] = Integer.parseInt(words[2]);
                ys[count] = Integer.parseInt(words[3]);
                // each attribute is one number, kept at the three widths the readers take it in
                int n = (words.length - 4) / 2;
                subCounts[count] = n;
                attrIds[count] = new short[n];
                attrRefs[count] = new short[n];
                attrVals[count] = new byte[n];
                attrWide[count] = new int[n];
                for (int a = 0; a < n; a++) {
                    int value = Integer.parseInt(words[5 + 2 * a]);
                    attrIds[count][a] = Short.parseShort(words[4 + 2 * a]);
                    attrRefs[count][a] = (short) value;
                    attrVals[count][a] = (byte) value;
                    attrWide[count][a] = value;
                }
                count++;
            }
        }
        int columns = (128 >> scene.tileShiftX) + 1;
        int screenRows = (160 >> scene.tileShiftY) + 1;
        layerWidth = new int[] {columns};
        layerHeight = new int[] {screenRows};
        repeatX = new boolean[1];
        repeatY = new boolean[1];
        visible = new boolean[] {true};
        tileIndex = new int[1][columns][screenRows];
    }

    /** Cuts the tile images once every object has been read. */
    public void finishLoad() {
        Image image = tileImageName == null ? null : GameCanvas.images.loadImage(tileImageName);
        if (image == null) {
            tileImages = new Image[0];
            return;
        }
        tileImages = new Image[image.getWidth() / scene.tileWidth];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = Image.createImage(image, i * scene.tileWidth, 0, scene.tileWidth, scene.tileHeight, 0);
        }
    }

    public void clear() {
        count = 0;
        types = null;
        xs = null;
        ys = null;
        subCounts = null;
        attrIds = null;
        attrRefs = null;
        attrVals = null;
        attrWide = null;
        tileIndex = null;
        tileImages = null;
        map = null;
        solid = null;
    }

    /** Whether the level lists this type, as an object's or in its types line. */
    public boolean hasType(short type) {
        for (int i = 0; i < count; i++) {
            if (types[i] == type) {
                return true;
            }
        }
        for (int i = 0; i < extraTypes.length; i++) {
            if (extraTypes[i] == type) {
                return true;
            }
        }
        return false;
    }

    /** 1 for a solid tile of the map, 0 for anything else, outside the map too. */
    public int tileAt(int x, int y) {
        if (x < 0 || y < 0 || x >= map.length || y >= map[0].length) {
            return 0;
        }
        return solid[x][y] ? 1 : 0;
    }

    /** Aligns the layer's screen of tiles with a view whose top left is x, y in the world. */
    public void moveTo(int layer, int x, int y) {
        int left = x >> scene.tileShiftX;
        int top = y >> scene.tileShiftY;
        for (int c = 0; c < layerWidth[layer]; c++) {
            for (int r = 0; r < layerHeight[layer]; r++) {
                int mx = left + c;
                int my = top + r;
                if (mx >= 0 && my >= 0 && mx < map.length && my < map[0].length) {
                    tileIndex[layer][c][r] = map[mx][my];
                } else {
                    tileIndex[layer][c][r] = -1;
                }
            }
        }
    }

    public void setOption(int layer, boolean shown, boolean repeat) {
        visible[layer] = shown;
        repeatX[layer] = repeat;
        repeatY[layer] = repeat;
    }

    /** Draws the layer as seen from a view whose top left is x, y in the world. */
    public void paint(Graphics g, int layer, int x, int y) {
        if (!visible[layer]) {
            return;
        }
        moveTo(layer, x, y);
        for (int c = 0; c < layerWidth[layer]; c++) {
            for (int r = 0; r < layerHeight[layer]; r++) {
                int tile = tileIndex[layer][c][r];
                if (tile > -1 && tile < tileImages.length) {
                    g.drawImage(tileImages[tile], (c << scene.tileShiftX) - (x & scene.tileWidth - 1),
                            (r << scene.tileShiftY) - (y & scene.tileHeight - 1), Graphics.TOP | Graphics.LEFT);
                }
            }
        }
    }

    private static int shiftOf(int size) {
        int shift = 0;
        while ((1 << shift) < size) {
            shift++;
        }
        return shift;
    }

    private String readText(String path) {
        try {
            InputStream in = getClass().getResourceAsStream(path);
            if (in == null) {
                return null;
            }
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                text.append((char) c);
            }
            in.close();
            return text.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** The non-empty pieces of text between separators. */
    private static String[] split(String text, char separator) {
        int n = 0;
        String[] pieces = new String[text.length() + 1];
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator || text.charAt(i) == '\r') {
                if (i > start) {
                    pieces[n++] = text.substring(start, i);
                }
                start = i + 1;
            }
        }
        String[] result = new String[n];
        System.arraycopy(pieces, 0, result, 0, n);
        return result;
    }
}
