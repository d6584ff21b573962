package com.warborn.caravansconvoys.menu;

import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.wagon.WagonRig;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** Stand-in for Caravans & Convoys' dock panel menu: only its wagon slot. */
public class CaravanPanelMenu {
    private final CaravanDockBlockEntity dock;
    private final WagonSlot wagonSlot;

    public CaravanPanelMenu(CaravanDockBlockEntity dock) {
        this.dock = dock;
        this.wagonSlot = new WagonSlot(dock.wagonSlot());
    }

    /** The panel's wagon slot: takes wagon items only. */
    public static class WagonSlot {
        private final Container inventory;

        public WagonSlot(Container inventory) {
            this.inventory = inventory;
        }

        public boolean mayPlace(ItemStack stack) {
            return WagonRig.isWagonItem(stack);
        }
    }
}
