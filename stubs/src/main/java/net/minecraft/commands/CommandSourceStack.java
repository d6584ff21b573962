package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Stand-in for Minecraft's CommandSourceStack: who runs a command, where, with what permission. */
public class CommandSourceStack {
    private final CommandSource source;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final Entity entity;

    public CommandSourceStack(CommandSource source, Vec3 position, ServerLevel level, int permissionLevel,
                              String textName, MinecraftServer server, Entity entity) {
        this.source = source;
        this.position = position;
        this.level = level;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.entity = entity;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public void sendSuccess(Supplier<Component> message, boolean broadcast) {
        boolean toSource = source.acceptsSuccess();
        boolean toAdmins = broadcast && source.shouldInformAdmins();
        if (!toSource && !toAdmins) return;
        Component c = message.get();
        if (toSource) source.sendSystemMessage(c);
        // Only the server gets the admin copy; Minecraft also sends it to online operators,
        // subject to its command-feedback and admin-log game rules.
        if (toAdmins && server != null && source != server) {
            server.sendSystemMessage(Component.literal("[" + textName + ": " + c.getString() + "]"));
        }
    }

    public void sendFailure(Component message) {
        // Sent unstyled here; Minecraft colors failures red.
        if (source.acceptsFailure()) source.sendSystemMessage(message);
    }

    public void sendSystemMessage(Component message) { source.sendSystemMessage(message); }
}
