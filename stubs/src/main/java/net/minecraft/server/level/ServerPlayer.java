package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** Stand-in for Minecraft's ServerPlayer: a player on the server; messages sent to it are kept in order. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final List<Component> messages = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, UUID id, String name) {
        super(level, id, name);
        this.server = server;
    }

    public ServerLevel serverLevel() { return (ServerLevel) level(); }

    public boolean setGameMode(GameType mode) {
        if (gameMode == mode) return false;
        gameMode = mode;
        return true;
    }

    public void setPermissionLevel(int level) { permissionLevel = level; }

    /**
     * Messages are kept in the messages list instead of being sent to a client as in Minecraft,
     * and displayClientMessage ignores actionBar.
     */
    @Override
    public void sendSystemMessage(Component message) { messages.add(message); }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) { messages.add(message); }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, position(), serverLevel(), permissionLevel, getName().getString(), server, this);
    }
}
