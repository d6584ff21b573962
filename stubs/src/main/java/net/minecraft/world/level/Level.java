package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BiPredicate;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.entity.PartEntity;

/**
 * Stand-in for Minecraft's Level: blocks (set ones over a terrain function), the entities in it,
 * game time and rules. Entities tick through tickEntities; riders are ticked by their vehicle.
 */
public abstract class Level implements BlockGetter {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");

    // Host hooks: the host posts NeoForge's join (false refuses the entity) and leave events here.
    public static BiPredicate<Entity, Level> joinListener = (e, l) -> true;
    public static BiConsumer<Entity, Level> leaveListener = (e, l) -> {};

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    protected long gameTime;
    private final GameRules gameRules = new GameRules();
    private final DamageSources damageSources = new DamageSources();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    // Blocks never set; air unless the host shapes a world (e.g. water below sea level).
    public Function<BlockPos, BlockState> terrain = p -> Blocks.AIR.defaultBlockState();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<UUID, Entity> byUuid = new HashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    private static ResourceKey<Level> key(String name) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(name));
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return clientSide; }
    public long getGameTime() { return gameTime; }
    public GameRules getGameRules() { return gameRules; }
    public DamageSources damageSources() { return damageSources; }
    public MinecraftServer getServer() { return null; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        return s != null ? s : terrain.apply(pos);
    }

    /**
     * Stores the state and returns true for any position, and the flags are ignored, so no
     * neighbour updates or syncing happen; Minecraft returns false outside the build height.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        blocks.put(pos.asLong(), state);
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, 3); }
    /**
     * Always true here, while Minecraft checks that the chunk holding the position is loaded.
     */
    public boolean isLoaded(BlockPos pos) { return true; }
    public boolean isEmptyBlock(BlockPos pos) { return getBlockState(pos).isAir(); }

    public boolean addFreshEntity(Entity e) {
        if (e.isRemoved() || entities.containsKey(e.getId()) || byUuid.containsKey(e.getUUID())) return false;
        e.setLevel(this);
        if (!joinListener.test(e, this)) return false;
        entities.put(e.getId(), e);
        byUuid.put(e.getUUID(), e);
        onEntityAdded(e);
        return true;
    }

    protected void onEntityAdded(Entity e) {}

    public void onEntityRemoved(Entity e) {
        if (entities.get(e.getId()) != e) return;
        entities.remove(e.getId());
        byUuid.remove(e.getUUID());
        leaveListener.accept(e, this);
    }

    public Entity getEntity(int id) { return entities.get(id); }

    public Entity getEntity(UUID id) { return id == null ? null : byUuid.get(id); }

    public Iterable<Entity> getAllEntities() { return entities.values(); }

    /**
     * Always empty here, while a Minecraft server world lists multipart entities such as the ender
     * dragon's parts.
     */
    public Collection<PartEntity<?>> getPartEntities() { return List.of(); }

    /**
     * Always empty here, while a Minecraft server world returns its players.
     */
    public List<? extends Player> players() { return List.of(); }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (e != except && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            if (type.isInstance(e) && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }

    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved() || e.isPassenger()) continue;
            e.tick();
            tickPassengers(e);
        }
    }

    private void tickPassengers(Entity vehicle) {
        for (Entity p : vehicle.getPassengers()) {
            if (p.isRemoved() || p.getVehicle() != vehicle) continue;
            p.rideTick();
            tickPassengers(p);
        }
    }
}
