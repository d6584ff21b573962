package net.minecraft.world.entity.vehicle;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Leashable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** Stand-in for Minecraft's Boat: a two-seat vehicle of a wood type that drifts with its motion. */
public class Boat extends Entity implements Leashable {
    private Type variant = Type.OAK;
    private Entity leashHolder;

    public Boat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public Boat(Level level, double x, double y, double z) {
        this(EntityType.BOAT, level);
        moveTo(x, y, z, 0.0F, 0.0F);
    }

    public void setVariant(Type type) { variant = type; }

    @Override
    public Entity getLeashHolder() { return leashHolder; }

    @Override
    public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }

    @Override
    public boolean isPushable() { return true; }

    @Override
    public boolean isPickable() { return !isRemoved(); }

    protected int getMaxPassengers() { return 2; }

    @Override
    protected boolean canAddPassenger(Entity passenger) { return getPassengers().size() < getMaxPassengers(); }

    @Override
    public void tick() {
        super.tick();
        // Only damps motion by a tenth; Minecraft's boat runs its own water, land and paddle
        // physics.
        setDeltaMovement(getDeltaMovement().scale(0.9));
        for (Entity p : getPassengers()) positionRider(p);
    }

    @Override
    public void positionRider(Entity passenger) {
        int i = getPassengers().indexOf(passenger);
        double back = getPassengers().size() > 1 ? (i == 0 ? 0.2 : -0.6) : 0.0;
        double rad = Math.toRadians(getYRot());
        passenger.setPos(getX() - Math.sin(rad) * back, getY() + 0.3, getZ() + Math.cos(rad) * back);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { tag.putString("Type", variant.getSerializedName()); }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { variant = Type.byName(tag.getString("Type")); }

    /** Stand-in for Boat.Type: the boat woods; mods add more through enum extension. */
    public enum Type {
        OAK(() -> Blocks.OAK_PLANKS, "oak"),
        /**
         * Every type from here on gives oak planks; in Minecraft each wood has its own.
         */
        SPRUCE(() -> Blocks.OAK_PLANKS, "spruce"),
        BIRCH(() -> Blocks.OAK_PLANKS, "birch"),
        JUNGLE(() -> Blocks.OAK_PLANKS, "jungle"),
        ACACIA(() -> Blocks.OAK_PLANKS, "acacia"),
        DARK_OAK(() -> Blocks.OAK_PLANKS, "dark_oak"),
        MANGROVE(() -> Blocks.OAK_PLANKS, "mangrove"),
        BAMBOO(() -> Blocks.OAK_PLANKS, "bamboo", () -> Items.AIR, () -> Items.AIR, () -> Items.STICK, true);

        private final Supplier<Block> planks;
        private final String name;
        private final Supplier<Item> boatItem;
        private final Supplier<Item> chestBoatItem;
        private final Supplier<Item> stickItem;
        private final boolean raft;

        Type(Supplier<Block> planks, String name) {
            this(planks, name, () -> Items.OAK_BOAT, () -> Items.AIR, () -> Items.STICK, false);
        }

        Type(Supplier<Block> planks, String name, Supplier<Item> boatItem, Supplier<Item> chestBoatItem,
             Supplier<Item> stickItem, boolean raft) {
            this.planks = planks;
            this.name = name;
            this.boatItem = boatItem;
            this.chestBoatItem = chestBoatItem;
            this.stickItem = stickItem;
            this.raft = raft;
        }

        public String getName() { return name; }
        public String getSerializedName() { return name; }
        public Block getPlanks() { return planks.get(); }

        public static Type byName(String name) {
            for (Type t : values()) {
                if (t.name.equals(name)) return t;
            }
            return OAK;
        }

        @Override
        public String toString() { return name; }
    }
}
