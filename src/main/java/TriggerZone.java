public class TriggerZone extends Actor {
	public short typeId;
	public short maxHealth;
	public int x;
	public int y;
	public byte moveSpeed;
	public int attackCooldown;
	public int attackPower;
	public int spawnY;
	public int timer;
	public boolean flipX;
	public byte state;
	public int[] box;
	/** The stage, story or note the trigger names, -1 for none. */
	public int value = -1;
	// where a teleport puts the view
	public int viewX;
	public int viewY;

	public TriggerZone(short typeId) {
		// The argument is stored as typeId; state starts at 1 with flipX cleared.
		this.typeId = typeId;
		this.resetPosition();
		this.flipX = false;
		this.state = 1;
	}

}
