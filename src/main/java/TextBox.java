/*
 * Wraps a string into lines and pages that fit a width and height in one font, then draws a page
 * centred in that area. setText scans the text once. It records each line's first and last
 * character in lineBounds, and each page's first line number in pageStarts. setSize and setFont
 * recompute the limits and repeat the scan. drawPage reads only those two arrays.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class TextBox {
   private String text;
   private int textLength;
   private int width;
   private int height;
   private Font font;
   private int linesPerPage;
   private int maxLineWidth;
   private int pageCount;
   private int[] pageStarts;
   private int[] lineBounds;
   private int lineWidth;
   private int wordChars;
   private int index;
   private int lineChars;
   private int charOffset;
   private int boundaryIndex;
   private int pageBoundaryIndex;

   public TextBox() {
      this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
      this.setSize(128, 160);
   }

   public void releaseText() {
      this.text = null;
      this.pageStarts = null;
      this.lineBounds = null;
   }

   private void layoutText() {
      // Sizes below 24 by 22 keep the old limits. Usable width is the box width minus 4, and lines
      // per page are whole font heights in height minus 2: height 100 with a 14-pixel font gives
      // 7.
      if (this.width >= 24 && this.height >= 22) {
         this.maxLineWidth = this.width - 4;
         this.linesPerPage = (this.height - 2) / this.font.getHeight();
         if (this.text != null) {
            this.setText(this.text);
         }

      } else {
         System.out.println("TextBox create failed: size too small.");
      }
   }

   // skip is 1 when a two-character "/n" marker ends the line
   private void breakLine(int skip) {
      // lineChars counts the lines on the current page and charOffset the lines before it, so
      // pageStarts holds line numbers, not character positions.
      ++this.lineChars;
      this.index -= this.wordChars;
      this.wordChars = 0;
      this.lineWidth = 0;
      // The closing line ends at index, or two places earlier for a marker so that the '/' is
      // dropped. The next line starts just past index.
      this.lineBounds[++this.boundaryIndex] = this.index - (skip << 1);
      this.lineBounds[++this.boundaryIndex] = this.index + 1;
      // A full page closes here, so pageStarts[p + 1] - pageStarts[p] is the line count of page p.
      if (this.lineChars == this.linesPerPage) {
         ++this.pageCount;
         this.charOffset += this.lineChars;
         this.pageStarts[++this.pageBoundaryIndex] = this.charOffset;
         this.lineChars = 0;
      }

   }

   // "/n" starts a new line, "/p" starts a new page
   public void setText(String text) {
      this.text = text;
      this.textLength = text.length();
      if (this.textLength != 0) {
         this.pageStarts = new int[this.textLength + 1];
         this.lineBounds = new int[this.textLength << 1];
         this.index = 0;
         this.wordChars = 0;
         this.lineWidth = 0;
         this.lineChars = 0;
         this.charOffset = 0;
         this.pageBoundaryIndex = 0;
         this.boundaryIndex = 0;
         this.pageStarts[this.pageBoundaryIndex] = 0;
         this.lineBounds[this.boundaryIndex] = 0;
         this.pageCount = 0;

         while(this.index < this.textLength) {
            String ch = text.substring(this.index, this.index + 1);
            // Characters whose codes lie from 'A' to 'z' form words. Their widths add up, and
            // wordChars counts the letters of the word so far.
            if (ch.compareTo("A") >= 0 && ch.compareTo("z") <= 0) {
               this.lineWidth += this.font.stringWidth(ch);
               ++this.wordChars;
               if (this.lineWidth == this.maxLineWidth) {
                  // A word that ends exactly at the limit stays on this line, and the character
                  // after it ends the line; if more letters follow, the whole word moves down.
                  if (this.index != this.textLength - 1 && (text.substring(this.index + 1, this.index + 2).compareTo("A") < 0 || text.substring(this.index + 1, this.index + 2).compareTo("z") > 0)) {
                     this.wordChars = 0;
                  } else {
                     this.index -= this.wordChars;
                     this.wordChars = 0;
                     this.breakLine(0);
                  }
               } else if (this.lineWidth > this.maxLineWidth) {
                  // On overflow the index rewinds to just before the word and the line closes
                  // there. The word is then measured again on the next line.
                  this.index -= this.wordChars;
                  this.wordChars = 0;
                  this.breakLine(0);
               }

               ++this.index;
            } else {
               // Spaces at the start of a line are skipped by moving that line's start past them.
               if (this.lineWidth == 0 && ch.equals(" ")) {
                  this.wordChars = 0;
                  ++this.index;
                  this.lineBounds[this.boundaryIndex] = this.index;
               } else if (ch.equals("/")) {
                  ++this.index;
                  this.wordChars = 0;
                  if (this.index < this.textLength) {
                     String next = text.substring(this.index, this.index + 1);
                     if (next.equals("n")) {
                        // A marker in the last two characters ends the scan with index back on the
                        // '/', so the closing step below leaves the marker out.
                        if (this.index == this.textLength - 1) {
                           --this.index;
                           break;
                        }

                        this.breakLine(1);
                     } else if (next.equals("p")) {
                        if (this.index == this.textLength - 1) {
                           --this.index;
                           break;
                        }

                        // A '/p' marker closes the line as breakLine(1) would, but always closes
                        // the page too, whatever its line count.
                        ++this.lineChars;
                        this.index -= this.wordChars;
                        this.wordChars = 0;
                        this.lineWidth = 0;
                        this.lineBounds[++this.boundaryIndex] = this.index - 2;
                        this.lineBounds[++this.boundaryIndex] = this.index + 1;
                        ++this.pageCount;
                        this.charOffset += this.lineChars;
                        this.pageStarts[++this.pageBoundaryIndex] = this.charOffset;
                        this.lineChars = 0;
                     } else {
                        // Any other character after '/' adds its width here and may close the
                        // line; the '/' stays in the line's text.
                        this.lineWidth += this.font.stringWidth(next);
                        if (this.lineWidth >= this.maxLineWidth) {
                           if (this.lineWidth > this.maxLineWidth) {
                              --this.index;
                           }

                           this.breakLine(0);
                        }

                        --this.index;
                     }

                     ++this.index;
                  }
               } else {
                  this.wordChars = 0;
                  this.lineWidth += this.font.stringWidth(ch);
                  // Other characters, such as spaces and digits, end the current word and add
                  // their width. Past the limit the index steps back one, so this character starts
                  // the next line.
                  if (this.lineWidth >= this.maxLineWidth) {
                     if (this.lineWidth > this.maxLineWidth) {
                        --this.index;
                     }

                     this.breakLine(0);
                  }

                  ++this.index;
               }
            }
         }

         // Closes the last unfinished line at index - 1, and lineChars + 1 counts that line in the
         // final page.
         if (this.lineBounds[this.boundaryIndex] <= this.index - 1) {
            ++this.pageCount;
            this.charOffset += this.lineChars + 1;
            this.lineBounds[++this.boundaryIndex] = this.index - 1;
            this.pageStarts[++this.pageBoundaryIndex] = this.charOffset;
         }

      }
   }

   public void setFont(Font font) {
      this.font = font;
      this.layoutText();
   }

   public void setSize(int width, int height) {
      this.width = width;
      this.height = height;
      this.layoutText();
   }

   public int getPageCount() {
      // Never below 1, so callers can divide by it even before any text is laid out.
      return Math.max(1, this.pageCount);
   }

   public void drawPage(Graphics g, int x, int y, int color, int page) {
      if (this.text == null) {
         ;
      } else if (this.textLength == 0) {
         ;
      } else if (page >= this.pageCount) {
         System.out.println(new StringBuffer().append("TextBox page over flow:").append(page + 1).append("/").append(this.pageCount).toString());
      } else {
         g.setColor(color);
         g.setFont(this.font);

         for(int line = 0; line < this.pageStarts[page + 1] - this.pageStarts[page]; ++line) {
            // Line L of the page covers characters lineBounds[2L] through lineBounds[2L + 1].
            // Lines are spaced by the font height plus 2, and the block is centred vertically: 3
            // lines of a 14-pixel font in height 100 start at y + 26.
            g.drawString(this.text.substring(this.lineBounds[line + this.pageStarts[page] << 1], this.lineBounds[(line + this.pageStarts[page] << 1) + 1] + 1), x + (this.width >> 1), y + (this.height - (this.pageStarts[page + 1] - this.pageStarts[page]) * (this.font.getHeight() + 2) >> 1) + line * (this.font.getHeight() + 2), Graphics.TOP | Graphics.HCENTER);
         }

         g.setClip(0, 0, 128, 160);
      }
   }
}
