package com.minecolonies.core.network.messages.server;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for MineColonies' town hall right-click request: the server answers with the
 * abandon/delete prompt when the player already owns a colony here, else with the founding window.
 */
public class GetColonyInfoMessage {
    public static final String DELETE_ABANDON_PROMPT = "OpenDeleteAbandonColonyMessage";
    public static final String FOUNDING_WINDOW = "OpenColonyFoundingCovenantMessage";

    private final BlockPos townHall;
    /** The answer sent back, by message name; null before execution. */
    private String reply;

    public GetColonyInfoMessage(BlockPos townHall) {
        this.townHall = townHall;
    }

    public BlockPos townHall() {
        return townHall;
    }

    public String reply() {
        return reply;
    }

    public void onExecute(IPayloadContext ctxIn, ServerPlayer sender) {
        Level world = sender.level();
        IColony owned = IColonyManager.getInstance().getIColonyByOwner(world, sender);
        reply = owned != null ? DELETE_ABANDON_PROMPT : FOUNDING_WINDOW;
    }
}
