/*
 * Lets the player set a volume from 0 to 10 as a row of ten rising bars. handleKey changes
 * game.barCount, and drawScreen fills that many bars. The select key then applies the value to
 * game.sound, or turns sound off, and returns to state -4.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class SoundSettingsScreen implements Screen {
   GameCanvas game;
   private int barWidth;
   private int barStep;
   private int startX;

   public SoundSettingsScreen(GameCanvas game) {
      this.game = game;
      this.barWidth = 2;
      this.barStep = 6;
      // Ten slots, each a bar plus a 4-pixel gap, minus the last gap, span 58 pixels. Subtraction
      // binds before the shift, so startX is (128 - 58) >> 1 = 35.
      this.startX = 128 - ((this.barWidth + 4) * 10 - 2) >> 1;
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public int getNextState() {
      return -1;
   }

   public void drawScreen(Graphics g) {
      g.setClip(0, 0, 128, 160);
      g.setColor(0);
      g.fillRect(0, 0, 128, 160);
      GraphicsUtil.drawTiledImage(g, 0, 0, 128, 160, this.game.backgroundImage);
      g.setClip(0, 0, 128, 160);
      g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      g.setColor(65535);
      g.drawString("Sound", 64, 40, Graphics.BOTTOM | Graphics.HCENTER);

      for(int i = 0; i < 10; ++i) {
         if (i < this.game.barCount) {
            // Bar i stands on y 120 with height (i + 2) * barStep, so bar 0 is 12 pixels high and
            // bar 9 is 66. Only the first barCount bars are filled, but every slot gets its two
            // shadow lines.
            g.fillRect(this.startX + i * (this.barWidth + 4), 120 - (i + 2) * this.barStep, this.barWidth, (i + 2) * this.barStep);
         }

         g.drawLine(this.startX + i * (this.barWidth + 4) + 1, 121, this.startX + i * (this.barWidth + 4) + this.barWidth + 1, 121);
         g.drawLine(this.startX + i * (this.barWidth + 4) + this.barWidth + 1, 120 - (i + 2) * this.barStep + 2, this.startX + i * (this.barWidth + 4) + this.barWidth + 1, 121);
      }

      GraphicsUtil.drawSoftKeys(g, 1, 1, this.game.softKeyImages);
   }

   public void handleKey(int key) {
      switch(key) {
      case 4:
         if (this.game.barCount > 0) {
            --this.game.barCount;
         }
         break;
      case 6:
         if (this.game.barCount < 10) {
            ++this.game.barCount;
         }
      case 5:
      case 7:
      case 8:
      case 9:
      default:
         break;
      case 10:
         if (this.game.barCount > 0) {
            this.game.soundReady = true;
            this.game.sound.setVolume(this.game.barCount);
         } else {
            this.game.soundReady = false;
            this.game.soundStatus = 0;
         }

         this.game.nextState = -4;
      }

   }

   public void onKeyReleased(int key) {
   }
}
