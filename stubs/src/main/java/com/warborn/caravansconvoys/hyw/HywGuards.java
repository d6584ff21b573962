package com.warborn.caravansconvoys.hyw;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.items.IItemHandler;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.item.UnitScrollItem;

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
     * Post up to {@code max} guards from the unit scrolls in the chest, one unit per scroll, spawned
     * above the dock and owned by {@code owner}; the scrolls are taken when {@code consume}.
     */
    public static List<Posted> postGuardsFromChest(ServerLevel level, IItemHandler chest, BlockPos dock,
            UUID owner, int max, boolean consume) {
        List<Posted> posted = new ArrayList<>();
        for (int slot = 0; slot < chest.getSlots(); slot++) {
            ItemStack stack = chest.getStackInSlot(slot);
            if (!(stack.getItem() instanceof UnitScrollItem scroll)) continue;
            for (int n = stack.getCount(); n > 0 && posted.size() < max; n--) {
                BaseCombatEntity unit = scroll.unit().create(level);
                unit.setOwnerUUID(owner);
                unit.moveTo(dock.getX() + 0.5, dock.getY() + 1.0, dock.getZ() + 0.5, 0.0F, 0.0F);
                if (!level.addFreshEntity(unit)) return posted;
                posted.add(new Posted(unit.getUUID(), consume ? chest.extractItem(slot, 1, false) : stack.copyWithCount(1)));
            }
        }
        return posted;
    }
}
