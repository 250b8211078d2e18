/*
 * Shows paged credits over a tiled background. onShow lays the text into a TextBox, and drawScreen
 * paints the page at pageIndex. handleKey steps through the pages, or sets nextState to -4 to
 * leave the screen.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen implements Screen {
   GameCanvas game;
   private int pageIndex;
   private TextBox textBox;

   public CreditsScreen(GameCanvas game) {
      this.game = game;
      this.textBox = new TextBox();
   }

   public void onHide() {
   }

   public void onShow() {
      // The text is laid out here, on show. Until this has run, drawPage finds no text and
      // draws nothing.
      this.pageIndex = 0;
      this.textBox.setSize(88, 100);
      this.textBox.setText("Copyright/nNORTHWIND STUDIO/n/n Information and Support/nNORTHWIND STUDIO/nwww.northwind.example/nsupport@northwind.example/n(c) 2006 NORTHWIND STUDIO");
      // setFont lays the text out again, so the final pages follow the small font rather than the
      // box's default font.
      this.textBox.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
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
      this.textBox.drawPage(g, 20, 30, 65535, this.pageIndex);
      GraphicsUtil.drawSoftKeys(g, 1, 1, this.game.softKeyImages);
      // The page arrows appear only when the text needs more than one page.
      if (this.textBox.getPageCount() > 1) {
         GraphicsUtil.drawArrow(g, 52, 138, 0, 16711680);
         GraphicsUtil.drawArrow(g, 68, 138, 1, 16711680);
      }

   }

   public void handleKey(int key) {
      switch(key) {
      case 4:
         // Stepping back adds count minus 1 so the modulo stays non-negative: with 3 pages, page 0
         // goes to 2. getPageCount is at least 1, so the modulo never divides by zero.
         this.pageIndex = (this.pageIndex + (this.textBox.getPageCount() - 1)) % this.textBox.getPageCount();
         break;
      case 5:
      case 7:
      case 8:
      case 9:
      default:
         break;
      case 6:
         this.pageIndex = (this.pageIndex + 1) % this.textBox.getPageCount();
         break;
      case 10:
         this.game.nextState = -4;
         break;
      case 11:
      case 12:
      }

   }

   public void onKeyReleased(int key) {
   }
}
