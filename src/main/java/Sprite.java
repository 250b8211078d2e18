import javax.microedition.lcdui.Graphics;

public class Sprite {
	ResourceLoader renderer;
	protected int animId;
	protected int action;
	protected int[] hitBox;
	private int spriteIndex;
	public int x;
	public int y;
	public short priority;
	public byte enabled;
	public byte variant;
	public byte mode;
	public short tick;
	public short frameDelay;
	public int frameCount;
	public short currentFrame;
	public int sequence;
	public short typeId;
	public boolean looping;
	public byte facing;
	public boolean active;
	public byte layer;
	public short groupId;
	public byte rate;
	public byte angle;
	public byte scale;
	public boolean dead;
	/** Shown and moved by the game; off until the game places the sprite. */
	public boolean visible;
	/** The sprite's category, LevelScene.getCategory of its type. */
	public byte kind;
	public int speed;
	public boolean passive;
	public boolean flip;
	// a shot: alive while life is above 0, moving by moveType, dealing damage
	public int life;
	public int moveType;
	public int damage;
	public byte ownerLayer;
	public int ownerRow;
	// a coin: collectable while timer is above 0, worth amount
	public int timer;
	public int amount;

	public Sprite(short typeId) {
		this.typeId = typeId;
		this.tick = 0;
		this.currentFrame = 0;
		this.looping = false;
		this.dead = false;
		this.active = true;
		this.layer = 0;
		this.variant = 0;
		this.mode = 0;
		this.enabled = 0;
		this.groupId = 0;

		this.hitBox = new int[4];
	}

	/**
	 * After this, computeBounds always throws, and draw throws unless enabled is negative.
	 */
	public void release() {
		this.renderer = null;

		this.hitBox = null;
	}

	public void attach(ResourceLoader renderer) {
		this.renderer = renderer;
		// With typeId -1 only the renderer is stored; animId and position keep their old values.
		if (this.typeId == -1) {
			return;
		}
		this.animId = renderer.getResourceIndex(this.typeId);
		this.resetPosition();
	}

	/**
	 * Restarts the sequence at frame 0 and reloads its delay and frame count, so attach must have
	 * run first.
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
		this.tick = 0;
		this.currentFrame = 0;

		this.action = this.renderer.getActionFrameIndex(this.animId, this.sequence);
		this.frameDelay = this.renderer.getFrameTime(this.animId, this.action);
		this.frameCount = this.renderer.getFrameCount(this.animId, this.action);
	}

	/**
	 * Returns the shared hitBox array, which is refilled on every call, so callers must copy any
	 * values they keep.
	 */
	public int[] computeBounds(int partIndex) {
		this.hitBox[0] = this.x + this.renderer.getBoxX(this.animId, this.action, this.currentFrame, partIndex);
		this.hitBox[1] = this.y + this.renderer.getBoxY(this.animId, this.action, this.currentFrame, partIndex);
		this.hitBox[2] = this.renderer.getBoxWidth(this.animId, this.action, this.currentFrame, partIndex);
		this.hitBox[3] = this.renderer.getBoxHeight(this.animId, this.action, this.currentFrame, partIndex);
		if (this.hitBox[2] == 0 || this.hitBox[3] == 0) {
			this.hitBox[0] += this.hitBox[2] >> 1;
			this.hitBox[1] += this.hitBox[3] >> 1;
		}
		return this.hitBox;
	}

	public int getWidth() {
		return this.renderer.getBoxWidth(this.animId, this.action, this.currentFrame, 0);
	}

	public int getHeight() {
		return this.renderer.getBoxHeight(this.animId, this.action, this.currentFrame, 0);
	}

	public void draw(Graphics g, int cameraX, int cameraY) {
		// A negative enabled hides the sprite here and freezes its animation in update.
		if (this.enabled < 0) {
			return;
		}
		this.renderer.drawFrame(g, this.x - cameraX, this.y - cameraY, this.animId, this.action, this.currentFrame);
	}

	/**
	 * The sequence and tick are kept. Without a renderer only the id changes, and attach resolves
	 * it later.
	 */
	public void setTypeId(short typeId) {
		this.typeId = typeId;
		if (this.renderer != null) {
			this.animId = this.renderer.getResourceIndex(this.typeId);
			this.action = this.renderer.getActionFrameIndex(this.animId, this.sequence);
			this.frameDelay = this.renderer.getFrameTime(this.animId, this.action);
			this.frameCount = this.renderer.getFrameCount(this.animId, this.action);
		}
	}

	public void resetPosition() {
		this.y = 0;
		this.x = 0;
	}

	public void update() {
		if (this.enabled < 0) {
			return;
		}
		this.tick++;
		// Each frame lasts frameDelay ticks. With delay 3 and 4 frames, tick 12 gives frame 4,
		// which wraps to 0. A frameDelay of zero throws ArithmeticException.
		this.currentFrame = (short) (byte) (this.tick / this.frameDelay);
		if (this.currentFrame >= this.frameCount) {
			this.tick = 0;
			this.currentFrame = 0;
		}
	}

	/**
	 * Rectangle part of the current frame, {x, y, w, h} in the world: 0 is the body and 1 the
	 * attack. Part 2 is the attack rectangle only while the frame has one, else null. A sprite whose
	 * animation has not started has no box. The array is the shared one of computeBounds.
	 */
	public int[] getBox(int part) {
		if (this.frameDelay == 0) {
			return null;
		}
		if (part < 2) {
			return computeBounds(part);
		}
		computeBounds(1);
		return this.hitBox[2] == 0 ? null : this.hitBox;
	}
}
