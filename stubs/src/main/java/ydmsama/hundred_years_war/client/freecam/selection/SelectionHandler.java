package ydmsama.hundred_years_war.client.freecam.selection;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import net.minecraft.world.entity.Entity;

/**
 * Stand-in for Hundred Years War's client SelectionHandler: the selected entities and their
 * targets. SelectionHandlerThreadMixin injects at the head of both instance getters.
 */
public class SelectionHandler {
    private final List<Entity> selectedEntities = new CopyOnWriteArrayList<>();
    private final Map<Entity, CopyOnWriteArraySet<TargetInfo>> targetMap = new ConcurrentHashMap<>();

    /** The live selection list. */
    public List<Entity> getSelectedEntities() {
        return selectedEntities;
    }

    /** The live map of each selected entity's targets. */
    public Map<Entity, CopyOnWriteArraySet<TargetInfo>> getCombinedTargetMap() {
        return targetMap;
    }
}
