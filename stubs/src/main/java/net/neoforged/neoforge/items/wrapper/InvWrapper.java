package net.neoforged.neoforge.items.wrapper;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Stand-in for NeoForge's InvWrapper: an IItemHandler reading and writing a vanilla Container's slots. */
public class InvWrapper implements IItemHandler {
    private final Container inv;

    public InvWrapper(Container inv) {
        this.inv = inv;
    }

    @Override
    public int getSlots() {
        return inv.getContainerSize();
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        return inv.getItem(slot);
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack.isEmpty()) {
            return stack;
        }
        ItemStack here = inv.getItem(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        // There is no canPlaceItem check here; NeoForge's InvWrapper refuses stacks that the
        // container's canPlaceItem rejects.
        if (!here.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(here, stack)) {
                return stack;
            }
            limit -= here.getCount();
        }
        if (limit <= 0) {
            return stack;
        }
        int moved = Math.min(limit, stack.getCount());
        if (!simulate) {
            if (here.isEmpty()) {
                inv.setItem(slot, stack.copyWithCount(moved));
            } else {
                here.grow(moved);
            }
            inv.setChanged();
        }
        return moved == stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack here = inv.getItem(slot);
        if (amount <= 0 || here.isEmpty()) {
            return ItemStack.EMPTY;
        }
        int taken = Math.min(amount, here.getCount());
        if (simulate) {
            return here.copyWithCount(taken);
        }
        // Splits the slot's stack directly; NeoForge's wrapper calls the container's removeItem
        // instead.
        ItemStack out = here.split(taken);
        inv.setChanged();
        return out;
    }

    @Override
    public int getSlotLimit(int slot) {
        return inv.getMaxStackSize();
    }
}
