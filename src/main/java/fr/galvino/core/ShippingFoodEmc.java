/*
 * When ProjectE is loaded, registers a custom EMC value of zero for each item that is a bundled
 * default price, edible, a placeable meal or a seed. ProjectE's API classes, method and
 * constructor are looked up by reflection, and each value is sent through InterModComms during the
 * enqueue phase. Any reflective, linkage or runtime failure, including a refused send, is logged
 * and rethrown, which stops startup.
 */
package fr.galvino.core;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.InterModEnqueueEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Optional ProjectE registration hook. Absent ProjectE is an ordinary server. */
public final class ShippingFoodEmc {
    private static final String PROJECTE = "projecte";
    private static final String REGISTER_CUSTOM_EMC = "register_custom_emc";

    private ShippingFoodEmc() {
    }

    public static void enqueue(InterModEnqueueEvent event) {
        if (!ModList.get().isLoaded(PROJECTE)) {
            return;
        }
        try {
            Class<?> nss = Class.forName("moze_intel.projecte.api.nss.NormalizedSimpleStack");
            Class<?> nssItem = Class.forName("moze_intel.projecte.api.nss.NSSItem");
            Class<?> registration = Class.forName("moze_intel.projecte.api.imc.CustomEMCRegistration");
            Method createItem = nssItem.getMethod("createItem", ResourceLocation.class);
            Constructor<?> constructor = registration.getConstructor(nss, long.class);
            // Only the bundled defaults are consulted here, not a catalog rebuilt at datapack
            // sync.
            Map<String, Long> food = ShippingBinPrices.defaults();
            int registered = 0;
            for (Item item : ForgeRegistries.ITEMS.getValues()) {
                ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
                if (id == null || !(food.containsKey(id.toString()) || ShippingFoodCatalog.edible(item)
                        || ShippingFoodCatalog.placeableMeal(item) || SeedSaleCatalog.isSeed(item, false))) {
                    continue;
                }
                Object normalized = createItem.invoke(null, id);
                Object value = constructor.newInstance(normalized, 0L);
                // sendTo returns false when the message could not be queued, and that is treated
                // as fatal like any other failure.
                if (!InterModComms.sendTo("little_village_life", PROJECTE, REGISTER_CUSTOM_EMC,
                        () -> value)) {
                    throw new IllegalStateException("ProjectE rejected shipping food EMC registration: " + id);
                }
                registered++;
            }
            BoubousCore.LOG.info("Registered zero EMC for {} shipping foods and produce with ProjectE", registered);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError error) {
            BoubousCore.LOG.error("Cannot protect shipping food from ProjectE conversion; refusing unsafe market startup", error);
            throw new IllegalStateException("Unable to register shipping food EMC exclusions", error);
        }
    }
}
