// Stand-in for Society Trading's ShopOffers: the offer list a shop menu shows.
package io.github.chakyl.societytrading.trading;

import java.util.ArrayList;
import java.util.Collection;

public class ShopOffers extends ArrayList<ShopOffer> {
    public ShopOffers(Collection<ShopOffer> offers) {
        super(offers);
    }
}
