package com.ixladex.ships.seatrade;

import static com.ixladex.ships.seatrade.Harbour.A;
import static com.ixladex.ships.seatrade.Harbour.B;
import static com.ixladex.ships.seatrade.Harbour.flat;
import static com.ixladex.ships.seatrade.Harbour.phase;
import static org.junit.jupiter.api.Assertions.*;

import com.ixladex.ships.IxladexShipsConfig;
import com.ixladex.ships.mixin.seatrade.WagonCoachAccessor;
import com.ixladex.ships.naval.ShipControl;
import com.talhanation.smallships.world.entity.ship.ContainerShip;
import com.talhanation.smallships.world.entity.ship.Ship;
import com.warborn.caravansconvoys.block.CaravanDockBlockEntity;
import com.warborn.caravansconvoys.entity.WagonCoachEntity;
import com.warborn.caravansconvoys.wagon.WagonRig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: trade runs called off over a restart when the config asks for it. */
class RestartRecallTest {
    static final BlockPos C = new BlockPos(-43, 63, 40);
    static final String CALLED_OFF = "The trade run from the dock at %s was called off.";

    @TempDir
    Path dir;

    @Test
    void runsUnderWayAreCalledOffAtTheStopOrWhenTheirCoachNextLoads() throws Exception {
        Harbour h = new Harbour(dir);
        try {
            IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.set(true);
            IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.save();
            WagonCoachEntity skipper = h.launch();
            ContainerShip cog = (ContainerShip) skipper.getVehicle();
            Ship escort = h.warship(-34, 10, h.owner.getUUID());
            skipper.dispatch(B, List.of(new ItemStack(Items.STICK, 5)), List.of(new ItemStack(Items.OAK_PLANKS, 3)));
            // A land wagon with its horses and a guard, out from dock C.
            WagonRig.registerWagonItem(Items.OAK_BOAT);
            WagonCoachEntity driver = h.operate(new CaravanDockBlockEntity(C), new ItemStack(Items.OAK_BOAT));
            Entity wagon = new Boat(h.level, -43.5, 63, 42.5), left = new Boat(h.level, -44, 63, 45), right = new Boat(h.level, -43, 63, 45);
            List.of(wagon, left, right).forEach(h.level::addFreshEntity);
            Harbour.Unit guard = h.unit(Harbour.UNIT, h.owner.getUUID(), -43, 42);
            driver.setWagon(wagon.getUUID());
            driver.setHorses(left.getUUID(), right.getUUID());
            driver.addGuard(guard.getUUID(), ItemStack.EMPTY);
            driver.dispatchFreight(new BlockPos(-43, 63, 140), List.of());
            assertTrue(h.tickUntil(600, () -> cog.getX() > -15 && escort.getX() > -31 && flat(wagon, C) > 20), "all under way");

            h.host.stop();
            assertTrue(phase(skipper) == 0 && flat(cog, A) < 6 && cog.getItem(0).is(Items.STICK) && cog.getItem(0).getCount() == 5);
            assertTrue(escort.position().distanceTo(new Vec3(-34, 63, 10)) < 0.01 && !ShipControl.isControlled(escort.getUUID()));
            assertTrue(phase(driver) == 0 && flat(wagon, C) < 3 && left.position().equals(wagon.position()) && right.position().equals(wagon.position()));
            assertTrue(flat(guard, C) < 0.01 && ((WagonCoachAccessor) driver).ixladex$guardIds().isEmpty());
            assertTrue(h.told().containsAll(List.of(String.format(CALLED_OFF, "-43, 63, 0"), String.format(CALLED_OFF, "-43, 63, 40"))));

            // Out again; her coach's chunk is unloaded when the server stops.
            h = new Harbour(dir);
            WagonCoachEntity away = (WagonCoachEntity) h.level.getEntity(skipper.getUUID());
            Entity hull = away.getVehicle();
            h.host.tick(1);
            away.dispatch(B, List.of(), List.of());
            assertTrue(h.tickUntil(300, () -> hull.getX() > -25));
            CompoundTag unloaded = away.saveWithoutId(new CompoundTag());
            unloaded.putString("id", "caravansconvoys:wagon_coach");
            away.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            h.host.stop();
            h = new Harbour(dir);
            Entity restored = h.level.getEntity(cog.getUUID());
            h.host.tick(1);
            assertTrue(flat(restored, A) > 10, "left out at sea until her coach loads");
            h.level.addFreshEntity(EntityType.loadEntity(unloaded, h.level));
            h.host.tick(1);
            assertTrue(flat(restored, A) < 6);
            assertEquals(List.of(String.format(CALLED_OFF, "-43, 63, 0")), h.told());
        } finally {
            IxladexShipsConfig.CANCEL_TRADES_ON_RESTART.set(false);
            h.host.stop();
        }
    }

    @Test
    void offByDefaultAndIdleDerelictOrWagonlessRunsAreLeftAsTheyAre() throws Exception {
        Harbour h = new Harbour(dir);
        assertTrue(Files.readString(dir.resolve("config/ixladex_ships-common.toml")).contains("cancelTradesOnRestart = false"));
        WagonCoachEntity coach = h.launch();
        assertFalse(RestartRecall.callOff(h.level, coach, "idle"));
        coach.dispatch(B, List.of(), List.of());
        h.host.tick(5);
        h.host.stop();
        h = new Harbour(dir);
        WagonCoachEntity restored = (WagonCoachEntity) h.level.getEntity(coach.getUUID());
        h.host.tick(1);
        assertEquals(1, phase(restored), "left under way");
        CompoundTag tag = restored.saveWithoutId(new CompoundTag());
        tag.putBoolean("Derelict", true);
        restored.load(tag);
        assertFalse(RestartRecall.callOff(h.level, restored, "derelict"));
        tag.putBoolean("Derelict", false);
        restored.load(tag);
        restored.getVehicle().discard();
        assertTrue(RestartRecall.callOff(h.level, restored, "wagon gone"));
        assertEquals(2, phase(restored), "called off, but no arrival without her");
        assertTrue(h.told().isEmpty());
        h.host.stop();
    }
}
