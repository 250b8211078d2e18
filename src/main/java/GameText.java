/**
 * The shop's texts. itemNames has one entry a ShopMenu entry: the three weapons, a heal, a revive
 * and the way out. resultTexts is indexed by ShopMenu.resultIndex.
 */
public final class GameText {
    public static final String[] itemNames = {"Throwing Knife", "Long Sword", "Fire Bomb", "Heal", "Extra Life", "Leave"};

    public static final String[] resultTexts = {"Done", "Not enough gold", "Health is full", "Lives are full", "Already owned"};
}
