/*
 * Adapts the society trading shop menu for shops that SunlitCommerce maps to a role, and exposes
 * the menu's shop through SunlitShopAccess. Before offers or the selected trade are read, price
 * labels are rebuilt through SunlitCommerce.refreshPriceLabel. For role shops, purchase
 * eligibility comes from SunlitCommerce.canBuy, and the native trade and shift-click bodies are
 * skipped. Shops without a role keep the menu's own behaviour in every hook.
 */
package fr.galvino.core.mixin;

import fr.galvino.core.ShippingBinPrices;
import fr.galvino.core.SunlitCommerce;
import fr.galvino.core.SunlitShopAccess;

import io.github.chakyl.societytrading.data.Shop;
import io.github.chakyl.societytrading.screen.ShopMenu;
import io.github.chakyl.societytrading.trading.ShopOffer;
import io.github.chakyl.societytrading.trading.ShopOffers;

import java.util.Map;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ShopMenu.class, remap = false)
public abstract class SunlitShopMixin implements SunlitShopAccess {
    @Shadow private Shop shop;
    @Shadow private ShopOffers trades;
    @Shadow private ShopOffer selectedTrade;
    @Shadow @Final private Player player;
    /**
     * Holds the catalog, trade list and role from the last completed refresh. All are null until
     * then, so the first refresh with a role always walks the list.
     */
    @Unique private java.util.Map<String, Long> boubous$lastPriceCatalog;
    @Unique private ShopOffers boubous$lastPriceTrades;
    @Unique private String boubous$lastPriceRole;

    @Override public Shop boubous$shop() { return shop; }

    /** Refreshes the trade price labels whenever the price catalog, the trade list or the role changes. */
    @Unique private void boubous$refreshPriceLabels() {
        String role = shop == null ? null : SunlitCommerce.role(shop.shopID());
        if (role == null || trades == null) return;
        java.util.Map<String, Long> catalog = ShippingBinPrices.catalog();
        // The catalog and trade list are compared by reference, not content. For example, two
        // getOffers calls that see the same catalog map and the same ShopOffers instance rebuild
        // only on the first call. Entries changed inside either object, without a new instance, do
        // not trigger a rebuild.
        if (catalog == boubous$lastPriceCatalog && trades == boubous$lastPriceTrades && role.equals(boubous$lastPriceRole)) return;
        for (int i = 0; i < trades.size(); i++) {
            // An offer is written back only when refreshPriceLabel returns a different instance;
            // getting the same object back means the label is unchanged.
            ShopOffer old = trades.get(i), refreshed = SunlitCommerce.refreshPriceLabel(role, old);
            if (refreshed != old) {
                trades.set(i, refreshed);
                // The selection is matched by identity, so it moves to the replacement instead of
                // pointing at an offer that is no longer in the list.
                if (selectedTrade == old) selectedTrade = refreshed;
            }
        }
        boubous$lastPriceCatalog = catalog;
        boubous$lastPriceTrades = trades;
        boubous$lastPriceRole = role;
    }

    @Inject(method = "getOffers", at = @At("HEAD"), remap = false)
    private void boubous$liveOfferPrices(CallbackInfoReturnable<ShopOffers> callback) { boubous$refreshPriceLabels(); }

    @Inject(method = "getSelectedTrade", at = @At("HEAD"), remap = false)
    private void boubous$liveSelectedPrice(CallbackInfoReturnable<ShopOffer> callback) { boubous$refreshPriceLabels(); }

    @Inject(method = "canTradeFor", at = @At("HEAD"), cancellable = true, remap = false)
    private void boubous$check(ShopOffer offer, CallbackInfoReturnable<Boolean> callback) {
        String role = shop == null ? null : SunlitCommerce.role(shop.shopID());
        // For role shops the returned value replaces the native check completely, and the original
        // method body never runs.
        if (role != null) callback.setReturnValue(SunlitCommerce.canBuy(player, role, offer));
    }

    @Inject(method = "trade", at = @At("HEAD"), cancellable = true, remap = false)
    private void boubous$noNativeDebit(ShopOffer offer, Inventory inventory, CallbackInfo callback) {
        // Cancelling at HEAD skips the whole original trade body for role shops; other shops trade
        // natively.
        if (shop != null && SunlitCommerce.role(shop.shopID()) != null) callback.cancel();
    }

    /** Disables native shift-click transfers in Sunlit shops. */
    @Inject(method = {"quickMoveStack", "m_7648_"}, at = @At("HEAD"), cancellable = true, remap = false,
            require = 1)
    private void boubous$noPreviewTransfer(Player player, int index, CallbackInfoReturnable<ItemStack> callback) {
        if (shop != null && SunlitCommerce.role(shop.shopID()) != null) {
            // Returning ItemStack.f_41583_ before the original body runs stops shift-click moves
            // for role shops. require = 1 makes the mixin fail to apply unless one of the two
            // listed method names is found.
            callback.setReturnValue(ItemStack.f_41583_);
        }
    }
}
