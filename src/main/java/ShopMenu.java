/**
 * The shop's entries and selection. Entries below Player.items.length are weapons, then come a
 * heal, a revive and the way out.
 */
public final class ShopMenu {
    public int[] prices = {30, 50, 80, 20, 60, 0};
    public int count = prices.length;
    public int selected;
    public boolean showResult;
    public int resultIndex;
    /** True until a purchase finds the weapon already owned. */
    public boolean slotPending = true;
}
