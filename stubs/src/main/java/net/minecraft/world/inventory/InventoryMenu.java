package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;

/** Stand-in for Minecraft's InventoryMenu: the player's own menu with its 2x2 crafting grid. */
public class InventoryMenu extends AbstractContainerMenu {
    private final Container craftSlots = new SimpleContainer(4);

    public Container getCraftSlots() { return craftSlots; }
}
