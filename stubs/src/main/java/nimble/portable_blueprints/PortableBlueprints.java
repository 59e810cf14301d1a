// Stand-in for Portable Blueprints' main class: the worn blueprint item, the build packet, the
// worn blueprints the config folder injects into each world at start, and the placing queue's tick.
package nimble.portable_blueprints;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import nimble.portable_blueprints.altro.PlacingBlockManager;
import nimble.portable_blueprints.item.WornBlueprintItem;
import nimble.portable_blueprints.network.CtoS_CreateStructureByBlueprint;

@Mod(PortableBlueprints.MOD_ID)
public class PortableBlueprints {
    public static final String MOD_ID = "portable_blueprints";
    private static final String VERSION = "1";
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation(MOD_ID, "main"), () -> VERSION, VERSION::equals, VERSION::equals);
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);
    public static final RegistryObject<Item> WORN_BLUEPRINT = ITEMS.register("worn_blueprint",
            () -> new WornBlueprintItem(new Item.Properties().m_41487_(1)));

    public PortableBlueprints() {
        ITEMS.register(FMLJavaModLoadingContext.get().getModEventBus());
        CHANNEL.messageBuilder(CtoS_CreateStructureByBlueprint.class, 0, NetworkDirection.PLAY_TO_SERVER)
                .encoder(CtoS_CreateStructureByBlueprint::encode).decoder(CtoS_CreateStructureByBlueprint::new)
                .consumerNetworkThread(CtoS_CreateStructureByBlueprint::handle).add();
        MinecraftForge.EVENT_BUS.addListener(PortableBlueprints::injectWornBlueprints);
        MinecraftForge.EVENT_BUS.addListener(PortableBlueprints::serverTick);
    }

    private static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) PlacingBlockManager.tick();
    }

    /** config/portable_blueprints/world_injection_worn_blueprints/*.bp go to <world>/portable_blueprints/worn blueprints. */
    private static void injectWornBlueprints(ServerStartedEvent event) {
        Path from = FMLPaths.CONFIGDIR.get().resolve("portable_blueprints/world_injection_worn_blueprints");
        if (!Files.isDirectory(from)) return;
        Path to = event.getServer().m_129843_(LevelResource.f_78182_).resolve("portable_blueprints/worn blueprints");
        try (Stream<Path> files = Files.list(from)) {
            Files.createDirectories(to);
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".bp"))::iterator) {
                Files.copy(file, to.resolve(file.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
