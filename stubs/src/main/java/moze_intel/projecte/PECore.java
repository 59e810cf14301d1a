// Stand-in for ProjectE's main class: takes the custom EMC values other mods send over
// InterModComms (method register_custom_emc) when the loader processes IMC, and maps the EMC
// values when the server starts: those values, then the server's config/ProjectE/custom_emc.json
// ({"entries": [{"item": id, "emc": value}]}) over them. No recipe gives a value here.
package moze_intel.projecte;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.mojang.logging.LogUtils;

import moze_intel.projecte.api.imc.CustomEMCRegistration;
import moze_intel.projecte.api.nss.NSSItem;
import moze_intel.projecte.api.nss.NormalizedSimpleStack;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import net.minecraftforge.fml.InterModComms;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.InterModProcessEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(PECore.MODID)
public class PECore {
    public static final String MODID = "projecte";
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final Map<NormalizedSimpleStack, Long> CUSTOM_EMC = new LinkedHashMap<>();

    private static final Map<ResourceLocation, Long> MAPPED = new ConcurrentHashMap<>();

    public PECore() {
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::imc);
        MinecraftForge.EVENT_BUS.addListener(PECore::map);
    }

    private static void map(ServerStartedEvent event) {
        MAPPED.clear();
        CUSTOM_EMC.forEach((stack, value) -> {
            if (stack instanceof NSSItem item) MAPPED.put(item.id(), value);
        });
        Path file = FMLPaths.CONFIGDIR.get().resolve("ProjectE/custom_emc.json");
        if (!Files.isRegularFile(file)) return;
        try {
            for (JsonElement element : JsonParser.parseString(Files.readString(file)).getAsJsonObject().getAsJsonArray("entries")) {
                JsonObject entry = element.getAsJsonObject();
                MAPPED.put(new ResourceLocation(entry.get("item").getAsString()), entry.get("emc").getAsLong());
            }
        } catch (IOException | RuntimeException e) {
            LOGGER.error("Cannot read {}", file, e);
        }
    }

    /** The mapped EMC value of an item, 0 when it has none. */
    public static long emc(Item item) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
        return id == null ? 0L : MAPPED.getOrDefault(id, 0L);
    }

    private void imc(InterModProcessEvent event) {
        InterModComms.getMessages(MODID).forEach(message -> {
            if (message.method().equals("register_custom_emc")
                    && message.getMessageSupplier().get() instanceof CustomEMCRegistration registration) {
                CUSTOM_EMC.put(registration.getStack(), registration.getValue());
            } else {
                LOGGER.warn("Ignored IMC {} from {}", message.method(), message.senderModId());
            }
        });
    }

    /** The custom EMC values received so far, by stack. */
    public static Map<NormalizedSimpleStack, Long> customEmc() {
        return Collections.unmodifiableMap(CUSTOM_EMC);
    }
}
