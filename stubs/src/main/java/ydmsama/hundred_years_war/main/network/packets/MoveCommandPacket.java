package ydmsama.hundred_years_war.main.network.packets;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;
import ydmsama.hundred_years_war.main.entity.utils.FormationManager;
import ydmsama.hundred_years_war.main.entity.utils.PathingTaskManagerRegistry;
import ydmsama.hundred_years_war.main.network.PacketContext;
import ydmsama.hundred_years_war.main.selection.SelectionSystem;
import ydmsama.hundred_years_war.main.utils.BlockTargetingHelper;

/**
 * Stand-in for Hundred Years War's MoveCommandPacket: a move order for the sender's selected
 * units to a clicked point. MoveCommandPacketMixin injects at the head of the static
 * handlePacket(ServerPlayer, MoveCommandPacket); the accessor reads the three private fields.
 */
public class MoveCommandPacket {
    private final HitResult hitResult;
    private final boolean queueMode;
    private final boolean formationMode;

    public MoveCommandPacket(HitResult hitResult, boolean queueMode, boolean formationMode) {
        this.hitResult = hitResult;
        this.queueMode = queueMode;
        this.formationMode = formationMode;
    }

    public static void handle(MoveCommandPacket packet, PacketContext context) {
        context.enqueueWork(() -> handlePacket(context.getSender(), packet));
    }

    public static void handlePacket(ServerPlayer player, MoveCommandPacket packet) {
        moveSelection(player, packet.hitResult, packet.queueMode, packet.formationMode);
    }

    /** Moves the player's selected units to the clicked block, in formation or as groups. */
    static void moveSelection(ServerPlayer player, HitResult hitResult, boolean queue, boolean formation) {
        if (player == null || !(hitResult instanceof BlockHitResult hit)) return;
        SelectionSystem.Selection selection = SelectionSystem.getSelection(player);
        if (selection == null) return;
        selection.refreshEntities();
        List<BaseCombatEntity> units = new ArrayList<>(selection.getEntities());
        if (units.isEmpty()) return;
        BlockPos pos = BlockTargetingHelper.resolveCommandTargetPos(player.serverLevel(), hit);
        if (!queue) PathingTaskManagerRegistry.getInstance().clearTasksForEntities(units);
        for (BaseCombatEntity unit : units) unit.clearPatrolPoints();
        if (formation) FormationManager.formByFormationGroupsAtTarget(units, pos, player.getYRot());
        else FormationManager.moveByFormationGroups(units, pos, 1, queue);
    }
}
