package net.minecraft.world.entity;

/** Stand-in for net.minecraft.world.entity.EquipmentSlot. */
public enum EquipmentSlot {
}
