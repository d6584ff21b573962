package com.minecolonies.api.colony;

import com.minecolonies.core.colony.ColonyManager;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Stand-in for MineColonies' colony manager interface. */
public interface IColonyManager {
    static IColonyManager getInstance() {
        return ColonyManager.INSTANCE;
    }

    List<IColony> getAllColonies();

    /** The colony the player owns in this level, or null. */
    IColony getIColonyByOwner(Level w, Player owner);

    /** Found a colony owned by the player with its town hall at {@code pos}. */
    IColony createColony(ServerLevel w, BlockPos pos, Player player, String colonyName, String pack);
}
