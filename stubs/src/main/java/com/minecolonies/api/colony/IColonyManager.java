package com.minecolonies.api.colony;

/** Stand-in for com.minecolonies.api.colony.IColonyManager. */
public interface IColonyManager {
}
