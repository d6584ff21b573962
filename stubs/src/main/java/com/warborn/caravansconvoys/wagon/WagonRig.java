package com.warborn.caravansconvoys.wagon;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/** Stand-in for Caravans & Convoys' wagon rigging: which items are wagons, and a wagon's cargo. */
public final class WagonRig {
    /** Items that count as wagons (registered by whoever sets the stand-in up). */
    private static final Set<Item> WAGON_ITEMS = ConcurrentHashMap.newKeySet();

    private WagonRig() {}

    public static void registerWagonItem(Item item) {
        WAGON_ITEMS.add(item);
    }

    public static boolean isWagonItem(ItemStack stack) {
        return stack != null && !stack.isEmpty() && WAGON_ITEMS.contains(stack.getItem());
    }

    /**
     * The wagon's cargo inventory, or null if it has none. The stand-in has no wagon entity of its
     * own: its wagons keep their load in the coach, so this is null (ship holds come by the mixin).
     */
    public static IItemHandler cargoHandler(Entity wagon) {
        return null;
    }
}
