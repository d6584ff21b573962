package com.warborn.caravansconvoys.wagon;

import com.warborn.caravansconvoys.entity.WagonEntity;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.wrapper.InvWrapper;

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

    /** The wagon's cargo inventory, or null if it has none. */
    public static IItemHandler cargoHandler(Entity wagon) {
        return wagon instanceof WagonEntity cart ? new InvWrapper(cart) : null;
    }
}
