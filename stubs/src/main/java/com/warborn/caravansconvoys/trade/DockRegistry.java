package com.warborn.caravansconvoys.trade;

import com.warborn.caravansconvoys.CaravansConvoys;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.wagon.WagonRig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Stand-in for Caravans & Convoys' dock registry: per-level saved data with one record per dock,
 * which starts operations (deploying a coach) and dispatches rendezvous runs.
 */
public class DockRegistry extends SavedData {
    private static final String NAME = "caravansconvoys_docks";

    /** Every registered dock of this level. */
    private final Map<BlockPos, Record> docks = new HashMap<>();

    /** One dock's state. */
    public static class Record {
        public UUID owner;
        /** A coach is out on (or ready for) runs from this dock. */
        public boolean operating;
        /** The dock's coach. */
        public UUID wagonId;
        /** Players whose crews may serve this dock besides the owner. */
        public final Set<UUID> whitelist = new LinkedHashSet<>();
        /** Creative docks need no wagon item. */
        public boolean creative;
    }

    public static DockRegistry get(ServerLevel level) {
        return level.getDataStorage().computeIfAbsent(
                new SavedData.Factory<>(DockRegistry::new, DockRegistry::load, null), NAME);
    }

    /** The dock's record, or null if it is not registered. */
    public Record peek(BlockPos dock) {
        return docks.get(dock);
    }

    /** The dock's record, registered on first use. */
    public Record register(BlockPos dock, UUID owner) {
        Record rec = docks.get(dock);
        if (rec == null) {
            rec = new Record();
            rec.owner = owner;
            docks.put(dock.immutable(), rec);
            setDirty();
        }
        return rec;
    }

    /** Start the dock operating: needs a wagon item in the wagon slot (creative docks do not). */
    public boolean startOperation(ServerLevel level, BlockPos dock, CaravanDockBlockEntity be, ServerPlayer player) {
        Record rec = register(dock, player.getUUID());
        if (rec.operating) {
            player.displayClientMessage(Component.literal("This dock is already operating."), false);
            return false;
        }
        boolean wagon = WagonRig.isWagonItem(be.wagonSlot().getItem(0));
        if (!wagon && !rec.creative) {
            player.displayClientMessage(Component.literal("Put a wagon in the dock's wagon slot first."), false);
            return false;
        }
        WagonCoachEntity coach = deploy(level, dock, be, rec, player.getUUID());
        if (coach == null) {
            player.displayClientMessage(Component.literal("No coach could be deployed here."), false);
            return false;
        }
        return true;
    }

    /**
     * Put a coach into the world at the dock, with the wagon and its two horses for a wagon item; takes
     * the wagon item unless the dock is creative.
     */
    public WagonCoachEntity deploy(ServerLevel level, BlockPos dock, CaravanDockBlockEntity be, Record rec, UUID owner) {
        BlockPos spot = findOpenSpot(level, dock);
        if (spot == null) spot = dock.above();
        WagonCoachEntity coach = (WagonCoachEntity) CaravansConvoys.WAGON_COACH.get().create(level);
        if (coach == null) return null;
        coach.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
        coach.assign(owner, dock, level.random.nextInt(5));
        if (!level.addFreshEntity(coach)) return null;
        if (WagonRig.isWagonItem(be.wagonSlot().getItem(0))) {
            Entity wagon = CaravansConvoys.WAGON.get().create(level), left = EntityType.HORSE.create(level), right = EntityType.HORSE.create(level);
            for (Entity e : new Entity[] {wagon, left, right}) {
                e.moveTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0.0F, 0.0F);
                level.addFreshEntity(e);
            }
            coach.setWagon(wagon.getUUID());
            coach.setHorses(left.getUUID(), right.getUUID());
        }
        if (!rec.creative) be.wagonSlot().setItem(0, ItemStack.EMPTY);
        rec.operating = true;
        rec.wagonId = coach.getUUID();
        setDirty();
        return coach;
    }

    /** Send both coaches to meet at {@code meetAt}, each carrying its goods for the other. */
    public void dispatchRendezvous(ServerLevel level, WagonCoachEntity outCoach, WagonCoachEntity partner,
            BlockPos homeDock, BlockPos meetAt, List<ItemStack> outgoing, List<ItemStack> incoming) {
        outCoach.dispatch(meetAt, outgoing, incoming);
        if (partner != null) partner.dispatch(meetAt, incoming, outgoing);
    }

    /** The nearest free standing spot beside the dock (air over a solid block), or null. */
    private static BlockPos findOpenSpot(ServerLevel level, BlockPos home) {
        for (int r = 1; r <= 3; r++) {
            for (int dy = 0; dy <= 1; dy++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                        BlockPos p = home.offset(dx, dy, dz);
                        if (level.isEmptyBlock(p) && level.isEmptyBlock(p.above()) && !level.isEmptyBlock(p.below())) {
                            return p;
                        }
                    }
                }
            }
        }
        return null;
    }

    private static DockRegistry load(CompoundTag tag, HolderLookup.Provider registries) {
        DockRegistry reg = new DockRegistry();
        for (Tag t : tag.getList("Docks", Tag.TAG_COMPOUND)) {
            CompoundTag d = (CompoundTag) t;
            Record rec = new Record();
            if (d.hasUUID("Owner")) rec.owner = d.getUUID("Owner");
            if (d.hasUUID("Wagon")) rec.wagonId = d.getUUID("Wagon");
            rec.operating = d.getBoolean("Operating");
            rec.creative = d.getBoolean("Creative");
            for (Tag w : d.getList("Whitelist", Tag.TAG_COMPOUND)) {
                rec.whitelist.add(((CompoundTag) w).getUUID("Id"));
            }
            reg.docks.put(new BlockPos(d.getInt("X"), d.getInt("Y"), d.getInt("Z")), rec);
        }
        return reg;
    }

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        docks.forEach((pos, rec) -> {
            CompoundTag d = new CompoundTag();
            d.putInt("X", pos.getX());
            d.putInt("Y", pos.getY());
            d.putInt("Z", pos.getZ());
            if (rec.owner != null) d.putUUID("Owner", rec.owner);
            if (rec.wagonId != null) d.putUUID("Wagon", rec.wagonId);
            d.putBoolean("Operating", rec.operating);
            d.putBoolean("Creative", rec.creative);
            ListTag white = new ListTag();
            for (UUID id : rec.whitelist) {
                CompoundTag w = new CompoundTag();
                w.putUUID("Id", id);
                white.add(w);
            }
            d.put("Whitelist", white);
            list.add(d);
        });
        tag.put("Docks", list);
        return tag;
    }
}
