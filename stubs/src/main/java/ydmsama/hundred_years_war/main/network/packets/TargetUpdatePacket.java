package ydmsama.hundred_years_war.main.network.packets;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;
import ydmsama.hundred_years_war.main.network.PacketContext;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;

/**
 * Stand-in for Hundred Years War's TargetUpdatePacket: an attack order on one entity for the
 * sender's selected units. The lambdas in handle must stay in this order: javac names them
 * lambda$handle$0 (clear), lambda$handle$1 (attack now) and lambda$handle$2 (queued attack);
 * TargetUpdatePacketMixin hooks the first `new ArrayList` of $1 and $2, both
 * (PacketContext, TargetUpdatePacket)V.
 */
public class TargetUpdatePacket {
    private final UUID targetUUID;
    private final boolean queueMode;

    public TargetUpdatePacket(UUID targetUUID, boolean queueMode) {
        this.targetUUID = targetUUID;
        this.queueMode = queueMode;
    }

    public static void handle(TargetUpdatePacket packet, PacketContext context) {
        if (packet.targetUUID == null) {
            context.enqueueWork(() -> clearTargets(context.getSender()));
        } else if (!packet.queueMode) {
            context.enqueueWork(() -> {
                ArrayList<BaseCombatEntity> units = new ArrayList<>(selected(context));
                LivingEntity target = target(context, packet);
                if (target == null) return;
                PathingTaskManagerRegistry.getInstance().clearTasksForEntities(units);
                for (BaseCombatEntity unit : units) {
                    if (unit != target) unit.setTarget(target);
                }
            });
        } else {
            context.enqueueWork(() -> {
                ArrayList<BaseCombatEntity> units = new ArrayList<>(selected(context));
                LivingEntity target = target(context, packet);
                if (target == null) return;
                // Queued: units busy with a live target keep it.
                for (BaseCombatEntity unit : units) {
                    LivingEntity current = unit.getTarget();
                    if (unit != target && (current == null || !current.isAlive())) unit.setTarget(target);
                }
            });
        }
    }

    private static List<BaseCombatEntity> selected(PacketContext context) {
        SelectionSystem.Selection selection = SelectionSystem.getSelection(context.getSender());
        if (selection == null) return List.of();
        selection.refreshEntities();
        return selection.getEntities();
    }

    private static LivingEntity target(PacketContext context, TargetUpdatePacket packet) {
        ServerPlayer sender = context.getSender();
        if (sender == null) return null;
        Entity e = sender.serverLevel().getEntity(packet.targetUUID);
        return e instanceof LivingEntity living && living.isAlive() ? living : null;
    }

    private static void clearTargets(ServerPlayer sender) {
        SelectionSystem.Selection selection = SelectionSystem.getSelection(sender);
        if (selection == null) return;
        for (BaseCombatEntity unit : selection.getEntities()) unit.setTarget(null);
    }
}
