package com.warborn.caravansconvoys.hyw;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;

/** Stand-in for Caravans & Convoys' Hundred Years War bridge: guards posted from a dock chest. */
public final class HywGuards {
    private HywGuards() {}

    /** A guard posted to a run, with the scroll it was posted from. */
    public record Posted(UUID id, ItemStack scroll) {}

    public static boolean present() {
        ModList mods = ModList.get();
        return mods != null && mods.isLoaded("hundred_years_war");
    }

    /**
     * Post up to {@code max} guards from unit scrolls in the chest. This stand-in knows no
     * scrolls yet, so no guard is posted; a later pass can spawn units here.
     */
    public static List<Posted> postGuardsFromChest(ServerLevel level, IItemHandler chest, BlockPos dock,
            UUID owner, int max, boolean consume) {
        return new ArrayList<>();
    }
}
