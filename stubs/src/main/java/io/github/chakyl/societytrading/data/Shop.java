// Stand-in for Society Trading's Shop: only the members this mod calls.
package io.github.chakyl.societytrading.data;

import java.util.List;

import io.github.chakyl.societytrading.trading.ShopOffer;
import net.minecraft.network.chat.Component;

/** A shop: its id (the data file's path), its shown name and its offers. */
public record Shop(String shopID, Component name, List<ShopOffer> trades) {
}
