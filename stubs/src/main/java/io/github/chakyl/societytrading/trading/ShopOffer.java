// Stand-in for Society Trading's ShopOffer: only the members this mod calls.
package io.github.chakyl.societytrading.trading;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/** One offer: pay costA (and costB unless empty), get result. */
public class ShopOffer {
    private final ItemStack costA;
    private final ItemStack costB;
    private final ItemStack result;
    private final String stageRequired;
    private final String stageOverride;
    private final String stageRemoved;
    private final List<String> seasonsRequired;
    private final int numismaticsCost;
    private final int limit;
    private final String tradeId;

    /**
     * The description argument is not stored in this stub and no getter returns it, unlike Society
     * Trading's offers, which keep it.
     */
    public ShopOffer(ItemStack costA, ItemStack costB, ItemStack result, Component description, String stageRequired,
            String stageOverride, String stageRemoved, List<String> seasonsRequired, int numismaticsCost, int limit,
            String tradeId) {
        this.costA = costA;
        this.costB = costB;
        this.result = result;
        this.stageRequired = stageRequired;
        this.stageOverride = stageOverride;
        this.stageRemoved = stageRemoved;
        this.seasonsRequired = seasonsRequired;
        this.numismaticsCost = numismaticsCost;
        this.limit = limit;
        this.tradeId = tradeId;
    }

    public ItemStack getCostA() {
        return costA;
    }

    public ItemStack getCostB() {
        return costB;
    }

    public ItemStack getResult() {
        return result;
    }

    public String getStageRequired() {
        return stageRequired;
    }

    public String getStageOverride() {
        return stageOverride;
    }

    public String getStageRemoved() {
        return stageRemoved;
    }

    public List<String> getSeasonsRequired() {
        return seasonsRequired;
    }

    public int getNumismaticsCost() {
        return numismaticsCost;
    }

    public int getLimit() {
        return limit;
    }

    public String getTradeId() {
        return tradeId;
    }
}
