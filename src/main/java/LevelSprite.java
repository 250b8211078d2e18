/**
 * A level sprite: the hero, an enemy, an object, a trap or a teleporter. LevelScene fills it from
 * the level's attributes and GameScreen plays it. kind is its category (0 hero, 1 and 11 enemies,
 * 3 breakable objects, 4 timed traps, 5 teleporters); state is 1 idle, 2 stand, 3 move, 4 attack,
 * 5 alerted, 6 hurt, 7 broken, 8 beaten and 0 gone.
 */
public class LevelSprite extends Sprite {
    public byte state;
    public byte waitState;
    public byte spawnFacing;
    public int idleAnim;
    public int row;
    /** The beat of timed attacks, in frames. */
    public int period;
    public short itemCode;
    /** Start of the waypoint chain in LevelScene's entries, -1 for none. */
    public int linkId = -1;
    // the waypoints: frame is the one walked to, from animStart up to animEnd (exclusive)
    public int[] pathX;
    public int[] pathY;
    public byte[] waitTimes;
    public int animStart;
    public int animEnd;
    public int frame;
    /** hp -1 takes no damage. */
    public int hp;
    public int maxHp;
    /** The strength of the sprite's own attack. */
    public int defense;
    public int armor;
    public int contactDamage;
    public int attackReach;
    public int radius;
    /** 0 fights close, 1 shoots, 2 is alerted by touch and chases; -1 never attacks. */
    public byte behavior;
    public byte defaultMode;
    public byte flags;
    public int scoreValue;
    public int expValue;
    /** A teleporter's stage and start point. */
    public byte dropType;
    public int dropItem;
    /** Falls under gravity. */
    public boolean gravity = true;
    public Actor actor = new Actor();
    public boolean toggle;
    public boolean triggered;
    public int hurtTimer;
    public int waitTimer;
    public int ridingIndex = -1;
    /** Vertical speed: negative rises, positive falls. */
    public int speedY;
    public short hitVel;
    public short hitDir;
    /** The weapon type the hero holds, -1 for none. */
    public short equipped = -1;

    public LevelSprite(short typeId) {
        super(typeId);
    }

    /** Starts at full health with the animation of its state. */
    public void attach(ResourceLoader renderer) {
        super.attach(renderer);
        hp = maxHp;
        if (state == 7 || (state == 1 && idleAnim != 0)) {
            setAnim(idleAnim);
        } else {
            // facing may still be -1 here, for LevelScene to turn toward the hero after attach
            setAnim(facing == 3 ? 2 : 1);
        }
    }

    /** A level sprite keeps the position the level gave it. */
    public void resetPosition() {
    }

    public void setAnim(int action) {
        setSequence(action);
    }

    /** The attack rectangle of the current frame, or null when it has none. */
    public int[] getAttackBox() {
        return getBox(2);
    }

    /**
     * Plays the animation and ends what ends with it: a swing or a hurt returns to standing (the
     * hero's swing also spends its charge, and a shooter is armed to fire again), a beaten sprite
     * is gone. A broken object stays broken, and a trap's swing is ended by the game.
     */
    public void update() {
        super.update();
        if (tick != 0) {
            return;
        }
        if ((state == 4 && kind != 4 && kind != 11) || state == 6) {
            if (kind == 0 && state == 4) {
                GameScreen.player.charge = 0;
            }
            state = 2;
            triggered = false;
            setAnim(1 + (facing >> 1));
        } else if (state == 8) {
            state = 0;
            visible = false;
        }
    }
}
