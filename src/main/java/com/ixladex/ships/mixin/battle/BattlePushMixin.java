package com.ixladex.ships.mixin.battle;

import com.ixladex.ships.battle.BattleSettings;
import com.ixladex.ships.battle.BattleStats;
import com.ixladex.ships.battle.PushGrid;

import java.util.ArrayList;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ydmsama.hundred_years_war.main.entity.entities.BaseCombatEntity;

@Mixin(LivingEntity.class)
public abstract class BattlePushMixin {

    @Shadow
    protected abstract void doPush(Entity other);

    // Shared scratch list reused for every push on the server thread, so no list is
    // allocated per call. A flag guards against a reentrant call reusing it; that call
    // gets a fresh list instead.
    @Unique
    private static final ArrayList<Entity> ixladex$scratch = new ArrayList<>();

    @Unique
    private static boolean ixladex$scratchBusy;

    /**
     * Takes over vanilla pushEntities for eligible combat units. Neighbours come from the PushGrid
     * instead of a world query, and cramming damage and doPush are redone here; cancelling skips
     * the vanilla body.
     */
    @Inject(method = "pushEntities()V", at = @At("HEAD"), cancellable = true)
    private void ixladex$gridPush(CallbackInfo ci) {
        final boolean fast = BattleSettings.fastPush;
        final boolean timing = BattleSettings.timing;
        // With both knobs off, vanilla runs untouched and nothing is timed.
        if (!fast && !timing) return;
        LivingEntity self = (LivingEntity) (Object) this;
        if (!(self instanceof BaseCombatEntity)) return;
        if (!(self.level() instanceof ServerLevel level)) return;
        // Anything fiddly about this frame falls back to vanilla — only the ordinary case
        // is rewritten. Wide entities stay vanilla.
        boolean eligible = !self.isPassenger() && !self.isVehicle()
                && !(self.getBbWidth() > 2.0F);
        if (!fast || !eligible) {
            // Stamp read by the RETURN injection below. It is set only on paths where vanilla will
            // run.
            if (timing) BattleStats.vanillaPushStart = System.nanoTime();
            return;
        }
        long start = timing ? System.nanoTime() : 0L;
        Predicate<Entity> predicate = EntitySelector.pushableBy(self);
        // A reentrant call sees the flag set and works on its own list, so it never clears the
        // outer call's list.
        boolean reused = ixladex$scratchBusy;
        ArrayList<Entity> pushable = reused ? new ArrayList<>() : ixladex$scratch;
        if (!reused) ixladex$scratchBusy = true;
        try {
            PushGrid.get(level).collect(self, self.getBoundingBox(), predicate, pushable);
            if (!pushable.isEmpty()) {
                int cramming = level.getGameRules().getInt(GameRules.RULE_MAX_ENTITY_CRAMMING);
                // Mirrors vanilla cramming. It needs a positive rule, at least cramming neighbours
                // and a 1-in-4 roll, then counts only non-passengers. With cramming 24, damage
                // needs 24 non-passenger neighbours.
                if (cramming > 0 && pushable.size() > cramming - 1 && self.getRandom().nextInt(4) == 0) {
                    int mobs = 0;
                    for (int i = 0, n = pushable.size(); i < n; i++) {
                        if (!pushable.get(i).isPassenger()) mobs++;
                    }
                    if (mobs > cramming - 1) self.hurt(self.damageSources().cramming(), 6.0F);
                }
                boolean claims = BattleSettings.softAllyPush;
                UUID myOwner = claims ? ((BaseCombatEntity) self).getOwnerUUID() : null;
                // Pushes go out in list order. Of two ordinary units with the same owner,
                // only the one with the lower id does the push.
                for (int i = 0, n = pushable.size(); i < n; i++) {
                    Entity other = pushable.get(i);
                    // Both units must be shaped like an eligible unit and have the same non-null
                    // owner. The higher-id unit skips the push, so each allied pair is pushed
                    // once, from the lower id.
                    if (claims && other instanceof BaseCombatEntity bce
                            && self.getId() > bce.getId()
                            && !bce.isPassenger() && !bce.isVehicle()
                            && bce.getBbWidth() <= 2.0F
                            && myOwner != null && myOwner.equals(bce.getOwnerUUID())) {
                        if (timing) BattleStats.alliedPairsSkipped++;
                        continue;
                    }
                    doPush(other);
                }
                if (timing) BattleStats.pushPairs += pushable.size();
            }
        } finally {
            // Runs even if a push throws, so the shared list is always empty for the next caller.
            // Only the call that took the flag releases it.
            pushable.clear();
            if (!reused) ixladex$scratchBusy = false;
        }
        if (timing) {
            BattleStats.pushNanos += System.nanoTime() - start;
            BattleStats.pushCalls++;
        }
        ci.cancel();
    }

    // Timing only, and only when the injection above did not take over the call — so the
    // vanilla push time and the grid push time are never counted twice.
    @Inject(method = "pushEntities()V", at = @At("RETURN"))
    private void ixladex$timeVanillaPush(CallbackInfo ci) {
        long start = BattleStats.vanillaPushStart;
        // Zero means timing was off or the HEAD injection cancelled, so nothing is counted twice.
        if (start == 0L) return;
        BattleStats.vanillaPushStart = 0L;
        BattleStats.pushNanos += System.nanoTime() - start;
        BattleStats.pushCalls++;
    }
}
