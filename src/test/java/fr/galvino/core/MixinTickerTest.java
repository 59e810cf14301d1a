/*
 * Checks that a licence-gated Thermal dynamo's block entity works only while its village holds the
 * forges licence, pausing without losing energy and resuming when the licence returns.
 */
package fr.galvino.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.galvino.Game;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import thermal.StirlingDynamo;

/** J17's ticker part: BoundTickerMixin holds back a gated machine's block entity. */
class MixinTickerTest {
    // J17: a Thermal dynamo (licence "forges") burns only while its village holds the licence.
    @Test
    void aGatedMachineTicksOnlyWithItsLicence() {
        try (Game game = Game.start()) {
            ServerPlayer steve = game.join("Steve");
            RegistryState.Village village = ShippingBinTest.found(game, steve, new BlockPos(0, 64, 0));
            village.licenses.add("forges");
            BlockPos pos = new BlockPos(3, 64, 0);
            Game.hold(steve, Game.stack("thermal:dynamo_stirling", 1));
            Game.use(steve, pos);
            // The planks used on the placed dynamo are what it burns.
            Game.hold(steve, Game.stack("minecraft:oak_planks", 1));
            Game.use(steve, pos);
            StirlingDynamo.Entity dynamo = (StirlingDynamo.Entity) steve.m_9236_().m_7702_(pos);
            // Each 10 ticks with the licence add 400 energy, 400 then 800; the 10 ticks without it
            // leave 400, so the block entity was held back, not drained.
            game.tick(10);
            assertEquals(400, dynamo.getEnergyStored());
            village.licenses.remove("forges");
            game.tick(10);
            assertEquals(400, dynamo.getEnergyStored());
            village.licenses.add("forges");
            game.tick(10);
            assertEquals(800, dynamo.getEnergyStored());
        }
    }
}
