public class Enemy extends Actor {
	public short level;
	public short maxHealth;
	public int health;
	public int spawnX;
	public byte moveSpeed;
	public int attackCooldown;
	public int attackPower;
	public int spawnY;
	public int timer;
	public boolean flipX;
	public byte state;
	public int[] stats;
	/** The stage, story or note the trigger names, -1 for none. */
	public int value = -1;
	// where a teleport puts the view
	public int viewX;
	public int viewY;

	public Enemy(short typeId) {
		// The argument is stored as level; state starts at 1 with flipX cleared.
		this.level = typeId;
		this.resetPosition();
		this.flipX = false;
		this.state = 1;
	}

}
