/*
 * Runs one short-lived effect: a show overload fills it and sets its kind, update moves it on one
 * frame and frees it when its timer runs out, and draw paints it relative to the view.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A short-lived effect over the game: kind 1 is a text that floats up, kind 2 an animated icon
 * (types 81 to 84), kind 0 a free slot.
 */
public final class Effect {
    public int kind;
    private Sprite icon;
    private String text;
    private int x;
    private int y;
    private int colour;
    private boolean bold;
    private int timer;

    public Effect(ResourceLoader loader) {
        // The icon starts with type -1, and the icon overload of show sets its real type.
        icon = new Sprite((short) -1);
        icon.attach(loader);
    }

    public void show(String text, int x, int y, int colour, boolean bold) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.colour = colour;
        this.bold = bold;
        // Text lasts 15 updates and rises 2 pixels in each, so it ends 30 pixels above where it
        // started.
        timer = 15;
        kind = 1;
    }

    public void show(short typeId, int duration, int x, int y) {
        icon.setTypeId(typeId);
        icon.setSequence(22);
        icon.x = x;
        icon.y = y;
        timer = duration;
        kind = 2;
    }

    public void update() {
        if (kind == 1) {
            y -= 2;
        } else {
            icon.update();
        }
        // A duration of 0 or less still lasts one update, because the check comes after the
        // decrement.
        if (--timer <= 0) {
            kind = 0;
        }
    }

    public void draw(Graphics g, int viewX, int viewY) {
        if (kind == 1) {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, bold ? Font.STYLE_BOLD : Font.STYLE_PLAIN, Font.SIZE_SMALL));
            GraphicsUtil.drawOutlinedText(g, text, x - viewX, y - viewY, 0, colour, Graphics.BOTTOM | Graphics.HCENTER);
            // After drawing, the clip is set back to the whole 128x160 screen.
            g.setClip(0, 0, 128, 160);
        } else if (kind == 2) {
            icon.draw(g, viewX, viewY);
            g.setClip(0, 0, 128, 160);
        }
    }
}
