/*
 * Starts a server and checks that a boat type in the mod's namespace is its own Boat.Type rather
 * than vanilla oak, and that it finds its planks in the block registry. A wood with no planks
 * block registered reports air, and the oak type finds a tfc planks block even though that block
 * is registered after the type already exists.
 */
package com.ixladex.ships;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

import standin.ServerHost;

/** Job 12: the TFC wood boat types, with their planks looked up in the block registry. */
class TfcBoatTypesTest {

    @Test
    void woodTypeIsAddedAndFindsItsPlanksOrAir(@TempDir Path game) {
        ServerHost host = ServerHost.start(game);
        Boat.Type oak = Boat.Type.byName("ixladex_ships:oak");
        assertNotSame(Boat.Type.OAK, oak);
        assertEquals("ixladex_ships:oak", oak.getName());
        assertEquals(Blocks.AIR, Boat.Type.byName("ixladex_ships:kapok").getPlanks());
        // Registering only now means the next assertion passes only if the planks are looked up
        // after this point, not fixed when the type was built.
        Block planks = Registry.register(BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("tfc", "wood/planks/oak"), new Block(true));
        assertEquals(planks, oak.getPlanks());
        host.stop();
    }
}
