/*
 * Sells one festival souvenir per day to the using player's village when the block is used with
 * the main hand on the server. The item rotates among three rewards by day number. The purchase is
 * recorded as stock in the village's depot at a fixed price, and the registry is flushed to disk
 * at once. The player is then messaged and sent a journal snapshot.
 */
package fr.galvino.core;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

/** Bloc de prix : vend chaque jour un souvenir de festival au village du joueur. */
public final class VillagePrizeBlock extends Block {
    public static final long PRICE = 180L;
    private static final String OFFER = "prix:commande_du_jour";
    /**
     * `REWARDS` and `LABELS` are parallel arrays, so one index picks both the item id and its
     * display name.
     */
    private static final String[] REWARDS = {"fanion_festival", "lanterne_festival", "statuette_festival"};
    private static final String[] LABELS = {"Fanion du festival", "Lanterne du festival", "Statuette du festival"};

    VillagePrizeBlock() {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283825_)
                .m_60913_(2.5F, 6.0F).m_60918_(SoundType.f_56736_));
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        // Off-hand uses pass so one click is handled only once.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // The client reports success; the purchase itself runs only on the server.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (player instanceof ServerPlayer serverPlayer) {
            // Failures reported as `IllegalArgumentException` are shown to the player in red and
            // still consume the click; other exceptions propagate.
            try { commission(serverPlayer); }
            catch (IllegalArgumentException ex) { BoubousCore.tell(serverPlayer, "§c" + ex.getMessage()); }
            return InteractionResult.CONSUME;
        }
        return InteractionResult.FAIL;
    }

    private static void commission(ServerPlayer player) {
        VillageData saved = BoubousCore.data(player);
        String villageOwner = BoubousCore.owner(player);
        RegistryState registry = saved.state;
        RegistryState.Village village = registry.require(villageOwner);
        long day = DailyMarket.day(player);
        // Before the reopening day the shop refuses. On that day it refuses only if the offer is
        // already recorded, and after that day recorded purchases no longer block. With `shopDay`
        // 12 and one purchase, day 12 is refused and day 13 is allowed.
        RegistryState.check(day >= village.shopDay, "La boutique attend son jour de réouverture.");
        RegistryState.check(day != village.shopDay || village.purchases.getOrDefault(OFFER, 0) == 0,
                "Votre village a déjà commandé le souvenir du jour.");
        // `floorMod` keeps the index in 0..2 even for a negative day: day 7 gives 1, the festival
        // lantern, and day -1 gives 2.
        int choice = Math.floorMod(day, REWARDS.length);
        String id = "little_village_life:" + REWARDS[choice];
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        RegistryState.check(item != null, "Le souvenir du jour est indisponible.");
        ItemStack stack = new ItemStack(item);
        // The stack's serialized NBT, together with the item id, determines which stock entry the
        // souvenir is filed under.
        String nbt = stack.m_41739_(new CompoundTag()).toString();
        RegistryState.Stock cargo = new RegistryState.Stock(
                registry.stockIdFor(villageOwner, id, nbt), id, nbt, LABELS[choice], 1);
        registry.shopPurchase(villageOwner, OFFER, cargo, PRICE, day);
        // Writes at once rather than waiting for a periodic save, so the purchase is on disk
        // before the player is told.
        saved.flush(player.f_8924_);
        BoubousCore.tell(player, "§a" + LABELS[choice] + " attend dans votre dépôt. Coût : " + PRICE + " écus.");
        JournalNetwork.sendSnapshot(player);
    }
}
