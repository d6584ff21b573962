package com.talhanation.smallships.world.entity.ship;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.Container;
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
        ListTag items = new ListTag();
        for (int i = 0; i < getContainerSize(); i++) {
            if (getItem(i).isEmpty()) continue;
            CompoundTag item = (CompoundTag) getItem(i).save(HolderLookup.Provider.EMPTY);
            item.putInt("Slot", i);
            items.add(item);
        }
        tag.put("Items", items);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        clearContent();
        for (Tag t : tag.getList("Items", Tag.TAG_COMPOUND)) {
            CompoundTag item = (CompoundTag) t;
            setItem(item.getInt("Slot"), ItemStack.parseOptional(HolderLookup.Provider.EMPTY, item));
        }
    }
}
