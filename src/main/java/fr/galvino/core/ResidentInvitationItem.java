/*
 * Converts an invitation for one resident role into a foyer item when used on the server, provided
 * the role passes Residents.role and the player's village has no resident for it yet. The foyer
 * stack records the role and the player's owner key and replaces the invitation in the same hand.
 * Any failure leaves the invitation untouched and reports to the player, either as the red reason
 * of an IllegalArgumentException or as a logged generic error.
 */
package fr.galvino.core;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Invitation qui se transforme en foyer lié à un rôle d'habitant. */
public final class ResidentInvitationItem extends Item {
    /**
     * Role id fixed at construction; it is checked only when the item is used.
     */
    private final String role;

    public ResidentInvitationItem(String role) {
        super(new Properties().m_41487_(1));
        this.role = role;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        // Only a ServerPlayer reaches the conversion; any other player falls through to the
        // failing result at the end.
        if (player instanceof ServerPlayer serverPlayer) {
            try {
                // The result is unused here; any exception it throws aborts the use through the
                // catch blocks below.
                Residents.role(role);
                RegistryState.Village village = BoubousCore.data(serverPlayer).state.require(BoubousCore.owner(serverPlayer));
                // Refuses an invitation whose role already has a resident in this village.
                RegistryState.check(!village.residents.containsKey(role),
                        VillageText.source("text.little_village_life.server.a8cc0e6c7ddb"));
                ItemStack foyer = new ItemStack(BoubousCore.FOYER_ITEM.get());
                CompoundTag data = foyer.m_41784_();
                // The foyer stack carries the role and the owner key under these two tags.
                data.m_128359_("little_village_life_role", role);
                data.m_128359_("little_village_life_owner", BoubousCore.owner(serverPlayer));
                // Writing the foyer into the same hand consumes the invitation, which is why the
                // success result returns foyer rather than stack.
                serverPlayer.m_21008_(hand, foyer);
                serverPlayer.m_150109_().m_6596_();
                BoubousCore.tell(serverPlayer,
                        VillageText.source("text.little_village_life.server.cdee63f4911b")
                                + Residents.role(role).name()
                                + VillageText.source("text.little_village_life.server.ce3bbc760b59"));
                return InteractionResultHolder.m_19090_(foyer);
            } catch (IllegalArgumentException error) {
                // Only IllegalArgumentException messages are shown as is; other failures get the
                // generic text below and a log entry.
                BoubousCore.tell(serverPlayer, "§c" + error.getMessage());
                return InteractionResultHolder.m_19100_(stack);
            } catch (RuntimeException error) {
                BoubousCore.LOG.error("Invitation Boubous interrompue pour {}", role, error);
                BoubousCore.tell(serverPlayer, VillageText.source("text.little_village_life.server.225c1d9166c4"));
                return InteractionResultHolder.m_19100_(stack);
            }
        }
        return InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Two fixed tooltip lines come before whatever the base item adds.
        tooltip.add(VillageText.component(VillageText.source("text.little_village_life.server.9ebdb4a11d83")));
        tooltip.add(VillageText.component(VillageText.source("text.little_village_life.server.abdd77d821ac")));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
