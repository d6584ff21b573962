package ydmsama.hundred_years_war.main.entity.utils;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/** Stand-in for Hundred Years War's PathingTaskManagerRegistry: each unit's queue of move destinations. */
public final class PathingTaskManagerRegistry {
    private static final PathingTaskManagerRegistry INSTANCE = new PathingTaskManagerRegistry();

    private final Map<UUID, Deque<BlockPos>> tasks = new ConcurrentHashMap<>();

    private PathingTaskManagerRegistry() {}

    public static PathingTaskManagerRegistry getInstance() {
        return INSTANCE;
    }

    /** Adds a destination; without queue it replaces the unit's tasks. */
    public void addMoveTask(Entity unit, BlockPos pos, boolean queue) {
        Deque<BlockPos> deque = tasks.computeIfAbsent(unit.getUUID(), id -> new ArrayDeque<>());
        if (!queue) deque.clear();
        deque.add(pos);
    }

    /** The unit's live task queue (empty when it has none). */
    public Deque<BlockPos> getTasks(Entity unit) {
        Deque<BlockPos> deque = tasks.get(unit.getUUID());
        return deque == null ? new ArrayDeque<>() : deque;
    }

    public void clearTasksForEntities(Collection<? extends Entity> units) {
        for (Entity unit : units) {
            if (unit != null) tasks.remove(unit.getUUID());
        }
    }
}
