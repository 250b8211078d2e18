/*
 * Shows the game's key bindings as paged text over the tiled background. onShow resets to the
 * first page and loads the text and font into the TextBox. drawScreen draws the current page with
 * soft keys, plus two arrows when there is more than one page, and handleKey turns pages with keys
 * 4 and 6. getNextState always returns -1, so this screen is left only when key 10 writes -4 into
 * GameCanvas.nextState.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ControlsScreen implements Screen {
    GameCanvas canvas;
    private int pageIndex;
    private TextBox textBox;

    public ControlsScreen(GameCanvas canvas) {
        this.canvas = canvas;
        textBox = new TextBox();
    }

    public void onHide() {
    }

    public void onShow() {
        pageIndex = 0;
        textBox.setSize(88, 110);
        textBox.setText("Control\uff1a/n Up/2/nDown/8/nLeft/4 /nRight/6/n Jump Left/1 /n Jump Right/3 /nOK/5&OK Key/nBack/Right Softkey /n Menu/Left Softkey /pFire/5&OK Key /n Jump/2/n Get Down/8/n Shift Weapon/#");
        textBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    }

    public int getNextState() {
        return -1;
    }

    public void drawScreen(Graphics graphics) {
        graphics.setClip(0, 0, 128, 160);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 128, 160);
        GraphicsUtil.drawTiledImage(graphics, 0, 0, 128, 160, canvas.backgroundImage);
        graphics.setClip(0, 0, 128, 160);
        textBox.drawPage(graphics, 16, 16, 65535, pageIndex);
        GraphicsUtil.drawSoftKeys(graphics, 1, 1, canvas.softKeyImages);
        if (textBox.getPageCount() > 1) {
            GraphicsUtil.drawArrow(graphics, 52, 138, 0, 16711680);
            GraphicsUtil.drawArrow(graphics, 68, 138, 1, 16711680);
        }
    }

    public void handleKey(int key) {
        switch (key) {
            case 4:
                // Adding pageCount - 1 instead of subtracting 1 keeps the result non-negative
                // under Java's %: with 3 pages, page 0 goes to (0 + 2) % 3 = 2.
                pageIndex = (pageIndex + (textBox.getPageCount() - 1)) % textBox.getPageCount();
                break;

            case 6:
                pageIndex = (pageIndex + 1) % textBox.getPageCount();
                break;

            case 10:
                GameCanvas.nextState = -4;
                break;
        }
    }

    public void onKeyReleased(int key) {
    }
}
