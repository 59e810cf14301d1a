/*
 * An item that stands for one catalog Packet and, when used on the server, turns itself into
 * packet.count() of the seed item named by packet.seed(). The seed stack goes through the
 * inventory insert, and whatever remains in it afterwards is handed to m_36176_. The packet is
 * spent unless the player's ability flag f_35937_ is set. Its tooltip shows the seed count and the
 * season line from SeasonalSeedCatalog.availabilityText.
 */
package fr.galvino.core;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public final class SeedPacketItem extends Item {
    private final SeasonalSeedCatalog.Packet packet;

    public SeedPacketItem(SeasonalSeedCatalog.Packet packet) {
        // The m_41487_(16) setting caps how many packets share one stack.
        super(new Properties().m_41487_(16));
        this.packet = packet;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        // When m_5776_ is true the stack is returned unchanged and nothing is created.
        if (level.m_5776_()) return InteractionResultHolder.m_19090_(held);
        Item seed = ForgeRegistries.ITEMS.getValue(new ResourceLocation(packet.seed()));
        // The registry lookup is checked against both null and Items.f_41852_. A seed id that
        // resolves to neither leaves the packet in hand with a message.
        if (seed == null || seed == Items.f_41852_) {
            player.m_5661_(VillageText.component(VillageText.source("text.little_village_life.server.39e87a76fba7")), true);
            return InteractionResultHolder.m_19100_(held);
        }
        ItemStack contents = new ItemStack(seed, packet.count());
        player.m_150109_().m_36054_(contents);
        // Only what is still in contents after the insert is passed to m_36176_, so nothing is
        // handed out twice.
        if (!contents.m_41619_()) player.m_36176_(contents, false);
        // One packet is taken per use.
        if (!player.m_150110_().f_35937_) held.m_41774_(1);
        return InteractionResultHolder.m_19090_(held);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The count line is grey and the seasons line is dark green.
        tooltip.add(VillageText.component(packet.count() + VillageText.source("text.little_village_life.server.16d8b006e732")).m_130940_(ChatFormatting.GRAY));
        tooltip.add(VillageText.component(SeasonalSeedCatalog.availabilityText(packet.id()))
                .m_130940_(ChatFormatting.DARK_GREEN));
    }
}
