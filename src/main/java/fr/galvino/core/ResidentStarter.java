/*
 * Hands out starting items in two stages. A player whose owner key has no village receives one
 * counter item in inventory, at most once, tracked by a persistent player flag. A player with a
 * village gets a kit of fixed items, plus the counter when no building is registered as
 * "comptoir". The kit is recorded as stock through grantStarter rather than placed in the
 * inventory, then saved and synced to the client.
 */
package fr.galvino.core;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

public final class ResidentStarter {
    public static void claim(ServerPlayer player) {
        // Fake players and players for whom m_5833_ is true are refused before any state is read.
        RegistryState.check(!(player instanceof FakePlayer) && !player.m_5833_(),
                VillageText.source("text.little_village_life.server.9d2b29d8e1a7"));
        VillageData data = BoubousCore.data(player);
        if (!data.state.villages.containsKey(BoubousCore.owner(player))) {
            // Sans village, seul le comptoir est remis, une seule fois par joueur.
            RegistryState.check(!player.getPersistentData().m_128471_("little_village_life_starter_counter_v3"),
                    VillageText.source("text.little_village_life.server.f409d8344e9e"));
            ItemStack counter = new ItemStack(
                    BoubousCore.COMPTOIR.get());
            RegistryState.check(player.m_150109_().m_36054_(counter),
                    VillageText.source("text.little_village_life.server.ee9faa7311c5"));
            // The flag is set only after the counter was added, so a full inventory leaves the
            // claim open for a later retry.
            player.getPersistentData().m_128379_("little_village_life_starter_counter_v3", true);
            BoubousCore.tell(player, VillageText.source("text.little_village_life.server.902da2fd1161"));
            return;
        }
        List<RegistryState.Stock> kit = new ArrayList<>();
        // The list is mutable because the counter may be appended below.
        List<String> contents = new ArrayList<>(List.of(
                "whimsy_deco:phone","minecolonies:supplycampdeployer","structurize:sceptergold"));
        // Le comptoir n'entre dans le kit que s'il n'est pas déjà bâti dans le village.
        if (!data.state.require(BoubousCore.owner(player)).buildings.containsValue("comptoir")) {
            contents.add("little_village_life:comptoir");
        }
        for (String item : contents) {
            Item entry = ForgeRegistries.ITEMS.getValue(new ResourceLocation(item));
            // An unregistered id becomes an empty stack, which fails the check and aborts the
            // whole claim before grantStarter, so no partial kit is recorded.
            ItemStack stack = entry == null ? ItemStack.f_41583_ : new ItemStack(entry);
            RegistryState.check(!stack.m_41619_(), VillageText.source("text.little_village_life.server.0bef9b36c8f5") + item + VillageText.source("text.little_village_life.server.7d93eb8498a7"));
            String nbt = stack.m_41739_(new CompoundTag()).toString();
            // Each kit entry has a count of 1, and its stock id is derived from the owner, item id
            // and serialised NBT.
            kit.add(new RegistryState.Stock(data.state.stockIdFor(BoubousCore.owner(player), item, nbt), item, nbt, stack.m_41786_().getString(), 1));
        }
        data.state.grantStarter(BoubousCore.owner(player), kit);
        // State is saved before the life sync, the journal snapshot and the chat confirmation go
        // out.
        data.flush(player.f_8924_);
        Residents.syncLife(player); JournalNetwork.sendSnapshot(player); BoubousCore.tell(player, VillageText.source("text.little_village_life.server.f399844852df"));
        BoubousCore.button(player, VillageText.source("text.little_village_life.server.295b5aaf9e35"), "/boubous depot");
    }
}
