package net.minecraft.world.entity.player;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's player Inventory: 36 main slots, 4 armour, 1 offhand. */
public class Inventory extends SimpleContainer {
    public final Player player;

    public Inventory(Player player) {
        super(41);
        this.player = player;
    }

    public boolean add(ItemStack stack) { return addItem(stack).isEmpty(); }

    /**
     * Counts the stacks matching the predicate here and in craftSlots, removing up to max items
     * (max 0 only counts, max -1 removes all); returns the number counted or removed.
     */
    public int clearOrCountMatchingItems(Predicate<ItemStack> test, int max, Container craftSlots) {
        int done = clearOrCount(this, test, max, 0);
        return craftSlots == null ? done : clearOrCount(craftSlots, test, max, done);
    }

    private static int clearOrCount(Container c, Predicate<ItemStack> test, int max, int done) {
        for (int i = 0; i < c.getContainerSize() && (max <= 0 || done < max); i++) {
            ItemStack s = c.getItem(i);
            if (s.isEmpty() || !test.test(s)) continue;
            int n = max <= 0 ? s.getCount() : Math.min(s.getCount(), max - done);
            if (max != 0) {
                s.shrink(n);
                if (s.isEmpty()) c.setItem(i, ItemStack.EMPTY);
            }
            done += n;
        }
        return done;
    }
}
