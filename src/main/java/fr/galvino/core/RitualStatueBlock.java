/*
 * A statue block that, on a main-hand use on the server, spends one catalyst item from either hand
 * and applies mob effects to each player around it within RADIUS. The Mode given to the
 * constructor decides every branch. MOON works only at night, in a level whose dimension flag
 * allows it, and applies one long effect. ANCIENT applies two shorter effects and keeps a
 * per-player cooldown of one day in the player's persistent data. Each check from the moon test
 * onward that fails sends the user a chat line and still returns CONSUME. Only a successful use
 * writes the cooldown, plays a sound and reports how many players were blessed.
 */
package fr.galvino.core;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class RitualStatueBlock extends Block {
    public enum Mode { MOON, ANCIENT }
    /**
     * Registry ids of the catalyst items, one per mode; findCatalyst compares them with the
     * registry key of the item held in each hand.
     */
    private static final ResourceLocation MOON_COST = new ResourceLocation("little_village_life", "cristal_lueur");
    private static final ResourceLocation ANCIENT_COST = new ResourceLocation("little_village_life", "charge_etincelle");
    private static final String PERSISTED_PLAYER_TAG = "PlayerPersisted";
    /**
     * Holds the absolute game tick at which this player may next use an ANCIENT statue; it lives
     * inside the child compound named by PERSISTED_PLAYER_TAG.
     */
    private static final String ANCIENT_COOLDOWN_KEY = "little_village_life_ancient_statue_ready_at";
    private static final long DAY_TICKS = 24000L;
    /**
     * Used twice in nearbyPlayers: to grow the search box around the block, and squared (144) as
     * the distance limit.
     */
    private static final double RADIUS = 12.0;

    /**
     * Fixed at construction, so each statue variant needs its own block instance.
     */
    private final Mode mode;

    public RitualStatueBlock(Mode mode) {
        super(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283947_).m_60913_(3.0F, 6.0F).m_60918_(SoundType.f_56742_).m_60955_());
        this.mode = mode;
    }

    public Mode mode() { return mode; }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // A use from the off hand returns PASS, so the work runs at most once, for the main-hand
        // call.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResult.PASS;
        // When f_46443_ is set the method returns SUCCESS without checking, charging or blessing
        // anything.
        if (level.f_46443_) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer))
            return InteractionResult.FAIL;

        // The moon test comes before the cooldown and catalyst checks, so a use outside the night
        // window costs nothing.
        if (mode == Mode.MOON && !moonIsVisible(serverLevel)) {
            tell(serverPlayer, VillageText.source("text.little_village_life.server.93d69b499d99"));
            return InteractionResult.CONSUME;
        }

        // The current tick is read through the player's f_8924_.m_129783_() rather than from
        // serverLevel, and the cooldown stored at 87 is measured against the same source.
        long now = serverPlayer.f_8924_.m_129783_().m_46467_();
        if (mode == Mode.ANCIENT) {
            // The stored ready tick minus now gives the wait in ticks, which is rounded up to
            // whole seconds. For example, 21 ticks left gives (21 + 19) / 20 = 2 seconds, and 1
            // tick left still shows 1.
            long remaining = persisted(serverPlayer).m_128454_(ANCIENT_COOLDOWN_KEY) - now;
            if (remaining > 0L) {
                tell(serverPlayer, VillageText.source("text.little_village_life.server.48e47b6a1793")
                        + ((remaining + 19L) / 20L) + VillageText.source("text.little_village_life.server.426185f6d799"));
                return InteractionResult.CONSUME;
            }
        }

        // Targets are gathered before the catalyst is looked for, so a use with nobody in range
        // keeps the item.
        List<ServerPlayer> targets = nearbyPlayers(serverLevel, pos);
        if (targets.isEmpty()) {
            tell(serverPlayer, VillageText.source("text.little_village_life.server.726ae1b5e65c"));
            return InteractionResult.CONSUME;
        }

        ResourceLocation cost = mode == Mode.MOON ? MOON_COST : ANCIENT_COST;
        ItemStack catalyst = findCatalyst(serverPlayer, cost);
        if (catalyst.m_41619_() && !serverPlayer.m_150110_().f_35937_) {
        tell(serverPlayer, VillageText.source("text.little_village_life.server.30d50a59e779") + (mode == Mode.MOON ? VillageText.source("text.little_village_life.server.4bd0c0e72021") : VillageText.source("text.little_village_life.server.d0acf7ec27d0")) + ".");
            return InteractionResult.CONSUME;
        }
        if (!serverPlayer.m_150110_().f_35937_) catalyst.m_41774_(1);

        // Effects are applied before the cooldown is written and before the success message.
        bless(targets);
        if (mode == Mode.ANCIENT) {
            CompoundTag persisted = persisted(serverPlayer);
            // Sets the next allowed use to one full day ahead: a use at tick 50000 unlocks at
            // 74000.
            persisted.m_128356_(ANCIENT_COOLDOWN_KEY, now + DAY_TICKS);
            // The compound is put back under PERSISTED_PLAYER_TAG, so the new key is kept even if
            // persisted() handed back a tag that was not yet stored there.
            serverPlayer.getPersistentData().m_128365_(PERSISTED_PLAYER_TAG, persisted);
        }
        // Same volume for both modes; MOON plays its sound at pitch 1.25 and ANCIENT at 0.9.
        serverLevel.m_5594_(null, pos, mode == Mode.MOON ? SoundEvents.f_144243_ : SoundEvents.f_11736_, SoundSource.BLOCKS, 0.9F, mode == Mode.MOON ? 1.25F : 0.9F);
        // Adds an "s" after the count unless exactly one player was blessed.
        tell(serverPlayer, (mode == Mode.MOON ? VillageText.source("text.little_village_life.server.9f5e30f8d6f5") : VillageText.source("text.little_village_life.server.075e9634eac0")) + VillageText.source("text.little_village_life.server.ad240b9f662a") + targets.size() + VillageText.source("text.little_village_life.server.c8d30a57bb4b") + (targets.size() == 1 ? "" : "s") + VillageText.source("text.little_village_life.server.fa4aef41ea5d"));
        return InteractionResult.CONSUME;
    }

    private static boolean moonIsVisible(ServerLevel level) {
        // floorMod keeps the time of day in 0..23999 even for a negative clock, and 37000 maps to
        // 13000. The window is 13000 inclusive to 23000 exclusive, and it also needs the dimension
        // flag f_223549_.
        long time = Math.floorMod(level.m_46468_(), DAY_TICKS);
        return level.m_6042_().f_223549_() && time >= 13000L && time < 23000L;
    }

    private static List<ServerPlayer> nearbyPlayers(ServerLevel level, BlockPos pos) {
        Vec3 center = Vec3.m_82512_(pos);
        // The inflated box is a cube around the block. The distance test against the block's
        // centre trims it to a sphere of RADIUS, and players for which m_5833_ is true are left
        // out.
        return level.m_6443_(ServerPlayer.class, new AABB(pos).m_82400_(RADIUS), p -> !p.m_5833_() && p.m_20182_().m_82557_(center) <= RADIUS * RADIUS);
    }

    /**
     * Each target gets the same effects at amplifier 0. MOON gives one effect for 3600 ticks;
     * ANCIENT gives one for 200 ticks and another for 1200.
     */
    private void bless(List<ServerPlayer> targets) {
        for (ServerPlayer target : targets) {
            if (mode == Mode.MOON) {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 3600, 0));
            } else {
                target.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 200, 0));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 1200, 0));
            }
        }
    }

    /**
     * The main hand is checked first, so when both hands hold the catalyst the main-hand stack
     * pays. With neither, the shared constant f_41583_ is returned and the caller sees an empty
     * stack.
     */
    private static ItemStack findCatalyst(ServerPlayer player, ResourceLocation cost) {
        ItemStack main = player.m_21205_();
        if (cost.equals(ForgeRegistries.ITEMS.getKey(main.m_41720_()))) return main;
        ItemStack off = player.m_21206_();
        return cost.equals(ForgeRegistries.ITEMS.getKey(off.m_41720_())) ? off : ItemStack.f_41583_;
    }

    private static CompoundTag persisted(ServerPlayer player) {
        return player.getPersistentData().m_128469_(PERSISTED_PLAYER_TAG);
    }

    private static void tell(ServerPlayer player, String message) { player.m_5661_(VillageText.component(message), false); }
}
