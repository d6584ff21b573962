package ydmsama.hundred_years_war.main.utils;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.player.Player;

/** Stand-in for Hundred Years War's ServerRelationHelper: control and enmity by owner UUID. */
public final class ServerRelationHelper {
    private ServerRelationHelper() {}

    /** The player owns the unit. */
    public static boolean hasControlOver(Player player, Entity unit) {
        UUID owner = ownerOf(unit);
        return player != null && owner != null && owner.equals(player.getUUID());
    }

    /** Both sides have an owner (a player is its own) and the owners differ. */
    public static boolean isEnemyRelation(Entity a, Entity b) {
        UUID oa = ownerOf(a), ob = ownerOf(b);
        return oa != null && ob != null && !oa.equals(ob);
    }

    private static UUID ownerOf(Entity e) {
        if (e instanceof Player p) return p.getUUID();
        if (e instanceof OwnableEntity o) return o.getOwnerUUID();
        return null;
    }
}
