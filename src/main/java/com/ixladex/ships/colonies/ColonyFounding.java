package com.ixladex.ships.colonies;

import com.ixladex.ships.IxladexShipsConfig;
import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The cost of founding further colonies. With N colonies already founded and owned, the next
 * one costs 2^N Town Halls in total: the one placed plus 2^N - 1 from the inventory.
 */
public final class ColonyFounding {
    private ColonyFounding() {}

    /** Defaults to off when the config is not loaded yet. */
    public static boolean enabled() {
        // Reading the value before the config is loaded throws IllegalStateException, which counts
        // as off.
        try {
            return IxladexShipsConfig.MULTIPLE_COLONIES.get();
        } catch (IllegalStateException notLoaded) {
            return false;
        }
    }

    private static final ResourceLocation TOWN_HALL = ResourceLocation.fromNamespaceAndPath("minecolonies", "blockhuttownhall");

    public static Item townHallItem() {
        return BuiltInRegistries.ITEM.get(TOWN_HALL);
    }

    /** How many colonies this player owns and founded this way. Any owned colony counts as at
     *  least one, even when none of them is in the founded-colonies record. */
    public static int foundedAndOwned(ServerPlayer player) {
        UUID id = player.getUUID();
        FoundedColonies record = FoundedColonies.get(player.server);
        int owned = 0;
        int founded = 0;
        for (IColony colony : IColonyManager.getInstance().getAllColonies()) {
            if (colony == null || !id.equals(colony.getPermissions().getOwner())) continue;
            owned++;
            if (record.contains(id, FoundedColonies.key(colony.getDimension().location().toString(), colony.getID()))) founded++;
        }
        // A player who owns colonies but has none recorded still counts as 1, so the next colony
        // costs 2, not 1. For example, 3 owned with 2 recorded gives 2.
        return owned > 0 ? Math.max(1, founded) : 0;
    }

    /** The price of your next colony, in Town Halls held in total. */
    public static long price(int foundedAndOwned) {
        // Shifting by 63 would give a negative value, and by 64 it would wrap to 1. From 62 on,
        // the price is Long.MAX_VALUE, which no inventory can meet. For example, 0 gives 1 and 3
        // gives 8.
        return foundedAndOwned >= 62 ? Long.MAX_VALUE : 1L << foundedAndOwned;
    }

    /** Town Halls the player carries, including the crafting grid. */
    public static int townHallsCarried(ServerPlayer player) {
        Item townHall = townHallItem();
        // A maximum of 0 only counts matches and removes nothing. The crafting grid slots are
        // counted too.
        return player.getInventory().clearOrCountMatchingItems(s -> s.is(townHall), 0, player.inventoryMenu.getCraftSlots());
    }

    /** Tells the player what founding the next colony will cost. */
    public static void tellPrice(ServerPlayer player) {
        int founded = foundedAndOwned(player);
        long price = price(founded);
        // The placed Town Hall is part of the price, so a price of 1 needs 0 extra.
        long extra = price - 1;
        int carried = townHallsCarried(player);
        String which = ordinal(founded + 1);
        if (player.isCreative()) {
            player.sendSystemMessage(Component.literal("Founding your " + which + " colony."
                    + " Creative mode: no extra Town Halls taken."));
        } else if (carried >= extra) {
            player.sendSystemMessage(Component.literal("Founding your " + which + " colony costs " + price + " Town Halls:"
                    + " this one plus " + extra + " from your inventory, taken when you found it."));
        } else {
            player.sendSystemMessage(Component.literal("Founding your " + which + " colony costs " + price + " Town Halls:"
                    + " this one plus " + extra + " from your inventory."
                    + " You are carrying " + carried + ", so founding will fail until you have " + (extra - carried) + " more."));
        }
    }

    /** Take the extra Town Halls for a new colony. Returns false if you cannot afford one.
     *  Creative mode does not pay. */
    public static boolean payForAnother(ServerPlayer player) {
        int founded = foundedAndOwned(player);
        long extra = price(founded) - 1;
        // Creative mode returns before anything is counted or removed.
        if (player.isCreative()) return true;

        int carried = townHallsCarried(player);
        if (carried < extra) {
            player.sendSystemMessage(Component.literal(
                    "You need " + extra + " Town Halls in your inventory to found your " + ordinal(founded + 1)
                            + " colony, on top of the one you placed. You have " + carried + "."));
            return false;
        }
        Item townHall = townHallItem();
        // Extra is at most carried, which is an int, so the cast cannot overflow.
        player.getInventory().clearOrCountMatchingItems(s -> s.is(townHall), (int) extra, player.inventoryMenu.getCraftSlots());
        // Sends the changed slots to the player's open menu.
        player.containerMenu.broadcastChanges();
        return true;
    }

    /** Remember that this colony was paid for. */
    public static void recordFounded(ServerPlayer player, IColony colony) {
        if (colony == null) return;
        FoundedColonies.get(player.server).add(player.getUUID(), FoundedColonies.key(colony.getDimension().location().toString(), colony.getID()));
    }

    private static String ordinal(int n) {
        int mod100 = n % 100;
        int mod10 = n % 10;
        // 11 to 13 take "th" (11th, 112th). Otherwise the last digit decides: 21st, 22nd, 103rd.
        String suffix = (mod100 >= 11 && mod100 <= 13) ? "th" : mod10 == 1 ? "st" : mod10 == 2 ? "nd" : mod10 == 3 ? "rd" : "th";
        return n + suffix;
    }
}
