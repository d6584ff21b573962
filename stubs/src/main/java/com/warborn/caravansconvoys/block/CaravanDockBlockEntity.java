package com.warborn.caravansconvoys.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.SimpleContainer;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * Stand-in for Caravans & Convoys' dock block entity: its position, its one-item wagon slot and
 * the chest beside it (set by whoever places the dock).
 */
public class CaravanDockBlockEntity {
    private final BlockPos pos;
    private final SimpleContainer wagonSlot = new SimpleContainer(1);
    private IItemHandler neighbor;

    public CaravanDockBlockEntity(BlockPos pos) {
        this.pos = pos;
    }

    public BlockPos getBlockPos() {
        return pos;
    }

    public SimpleContainer wagonSlot() {
        return wagonSlot;
    }

    /** The inventory beside the dock, or null if there is none. */
    public IItemHandler neighborInventory() {
        return neighbor;
    }

    /** Places (or with null removes) the inventory beside the dock. */
    public void setNeighborInventory(IItemHandler neighbor) {
        this.neighbor = neighbor;
    }
}
