package com.minecolonies.core.network.messages.server;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for MineColonies' "create colony" request from the founding window: refused while the
 * player owns a colony in this level, else founds one with its town hall at the given position.
 */
public class CreateColonyMessage {
    private final BlockPos townHall;
    private final boolean claim;
    private final String colonyName;
    private final String packName;
    private final String pathName;
    /** The colony founded by this request, or null. */
    private IColony founded;

    public CreateColonyMessage(BlockPos townHall, boolean claim, String colonyName, String packName, String pathName) {
        this.townHall = townHall;
        this.claim = claim;
        this.colonyName = colonyName;
        this.packName = packName;
        this.pathName = pathName;
    }

    public IColony founded() {
        return founded;
    }

    public void onExecute(IPayloadContext ctxIn, ServerPlayer sender) {
        Level world = sender.level();
        if (townHall == null || !(world instanceof ServerLevel level)) return;
        IColonyManager manager = IColonyManager.getInstance();
        IColony existing = manager.getIColonyByOwner(world, sender);
        if (existing != null) {
            sender.sendSystemMessage(Component.literal("Founding failed: you already own a colony."));
            return;
        }
        founded = manager.createColony(level, townHall, sender, colonyName, packName);
        if (founded != null) {
            sender.sendSystemMessage(Component.literal("Colony " + colonyName + " founded."));
        }
    }
}
