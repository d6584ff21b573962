package com.minecolonies.api.colony.permissions;

import java.util.UUID;

/** Stand-in for MineColonies' colony permissions: only the owner. */
public interface IPermissions {
    /** The owner's UUID, or null for an abandoned colony. */
    UUID getOwner();

    void setOwner(UUID owner);
}
