package ydmsama.hundred_years_war.main.army;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/** Stand-in for Hundred Years War's ArmyManager: one per server, records temporary control of units. */
public final class ArmyManager {
    private static final Map<MinecraftServer, ArmyManager> MANAGERS = new WeakHashMap<>();

    /** Unit UUID to the UUID of the player controlling it for now. */
    private final Map<UUID, UUID> temporaryControl = new ConcurrentHashMap<>();

    private ArmyManager() {}

    public static synchronized ArmyManager get(MinecraftServer server) {
        return MANAGERS.computeIfAbsent(server, s -> new ArmyManager());
    }

    public void beginTemporaryControl(ServerPlayer player, List<BaseCombatEntity> units) {
        for (BaseCombatEntity unit : units) temporaryControl.put(unit.getUUID(), player.getUUID());
    }

    /** The player temporarily controlling the unit, or null. */
    public UUID getTemporaryController(Entity unit) {
        return temporaryControl.get(unit.getUUID());
    }
}
