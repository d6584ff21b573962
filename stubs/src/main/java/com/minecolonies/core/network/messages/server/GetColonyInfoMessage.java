package com.minecolonies.core.network.messages.server;

import com.minecolonies.api.colony.IColony;
import com.minecolonies.api.colony.IColonyManager;
import com.minecolonies.core.colony.ColonyManager;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stand-in for MineColonies' town hall right-click request: the server answers with the
 * abandon/delete prompt when the player already owns a colony here, else, away from other colonies,
 * with the founding window.
 */
public class GetColonyInfoMessage {
    public static final String DELETE_ABANDON_PROMPT = "OpenDeleteAbandonColonyMessage";
    public static final String FOUNDING_WINDOW = "OpenColonyFoundingCovenantMessage";

    private final BlockPos townHall;
    /** The window sent back to the client, by message name; null when none was. */
    private String reply;

    public GetColonyInfoMessage(BlockPos townHall) {
        this.townHall = townHall;
    }

    public String reply() {
        return reply;
    }

    public void onExecute(IPayloadContext ctxIn, ServerPlayer sender) {
        Level world = sender.level();
        if (IColonyManager.getInstance().getIColonyByOwner(world, sender) != null) {
            reply = DELETE_ABANDON_PROMPT;
            return;
        }
        IColony near = ColonyManager.INSTANCE.colonyNear(world, townHall);
        if (near != null) {
            sender.sendSystemMessage(Component.literal("Too close to the colony " + near.getName() + " to found one here."));
            return;
        }
        reply = FOUNDING_WINDOW;
    }
}
