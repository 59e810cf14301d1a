/*
 * Connects village residents to Society Trading shops and lets decorative phone blocks open a
 * remote shop selector. Shop IDs of the form little_village_life_<role> map back to a resident
 * role, and a trade is matched to that resident's offers by trade ID, result item and count.
 * Access needs a real player whose village has that resident, and either an open phone session or
 * the resident's entity nearby with the same owner. canBuy adds price, friendship, daily-limit and
 * stock rules, and click buys through ResidentShops when the result slot is taken.
 */
package fr.galvino.core;

import io.github.chakyl.societytrading.data.Shop;
import io.github.chakyl.societytrading.data.ShopRegistry;
import io.github.chakyl.societytrading.screen.SelectorMenu;
import io.github.chakyl.societytrading.screen.ShopMenu;
import io.github.chakyl.societytrading.trading.ShopOffer;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.ForgeRegistries;

/** Society Trading resident shops and decorative-phone wiring. */
@Mod.EventBusSubscriber(modid = "little_village_life")
public final class SunlitCommerce {

    public static final Set<String> PHONES = Set.of("whimsy_deco:phone", "whimsy_deco:black_phone",
            "whimsy_deco:red_phone", "whimsy_deco:blue_phone",
            "tanukidecor:antique_phone");
    private static final String SHOP_PREFIX = "little_village_life_";

    public static String role(String shop) {
        if (shop == null || !shop.startsWith(SHOP_PREFIX)) {
            return null;
        }
        String role = shop.substring(SHOP_PREFIX.length());
        // The suffix counts only if it equals a known resident role id; for example
        // little_village_life_farmer gives farmer only when such a role exists, and otherwise the
        // result is null.
        return Residents.ROLES.stream().anyMatch(r -> r.id().equals(role)) ? role : null;
    }

    public static String role(ShopMenu menu) {
        // The menu is cast to SunlitShopAccess, so a menu that does not implement it throws
        // ClassCastException.
        Shop shop = ((SunlitShopAccess) menu).boubous$shop();
        return shop == null ? null : role(shop.shopID());
    }

    public static ResidentShops.Offer offer(String role, ShopOffer trade) {
        if (role == null || trade == null) {
            return null;
        }
        // An offer matches only when the trade id is little_village_life:<role>:<offer id> and the
        // result item and count also agree, so a trade whose result has drifted from the live
        // offer matches nothing.
        return ResidentShops.offers(role).stream()
                .filter(o -> trade.getTradeId().equals("little_village_life:" + role + ":" + o.id())
                        && o.item().equals(String.valueOf(ForgeRegistries.ITEMS.getKey(
                        trade.getResult().m_41720_())))
                        && o.count() == trade.getResult().m_41613_())
                .findFirst().orElse(null);
    }

    public static ShopOffer refreshPriceLabel(String role, ShopOffer trade) {
        ResidentShops.Offer live = offer(role, trade);
        if (live == null) {
            return trade;
        }
        // The cost stack is copied before it is renamed, so the original trade stays unchanged;
        // the new offer copies every other field and replaces only the cost label and the
        // description.
        ItemStack marker = trade.getCostA().m_41777_();
        marker.m_41714_(VillageText.component(live.price() + VillageText.source("text.little_village_life.server.e6b9b06f0e4d")));
        MutableComponent description = VillageText.component(live.label() + " ×" + live.count()
                + " · " + live.price() + VillageText.source("text.little_village_life.server.2836da5a4efe")
                + live.requiredFriendship() + "/500");
        return new ShopOffer(marker, trade.getCostB().m_41777_(), trade.getResult().m_41777_(), description,
                trade.getStageRequired(), trade.getStageOverride(), trade.getStageRemoved(),
                trade.getSeasonsRequired(), trade.getNumismaticsCost(), trade.getLimit(), trade.getTradeId());
    }

    public static boolean canAccess(ServerPlayer p, String role) {
        if (p instanceof FakePlayer) {
            return false;
        }
        // The village is looked up by the player's owner key, and a missing village, a null role
        // or a role without a resident denies access.
        RegistryState.Village v = BoubousCore.data(p).state.villages.get(BoubousCore.owner(p));
        if (v == null || role == null || !v.residents.containsKey(role)) {
            return false;
        }
        // An open phone session grants access without the proximity check below.
        if (ResidentDialogs.hasPhoneSession(p)) {
            return true;
        }
        try {
            Entity npc = p.m_284548_().m_8791_(UUID.fromString(v.residents.get(role).entityId));
            // Otherwise the resident's entity must be found in the player's level, pass the 36.0
            // distance check, and carry the same owner tag as the player.
            return npc != null && npc.m_20280_(p) <= 36.0
                    && BoubousCore.owner(p).equals(npc.getPersistentData().m_128461_("little_village_life_owner"));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void phone(PlayerInteractEvent.RightClickBlock e) {
        // Only main-hand clicks by server-side players are handled; the off-hand pass and
        // client-side events fall through.
        if (e.getHand() != InteractionHand.MAIN_HAND
                || !(e.getEntity() instanceof ServerPlayer p)) {
            return;
        }
        if (!PHONES.contains(String.valueOf(ForgeRegistries.BLOCKS.getKey(
                e.getLevel().m_8055_(e.getPos()).m_60734_())))) {
            return;
        }
        try {
            RegistryState.check(!(p instanceof FakePlayer), VillageText.source("text.little_village_life.server.2cbf48349a52"));
            BoubousCore.data(p).state.require(BoubousCore.owner(p));
            ResidentDialogs.openPhoneSession(p, e.getPos());
            JournalNetwork.sendSnapshot(p);
            p.m_5893_(new SimpleMenuProvider((id, inv, player) -> new SelectorMenu(id, inv),
                    VillageText.component(VillageText.source("text.little_village_life.server.9b430e4e2d9a"))));
        } catch (IllegalArgumentException error) {
            // Failures raised as IllegalArgumentException reach the player as a message instead of
            // stopping the handler.
            BoubousCore.tell(p, "§e" + error.getMessage());
        }
        // The click is cancelled with SUCCESS even when opening failed, so a handled phone click
        // always ends here.
        e.setCanceled(true);
        e.setCancellationResult(InteractionResult.SUCCESS);
    }

    /** Open SocietyTrading directly, backed by this resident's exact VillageState. */
    public static void openShop(ServerPlayer p, String role) {
        RegistryState.check(canAccess(p, role),
                VillageText.source("text.little_village_life.server.35d0e6f8210d"));
        String id = SHOP_PREFIX + role;
        Shop shop = ShopRegistry.INSTANCE.holder(new ResourceLocation("society_trading", id)).get();
        RegistryState.check(shop != null, VillageText.source("text.little_village_life.server.3ef2a982d29a"));
        UUID target = UUID.fromString(BoubousCore.data(p).state.require(BoubousCore.owner(p))
                .residents.get(role).entityId);
        JournalNetwork.sendSnapshot(p);
        NetworkHooks.openScreen(p, new SimpleMenuProvider((containerId, inventory, player) ->
                new ShopMenu(containerId, inventory, id, target), shop.name()), buf -> {
            // Extra data for the client screen is written as the shop id first and then the target
            // UUID, and the reading side must take them in the same order.
            buf.m_130070_(id);
            buf.m_130077_(target);
        });
    }

    public static boolean canBuy(Player player, String role, ShopOffer trade) {
        if (!(player instanceof ServerPlayer p) || !canAccess(p, role)) {
            return false;
        }
        ResidentShops.Offer offer = offer(role, trade);
        if (offer == null) return false;
        RegistryState.Village v = BoubousCore.data(p).state.require(BoubousCore.owner(p));
        RegistryState.Resident resident = v.residents.get(role);
        // Game time is split into 24,000-tick days with floorDiv; for example, 250,000 gives day
        // 10.
        long day = Math.floorDiv(p.f_8924_.m_129783_().m_46468_(), 24_000L);
        return SeasonalSeedCatalog.available(p, role, offer.id())
                && resident.friendship >= offer.requiredFriendship()
                && v.coins >= offer.price() && day >= v.shopDay
                && (day > v.shopDay || v.purchases.getOrDefault(role + ":" + offer.id(), 0) < 4)
                && v.stockCount() + offer.count() <= 16_384;
    }

    /** Handles result-slot clicks in resident shops; purchases are settled by ResidentShops. */
    public static boolean click(ShopMenu menu, int slot, ClickType type, Player player) {
        String role = role(menu);
        if (role == null) {
            return false;
        }
        // PICKUP_ALL is reported as handled and nothing else happens.
        if (type == ClickType.PICKUP_ALL) {
            return true;
        }
        // Only slot 0 can lead to a purchase; other slots return false.
        if (slot != 0) {
            return false;
        }
        if (player instanceof ServerPlayer p
                && (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE)) {
            try {
                ShopOffer trade = menu.getSelectedTrade();
                RegistryState.check(canBuy(p, role, trade), VillageText.source("text.little_village_life.server.373f588122e5"));
                // canBuy has already required a matching offer, so offer(...) is not null here.
                ResidentShops.buyQuiet(p, role, offer(role, trade).id());
            } catch (IllegalArgumentException error) {
                BoubousCore.tell(p, "§e" + error.getMessage());
            }
            // These follow-up calls and the snapshot run whether or not the purchase succeeded.
            menu.m_38946_();
            p.f_36096_.m_150429_();
            JournalNetwork.sendSnapshot(p);
        }
        // A slot-0 click always reports handled, including other click types and players that are
        // not ServerPlayer.
        return true;
    }
}
