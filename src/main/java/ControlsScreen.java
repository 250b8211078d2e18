import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable help text shown page by page. It stays open until the key that returns to -4.
 */
public final class ControlsScreen implements Screen {
    GameCanvas canvas;
    private int selectedIndex;
    private TextBox menu;

    public ControlsScreen(GameCanvas canvas) {
        this.canvas = canvas;
        menu = new TextBox();
    }

    public void onHide() {
    }

    /**
     * Every time the screen opens, it resets to the first page and rebuilds the text.
     */
    public void onShow() {
        selectedIndex = 0;
        menu.setSize(88, 110);
        menu.setText("Control\uff1a/n Up/2/nDown/8/nLeft/4 /nRight/6/n Jump Left/1 /n Jump Right/3 /nOK/5&OK Key/nBack/Right Softkey /n Menu/Left Softkey /pFire/5&OK Key /n Jump/2/n Get Down/8/n Shift Weapon/#");
        menu.setFont(Font.getFont(64, 0, 8));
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
        menu.drawPage(graphics, 16, 16, 65535, selectedIndex);
        GraphicsUtil.drawSoftKeys(graphics, 1, 1, canvas.tileImages);
        // The page arrows are drawn only when there is more than one page to scroll through.
        if (menu.getPageCount() > 1) {
            GraphicsUtil.drawWipe(graphics, 52, 138, 0, 16711680);
            GraphicsUtil.drawWipe(graphics, 68, 138, 1, 16711680);
        }
    }

    public void handleKey(int key) {
        switch (key) {
            case 4:
                // Adding pageCount - 1 instead of subtracting 1 keeps the result non-negative.
                // With 3 pages, page 0 goes back to page 2.
                selectedIndex = (selectedIndex + (menu.getPageCount() - 1)) % menu.getPageCount();
                break;

            case 6:
                selectedIndex = (selectedIndex + 1) % menu.getPageCount();
                break;

            case 10:
                GameCanvas.nextState = -4;
                break;
        }
    }

    public void onKeyReleased(int key) {
    }
}
