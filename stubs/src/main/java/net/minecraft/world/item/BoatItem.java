package net.minecraft.world.item;

import net.minecraft.world.entity.vehicle.Boat;

/** Stand-in for Minecraft's BoatItem: an item that carries a boat type (read by BoatItemAccessor). */
public class BoatItem extends Item {
    private final Boat.Type type;
    private final boolean hasChest;

    public BoatItem(boolean hasChest, Boat.Type type, Item.Properties properties) {
        super(properties);
        this.hasChest = hasChest;
        this.type = type;
    }
}
