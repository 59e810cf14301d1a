/*
 * Declares a single accessor that returns a society-trading Shop.
 */
package fr.galvino.core;

import io.github.chakyl.societytrading.data.Shop;

public interface SunlitShopAccess {
    Shop boubous$shop();
}
