/**
 * What the hero carries from stage to stage: gold, weapons, experience, lives and health.
 */
public final class Player {
    public LevelSprite sprite;
    public int gold;
    public int barWidth;
    /** Weapon numbers by slot, -1 for an empty slot; the hero's type is weapon + 0x42. */
    public int[] items = {-1, -1, -1};
    /** items.length stands for no weapon. */
    public int selectedSlot = items.length;
    public int exp;
    public int expToNext = 10;
    public byte rank;
    public byte revives = 1;
    public int hp;
    public int maxHp;
    public int flashTimer;
    public int moveMode;
    public boolean jumping;
    public int charge;
    public boolean blocking;
    public int attackCooldown;

    public Player(LevelSprite sprite) {
        this.sprite = sprite;
    }

    /** One rank up: the experience over the mark carries on, and the next mark is twice as far. */
    public void levelUp() {
        exp -= expToNext;
        expToNext <<= 1;
        rank++;
    }
}
