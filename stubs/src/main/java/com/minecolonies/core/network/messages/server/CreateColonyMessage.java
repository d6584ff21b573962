/*
 * Runs its checks in a fixed order and stops at the first failure with a chat message: town hall
 * block, then distance to other colonies, then existing ownership. Only the position, name and
 * pack reach createColony.
 */
package com.minecolonies.core.network.messages.server;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.MineColonies;
import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for MineColonies' "create colony" request from the founding window: checks that a Town
 * Hall stands at the position away from other colonies, refuses while the player owns a colony in
 * this level, else founds one there and tells the player.
 */
public class CreateColonyMessage {
    private final BlockPos townHall;
    private final boolean claim;
    private final String colonyName;
    private final String packName;
    private final String pathName;

    public CreateColonyMessage(BlockPos townHall, boolean claim, String colonyName, String packName, String pathName) {
        this.townHall = townHall;
        this.claim = claim;
        this.colonyName = colonyName;
        this.packName = packName;
        this.pathName = pathName;
    }

    public void onExecute(IPayloadContext ctxIn, ServerPlayer sender) {
        ServerLevel level = sender.serverLevel();
        if (!level.getBlockState(townHall).is(MineColonies.blockHutTownHall)) {
            sender.sendSystemMessage(Component.literal("Founding failed: no Town Hall at " + townHall.toShortString() + "."));
            return;
        }
        IColony near = ColonyManager.INSTANCE.colonyNear(level, townHall);
        if (near != null) {
            sender.sendSystemMessage(Component.literal("Founding failed: too close to the colony " + near.getName() + "."));
            return;
        }
        IColonyManager manager = IColonyManager.getInstance();
        if (manager.getIColonyByOwner(level, sender) != null) {
            sender.sendSystemMessage(Component.literal("Founding failed: you already own a colony."));
            return;
        }
        IColony founded = manager.createColony(level, townHall, sender, colonyName, packName);
        if (founded != null) sender.sendSystemMessage(Component.literal("Colony " + colonyName + " founded."));
    }
}
