import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads the PNG images shipped beside the classes, each once.
 */
public final class ImageCache {
    private Hashtable images = new Hashtable();

    /** Returns null when there is no image of that name. */
    public Image loadImage(String name) {
        Image image = (Image) images.get(name);
        if (image == null) {
            try {
                image = Image.createImage("/" + name + ".png");
                images.put(name, image);
            } catch (Exception e) {
                return null;
            }
        }
        return image;
    }
}
