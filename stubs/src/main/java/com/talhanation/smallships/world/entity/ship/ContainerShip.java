/*
 * Forwards slot calls to a 27-slot SimpleContainer, which is saved and loaded after the ship's own
 * data.
 */
package com.talhanation.smallships.world.entity.ship;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Small Ships' ContainerShip: a ship with a hold, which is a Container saved with her. */
public class ContainerShip extends Ship implements Container {
    private final SimpleContainer hold = new SimpleContainer(27);

    public ContainerShip(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    @Override
    public int getContainerSize() { return hold.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) { return hold.getItem(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { hold.setItem(slot, stack); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        ContainerHelper.saveAllItems(tag, hold);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ContainerHelper.loadAllItems(tag, hold);
    }
}
