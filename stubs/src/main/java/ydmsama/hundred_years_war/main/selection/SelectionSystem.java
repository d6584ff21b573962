package ydmsama.hundred_years_war.main.selection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

/** Stand-in for Hundred Years War's SelectionSystem: the units each player has selected, server side. */
public final class SelectionSystem {
    private static final Map<UUID, Selection> SELECTIONS = new ConcurrentHashMap<>();

    private SelectionSystem() {}

    /** The player's selection (created empty on first use); null without a player. */
    public static Selection getSelection(ServerPlayer player) {
        if (player == null) return null;
        Selection selection = SELECTIONS.computeIfAbsent(player.getUUID(), id -> new Selection());
        selection.player = player;
        return selection;
    }

    public static final class Selection {
        private ServerPlayer player;
        private final List<BaseCombatEntity> entities = new ArrayList<>();

        /** The selected units; the live list, so units are selected by adding them. */
        public List<BaseCombatEntity> getEntities() {
            return entities;
        }

        /** Drops units that died, were removed or are not in the player's level. */
        public void refreshEntities() {
            entities.removeIf(e -> e == null || !e.isAlive() || e.isRemoved()
                    || (player != null && e.level() != player.level()));
        }
    }
}
