package com.minecolonies.api.colony;

/** Stand-in for com.minecolonies.api.colony.IColony. */
public interface IColony {
}
