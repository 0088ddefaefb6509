package item.comparators;

import item.Item;

import java.util.Comparator;

/**
 * Stateless comparator that defers all ordering to Item.compareItems, so one shared instance
 * suffices.
 */
public final class ItemComparator implements Comparator<Item> {
    public static final ItemComparator INSTANCE = new ItemComparator();

    /**
     * Private so INSTANCE stays the only instance.
     */
    private ItemComparator() {}

    @Override
    public final int compare(final Item a, final Item b) {
        return Item.compareItems(a, b);
    }
}
