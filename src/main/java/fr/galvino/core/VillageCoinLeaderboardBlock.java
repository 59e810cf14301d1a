/*
 * Builds a ranking of village treasuries and sends it to the player as chat lines from m_6227_. It
 * runs only for the main hand and only when level.f_46443_ is not set. It reads every village from
 * the player's BoubousCore data state, sorts them, prints the top ten and adds the player's own
 * village if it ranks lower. The list is rebuilt from the current state on each call, so nothing
 * is kept between calls.
 */
package fr.galvino.core;

import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;

/** Affiche le classement des trésoreries de tous les villages. */
public final class VillageCoinLeaderboardBlock extends Block {

    VillageCoinLeaderboardBlock() {
        super(BlockBehaviour.Properties.m_284310_()
                .m_284180_(MapColor.f_283825_)
                .m_60913_(2.5F, 6.0F)
                .m_60918_(SoundType.f_56736_));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand,
                                     BlockHitResult hit) {
        // Off-hand calls return PASS, so only the main-hand call can print the ranking.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // When level.f_46443_ is set, SUCCESS is returned before any data is read.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }
        // BoubousCore.data and tell are called with a ServerPlayer, so any other Player gets FAIL.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }

        // Sorts by coins from highest to lowest, then by name, then by owner to break ties. For
        // example, "Aube" with 50, "Bree" with 80 and "Ciel" with 50 come out as Bree, Aube, Ciel.
        List<RegistryState.Village> villages = BoubousCore.data(serverPlayer).state.villages.values()
                .stream()
                .sorted(Comparator
                        .comparingLong((RegistryState.Village village) -> village.coins)
                        .reversed()
                        .thenComparing(village -> village.name)
                        .thenComparing(village -> village.owner))
                .toList();

        BoubousCore.tell(serverPlayer, "§6━━ Trésoreries des villages ━━");
        if (villages.isEmpty()) {
            BoubousCore.tell(serverPlayer, "Aucun village n'a encore été fondé.");
            return InteractionResult.CONSUME;
        }

        // ownRank stays -1 when no village matches the player's owner. If several match, the last
        // index in sorted order wins.
        int ownRank = -1;
        for (int i = 0; i < villages.size(); i++) {
            RegistryState.Village village = villages.get(i);
            if (village.owner.equals(BoubousCore.owner(serverPlayer))) {
                ownRank = i;
            }
            // Only the first ten villages are printed, numbered from 1, but the loop still scans
            // every village to find ownRank.
            if (i < 10) {
                BoubousCore.tell(serverPlayer, "§e" + (i + 1) + ". §f"
                        + village.name + " §7— §6" + village.coins + " écus");
            }
        }
        // A village already shown in the top ten is not repeated. One at index 14 is printed after
        // the list as rank 15.
        if (ownRank >= 10) {
            RegistryState.Village own = villages.get(ownRank);
            BoubousCore.tell(serverPlayer, "§e" + (ownRank + 1) + ". §f"
                    + own.name + " §7— §6" + own.coins + " écus");
        }
        BoubousCore.tell(serverPlayer,
                "§7Classement du trésor disponible, mis à jour à chaque consultation.");
        return InteractionResult.CONSUME;
    }
}
