package com.minecolonies.api.colony;

import com.minecolonies.api.colony.permissions.IPermissions;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** Stand-in for MineColonies' colony interface: id, dimension, owner, name and centre. */
public interface IColony {
    int getID();

    ResourceKey<Level> getDimension();

    IPermissions getPermissions();

    String getName();
}
