/*
 * Plays one animation of a sprite resource through a ResourceLoader. attach resolves typeId to
 * animId, and setSequence picks an action and loads its frame delay and count. update turns a tick
 * counter into currentFrame, and draw and computeBounds ask the loader for that frame's picture
 * and boxes. Every loader lookup keys on animId, frame and currentFrame, so attach and setSequence
 * must run before the other calls.
 */
import javax.microedition.lcdui.Graphics;

public class AnimatedSprite {
   ResourceLoader renderer;
   protected int animId;
   protected int frame;
   protected int[] hitBox;
   private int spriteIndex;
   public int x;
   public int y;
   public short width;
   public byte enabled;
   public byte layer;
   public byte facing;
   public short tick;
   public short frameDelay;
   public int frameCount;
   public short currentFrame;
   public int sequence;
   public short typeId;
   public boolean looping;
   public byte scale;
   public boolean visible;
   public byte angle;
   public short groupId;
   public int animIndex;
   public int timer;

   public AnimatedSprite(short typeId) {
      this.typeId = typeId;
      this.tick = 0;
      this.currentFrame = 0;
      this.looping = false;
      this.visible = true;
      this.angle = 0;
      this.timer = 0;
      this.animIndex = -1;
      this.layer = 0;
      this.facing = 0;
      this.enabled = 0;
      this.angle = 0;
      this.groupId = 0;
      this.hitBox = new int[4];
   }

   /**
    * After release, renderer and hitBox are null, so draw or computeBounds throws until both are
    * set again; attach restores only the renderer.
    */
   public void release() {
      this.renderer = null;
      this.hitBox = null;
   }

   public void attach(ResourceLoader renderer) {
      this.renderer = renderer;
      // With typeId -1 the sprite keeps its old animId and position.
      if (this.typeId == -1) {
         ;
      } else {
         this.animId = renderer.getResourceIndex(this.typeId);
         this.resetPosition();
      }
   }

   public void setSequence(int sequence) {
      this.sequence = sequence;
      this.tick = 0;
      this.currentFrame = 0;
      this.frame = this.renderer.getActionFrameIndex(this.animId, this.sequence);
      this.frameDelay = this.renderer.getFrameTime(this.animId, this.frame);
      this.frameCount = this.renderer.getFrameCount(this.animId, this.frame);
   }

   /**
    * Fills the shared hitBox with {x, y, width, height} of one box of the current frame, offset by
    * the sprite's position. Each call overwrites the same array, so a caller must copy any values
    * it keeps.
    */
   public int[] computeBounds(int partIndex) {
      this.hitBox[0] = this.x + this.renderer.getBoxX(this.animId, this.frame, this.currentFrame, partIndex);
      this.hitBox[1] = this.y + this.renderer.getBoxY(this.animId, this.frame, this.currentFrame, partIndex);
      this.hitBox[2] = this.renderer.getBoxWidth(this.animId, this.frame, this.currentFrame, partIndex);
      this.hitBox[3] = this.renderer.getBoxHeight(this.animId, this.frame, this.currentFrame, partIndex);
      // A box with zero width or height is shifted by half its other side: width 0 and height 10
      // add 5 to y.
      if (this.hitBox[2] == 0 || this.hitBox[3] == 0) {
         this.hitBox[0] += this.hitBox[2] >> 1;
         this.hitBox[1] += this.hitBox[3] >> 1;
      }

      return this.hitBox;
   }

   public int getWidth() {
      return this.renderer.getBoxWidth(this.animId, this.frame, this.currentFrame, 0);
   }

   public int getHeight() {
      return this.renderer.getBoxHeight(this.animId, this.frame, this.currentFrame, 0);
   }

   public void draw(Graphics g, int cameraX, int cameraY) {
      if (this.enabled < 0) {
         ;
      } else {
         this.renderer.drawFrame(g, this.x - cameraX, this.y - cameraY, this.animId, this.frame, this.currentFrame);
      }
   }

   /**
    * Before attach only typeId is stored. After attach the animation is looked up again while
    * sequence, tick and currentFrame are kept.
    */
   public void setTypeId(short typeId) {
      this.typeId = typeId;
      if (this.renderer != null) {
         this.animId = this.renderer.getResourceIndex(this.typeId);
         this.frame = this.renderer.getActionFrameIndex(this.animId, this.sequence);
         this.frameDelay = this.renderer.getFrameTime(this.animId, this.frame);
         this.frameCount = this.renderer.getFrameCount(this.animId, this.frame);
      }

   }

   public void resetPosition() {
      this.y = 0;
      this.x = 0;
   }

   public void update() {
      if (this.enabled < 0) {
         ;
      } else {
         ++this.tick;
         // The frame is tick divided by frameDelay, which setSequence must have made nonzero. With
         // delay 3 and 4 frames, ticks 1 to 11 give frames 0 to 3, and tick 12 gives 4, which
         // wraps to 0.
         this.currentFrame = (short)((byte)(this.tick / this.frameDelay));
         if (this.currentFrame >= this.frameCount) {
            this.tick = 0;
            this.currentFrame = 0;
         }

      }
   }
}
