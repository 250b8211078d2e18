/*
 * Shows the story texts between stages, one stage's range of Messages.levelTexts at a time, each
 * with an optional picture over a tiled background strip. enter must run before paint and
 * handleKey: it picks the first text for game.storyNumber, sets up the TextBox and loads the three
 * zb pictures once. update starts the music track and counts down a key delay; handleKey steps
 * page by page and text by text while the delay is 0, and after the stage's last page sets
 * GameCanvas.nextState.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen {

  GameCanvas game;
  private Image[] images;
  private TextBox textRenderer;
  private byte textIndex;
  private int timer;
  private int pageIndex;
  private boolean started;

  public StoryScreen(GameCanvas game) {
    this.game = game;
  }

  public void release() {
    this.images = null;
    this.textRenderer = null;
  }

  public void enter() {
    if (this.textRenderer == null) {
      this.textRenderer = new TextBox();
    }

    if (this.game.storyNumber > GameConfig.LEVEL_FRAME_INDEX.length) {
      this.game.storyNumber = 0;
    }

    // storyNumber n, which must be 1 or more, shows texts LEVEL_FRAME_INDEX[n-1] through
    // LEVEL_FRAME_INDEX[n]-1 of Messages.levelTexts. With entries 0, 6, 7, stage 1 shows texts 0
    // to 5 and stage 2 only text 6. The same text index selects the row of LEVEL_ICON_TABLE.
    this.textIndex = GameConfig.LEVEL_FRAME_INDEX[this.game.storyNumber - 1];
    this.textRenderer.setSize(128, 40);
    this.textRenderer.setText(Messages.levelTexts[this.textIndex]);
    this.textRenderer.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    // Keys are ignored while timer is above 0; update lowers it once per call, so 6 calls pass
    // before the first key counts and each accepted key adds 5 more.
    this.timer = 6;

    if (this.images == null) {
      this.images = new Image[3];
      for (int i = 0; i < 3; i++) {
        this.images[i] = GameCanvas.images.loadImage(GameConfig.ZB_PREFIX + Integer.toString(i));
      }
    }

    this.pageIndex = 0;
    this.started = true;
    System.gc();
  }

  public int update() {
    // Starts the game.barCount track from the beginning, then sets soundStatus to 1 so later calls
    // skip this until the status changes.
    if (this.game.soundReady && this.game.soundStatus != 1) {
      GameCanvas.sound.setPosition(0);
      GameCanvas.sound.setTrack(this.game.barCount);
      GameCanvas.sound.setPlaying(true);
      this.game.soundStatus = 1;
    }

    if (this.timer > 0) {
      this.timer--;
    }

    return -1;
  }

  public void paint(Graphics g) {
    if (GameCanvas.gameActive && this.started) {
      GraphicsUtil.drawTiledImage(
          g, 0, 96, 128, 64, this.game.backgroundImage);
      if (GameConfig.LEVEL_ICON_TABLE[this.textIndex][0] != -1) {
        int width = this.images[GameConfig.LEVEL_ICON_TABLE[this.textIndex][0]].getWidth();
        int height = this.images[GameConfig.LEVEL_ICON_TABLE[this.textIndex][0]].getHeight();
        int x;
        // Column 1 places the picture: 0 centers it on x 64, 1 puts its right edge 16 pixels from
        // 128, anything else puts its left edge at 16; a 40-wide picture lands at 44, 72 or 16.
        if (GameConfig.LEVEL_ICON_TABLE[this.textIndex][1] == 0) {
          x = 64 - (width >> 1);
        } else if (GameConfig.LEVEL_ICON_TABLE[this.textIndex][1] == 1) {
          x = 128 - width - 16;
        } else {
          x = 16;
        }
        // Centered vertically on y 96, the top edge of the tiled background strip.
        GraphicsUtil.drawImageRegion(
            g, x, 96 - (height >> 1), this.images[GameConfig.LEVEL_ICON_TABLE[this.textIndex][0]],
            0, 0, width, height);
      }
      // Resets the clip to the full 128 by 160 area so the picture's clipping cannot cut off the
      // text.
      g.setClip(0, 0, 128, 160);
      this.textRenderer.drawPage(g, 0, 110, 65535, this.pageIndex);
      GraphicsUtil.drawSoftKeys(g, 1, 1, this.game.softKeyImages);
    }
  }

  public void handleKey(int key) {
    switch (key) {
      case 5:
      case 10:
        if (this.timer == 0) {
          this.timer = 5;
          // Last text of the stage and its last page: leave the screen. With 11 entries in
          // LEVEL_FRAME_INDEX, stage 10 goes to state -8 and earlier stages to -5; stage 1 ends
          // after text 5.
          if (this.textIndex >= GameConfig.LEVEL_FRAME_INDEX[this.game.storyNumber] - 1
              && this.pageIndex >= this.textRenderer.getPageCount() - 1) {
            this.pageIndex = 0;
            if (this.game.storyNumber + 1 == GameConfig.LEVEL_FRAME_INDEX.length) {
              GameCanvas.nextState = -8;
            } else {
              GameCanvas.nextState = -5;
            }
          } else if (this.pageIndex < this.textRenderer.getPageCount() - 1) {
            // pageIndex is below the last page here, so the modulo never wraps.
            this.pageIndex = (this.pageIndex + 1) % this.textRenderer.getPageCount();
          } else {
            // Moves to the stage's next text and restarts at its first page.
            this.textIndex++;
            this.textRenderer.setText(Messages.levelTexts[this.textIndex]);
            this.pageIndex = 0;
          }
        }
        break;
    }
  }

  public void keyReleased(int key) {
    // No Operation
  }
}
