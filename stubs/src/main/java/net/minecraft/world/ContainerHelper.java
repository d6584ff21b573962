package net.minecraft.world;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Minecraft's ContainerHelper: a container's stacks saved as an "Items" list of slot-tagged stacks. */
public final class ContainerHelper {
    private ContainerHelper() {}

    public static void saveAllItems(CompoundTag tag, Container container) {
        ListTag items = new ListTag();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) continue;
            CompoundTag item = (CompoundTag) container.getItem(i).save(HolderLookup.Provider.EMPTY);
            item.putInt("Slot", i);
            items.add(item);
        }
        tag.put("Items", items);
    }

    public static void loadAllItems(CompoundTag tag, Container container) {
        container.clearContent();
        for (Tag t : tag.getList("Items", Tag.TAG_COMPOUND)) {
            CompoundTag item = (CompoundTag) t;
            // No slot range check, unlike Minecraft, which skips out-of-range slots; Slot is an
            // int here and a byte there.
            container.setItem(item.getInt("Slot"), ItemStack.parseOptional(HolderLookup.Provider.EMPTY, item));
        }
    }
}
