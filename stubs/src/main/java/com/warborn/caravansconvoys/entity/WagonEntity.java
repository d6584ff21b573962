/*
 * Wagon entity whose slot count, reads and writes go to a 27-slot SimpleContainer, which is saved
 * and loaded with the entity's tag.
 */
package com.warborn.caravansconvoys.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Stand-in for Caravans & Convoys' wagon: the cart of a land run, whose cargo hold is a Container saved with it. */
public class WagonEntity extends Entity implements Container {
    private final SimpleContainer cargo = new SimpleContainer(27);

    public WagonEntity(EntityType<? extends WagonEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public int getContainerSize() { return cargo.getContainerSize(); }

    @Override
    public ItemStack getItem(int slot) { return cargo.getItem(slot); }

    @Override
    public void setItem(int slot, ItemStack stack) { cargo.setItem(slot, stack); }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        ContainerHelper.saveAllItems(tag, cargo);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        ContainerHelper.loadAllItems(tag, cargo);
    }
}
