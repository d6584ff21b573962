package ydmsama.hundred_years_war.main.network.packets;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;

import ydmsama.hundred_years_war.main.network.PacketContext;

/**
 * Stand-in for Hundred Years War's MoveAttackCommandPacket: an attack-move order. Unlike the
 * move packet its private hit result is a BlockHitResult (MoveAttackCommandPacketAccessor).
 * MoveAttackCommandPacketMixin injects at the head of the static handlePacket.
 */
public class MoveAttackCommandPacket {
    private final BlockHitResult hitResult;
    private final boolean queueMode;
    private final boolean formationMode;

    public MoveAttackCommandPacket(BlockHitResult hitResult, boolean queueMode, boolean formationMode) {
        this.hitResult = hitResult;
        this.queueMode = queueMode;
        this.formationMode = formationMode;
    }

    public static void handle(MoveAttackCommandPacket packet, PacketContext context) {
        context.enqueueWork(() -> handlePacket(context.getSender(), packet));
    }

    /** Units move as for a move order; they fight whatever they meet on the way by their own goals. */
    public static void handlePacket(ServerPlayer player, MoveAttackCommandPacket packet) {
        MoveCommandPacket.moveSelection(player, packet.hitResult, packet.queueMode, packet.formationMode);
    }
}
