/*
 * Client-side glue for the mod: registers the journal key, swaps or sounds screens as they open,
 * wires network callbacks into static state, plays its own music on a timer, and sends commands.
 * Static fields hold the latest server snapshot, a pending house role and recent chat feedback;
 * setup installs JournalNetwork sinks that replace the snapshot and refresh the open screen, and
 * logout resets this state. The tick handler reads key presses every tick but runs music logic
 * only every 20th tick. The music on/off choice is kept in a small JSON file in the config
 * directory, read at setup and rewritten by toggleMusic.
 */
package fr.galvino.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import fr.galvino.core.JournalNetwork;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Random;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import org.lwjgl.glfw.GLFW;

@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class BoubousClient {

    /**
     * Defaults to the N key.
     */
    public static final KeyMapping JOURNAL = new KeyMapping("key.little_village_life.journal",
            GLFW.GLFW_KEY_N, "key.categories.little_village_life");
    /**
     * Replaced as a whole by the client sink and on logout; text and registered read from it.
     */
    public static JsonObject snapshot = new JsonObject();
    private static final Path SETTINGS = FMLPaths.CONFIGDIR.get().resolve("little_village_life-client.json");
    public static boolean musicEnabled = true;
    /**
     * While non-null, the next qualifying block right-click is turned into a housing command; that
     * click, the journal key and logout all clear it.
     */
    public static String houseRole;
    public static String feedback = "";
    public static long feedbackTime;
    private static final Random RANDOM = new Random();
    /**
     * The music instance started by tick, or null when none is playing.
     */
    private static SoundInstance playing;
    /**
     * Wall-clock milliseconds before which no new track starts; 0 lets one start on the next music
     * check.
     */
    private static long nextMusic;
    private static String lastTrack = "";
    private static int ticks;

    @Mod.EventBusSubscriber(modid = "little_village_life", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class Lifecycle {

        @SubscribeEvent
        public static void keys(RegisterKeyMappingsEvent event) {
            event.register(JOURNAL);
        }

        @SubscribeEvent
        public static void setup(FMLClientSetupEvent event) {
            event.enqueueWork(() -> {
                try {
                    // A missing file keeps the default; any read or parse error, or a missing key,
                    // is swallowed and leaves the current value.
                    if (Files.exists(SETTINGS)) {
                        musicEnabled = JsonParser.parseString(Files.readString(SETTINGS)).getAsJsonObject()
                                .get("originalMusic").getAsBoolean();
                    }
                } catch (Exception ignored) {
                }
                JournalNetwork.clientSink = value -> {
                    // A malformed payload throws here before any screen is refreshed.
                    snapshot = JsonParser.parseString(value).getAsJsonObject();
                    if (Minecraft.m_91087_().f_91080_ instanceof VillageScreen screen) screen.received();
                    if (Minecraft.m_91087_().f_91080_ instanceof ResidentScreen screen) screen.received();
                    if (Minecraft.m_91087_().f_91080_ instanceof TelephoneContactsScreen screen) screen.received();
                };
                JournalNetwork.clientNpcSink = role -> Minecraft.m_91087_().m_91152_(new ResidentScreen(role));
                JournalNetwork.clientJournalSink = () -> Minecraft.m_91087_().m_91152_(new VillageScreen());
                // The page goes only to an open ServiceScreen or LicenseInfoScreen; otherwise it
                // is dropped.
                JournalNetwork.clientServiceSink = value -> {
                    JsonObject page = JsonParser.parseString(value).getAsJsonObject();
                    if (Minecraft.m_91087_().f_91080_ instanceof ServiceScreen screen) {
                        screen.received(page);
                    } else if (Minecraft.m_91087_().f_91080_ instanceof LicenseInfoScreen screen) {
                        screen.received(page);
                    }
                };
            });
        }
    }

    @SubscribeEvent
    public static void opening(ScreenEvent.Opening event) {
        // Exact class comparison, so only a plain TitleScreen is replaced and subclasses pass
        // through.
        if (event.getNewScreen() != null && event.getNewScreen().getClass() == TitleScreen.class)
            event.setNewScreen(new BoubousTitleScreen());
        else if (event.getNewScreen() != null
                && event.getNewScreen().getClass().getName().equals("tfar.shippingbin.client.ShippingBinScreen")) {
            if (Minecraft.m_91087_().f_91074_ != null) JournalNetwork.request();
        } else if (event.getNewScreen() instanceof VillageScreen
                || event.getNewScreen() instanceof ServiceScreen
                || event.getNewScreen() instanceof BuildingPreviewScreen
                || event.getNewScreen() instanceof LicenseInfoScreen
                || event.getNewScreen() instanceof ItemPreviewScreen
                || event.getNewScreen() instanceof RouteDetailScreen
                || event.getNewScreen() instanceof ResidentsScreen
                || event.getNewScreen() instanceof ResidentScreen
                || event.getNewScreen() instanceof TelephoneContactsScreen
                || event.getNewScreen() instanceof CooperationScreen)
            Minecraft.m_91087_().m_91106_()
                    .m_120367_(SimpleSoundInstance.m_119752_(
                            SoundEvent.m_262824_(new ResourceLocation("little_village_life", "ui.open")), 1.0F));
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        snapshot = new JsonObject();
        houseRole = null;
        feedback = "";
        feedbackTime = 0;
        // stop runs before nextMusic and lastTrack are reset, so the old track ends and the next
        // world starts a fresh one.
        stop();
        nextMusic = 0;
        lastTrack = "";
    }

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so each tick does this work once.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        // Queued presses are drained in a loop; each one with a player drops any pending house
        // pick, opens VillageScreen and requests fresh data.
        while (JOURNAL.m_90859_()) if (client.f_91074_ != null) {
            houseRole = null;
            client.m_91152_(new VillageScreen());
            JournalNetwork.request();
        }
        // Music checks run every 20th tick.
        if (++ticks % 20 != 0) return;
        if (!musicEnabled) {
            stop();
            return;
        }
        client.m_91397_().m_120186_();
        if (client.f_91066_.m_92147_(SoundSource.MUSIC) <= 0.0F) {
            stop();
            return;
        }
        long now = System.currentTimeMillis();
        // A track still playing blocks a new one; once it ends, the nextMusic time still has to
        // pass.
        if (playing != null && client.m_91106_().m_120403_(playing)) return;
        if (now < nextMusic) return;
        String track = chooseTrack(client);
        // In a world, the same track is not picked twice in a row, and a fixed substitute is used
        // instead (exploration when caravane, the substitute, repeats).
        if (track.equals(lastTrack) && client.f_91073_ != null) track = track.equals("caravane") ? "exploration" : "caravane";
        playing = SimpleSoundInstance.m_119745_(SoundEvent.m_262824_(new ResourceLocation("little_village_life", "music." + track)));
        client.m_91106_().m_120367_(playing);
        lastTrack = track;
        // The next start is 120 to about 165 seconds after this start, since nextInt(45_000) gives
        // 0 to 44999.
        nextMusic = now + 120_000 + RANDOM.nextInt(45_000);
    }

    /**
     * No world gives accueil, then rain, dimension f_46430_, and any dimension other than f_46428_
     * are checked in that order; otherwise the day time mod 24000 picks a list, so time 30000
     * becomes 6000 and draws from the second list.
     */
    private static String chooseTrack(Minecraft client) {
        if (client.f_91073_ == null) return "accueil";
        if (client.f_91073_.m_46471_()) return "pluie";
        if (client.f_91073_.m_46472_() == Level.f_46430_) return "expedition";
        if (client.f_91073_.m_46472_() != Level.f_46428_) return "magie";
        long t = Math.floorMod(client.f_91073_.m_46468_(), 24_000L);
        String[] choices = t < 5000 ? new String[]{"matin", "ferme", "rucher"}
                : t < 12_000 ? new String[]{"atelier", "exploration", "caravane", "ferme"}
                : t < 18_000 ? new String[]{"marche", "fete", "rucher"} : new String[]{"magie", "pluie", "caravane"};
        return choices[RANDOM.nextInt(choices.length)];
    }

    public static void toggleMusic() {
        musicEnabled = !musicEnabled;
        stop();
        // Resetting nextMusic lets the next music check start a track at once after enabling.
        nextMusic = 0;
        try {
            Files.createDirectories(SETTINGS.getParent());
            // Write failures are ignored, so the new choice may last only for this session.
            Files.writeString(SETTINGS, "{\"originalMusic\":" + musicEnabled + "}\n");
        } catch (Exception ignored) {
        }
    }

    private static void stop() {
        if (playing != null) {
            Minecraft.m_91087_().m_91106_().m_120399_(playing);
            playing = null;
        }
    }

    public static void command(String command) {
        Minecraft client = Minecraft.m_91087_();
        // Needs both a player and a connection; the open screen is closed before the command is
        // sent.
        if (client.f_91074_ == null || client.m_91403_() == null) return;
        client.m_91152_(null);
        client.m_91403_().m_246623_(command);
    }

    public static void commandKeepingScreen(String command) {
        Minecraft client = Minecraft.m_91087_();
        // Keeps the current screen and needs only a connection, not a player.
        if (client.m_91403_() != null) client.m_91403_().m_246623_(command);
    }

    @SubscribeEvent
    public static void feedback(ClientChatReceivedEvent event) {
        // Chat is captured only while one of these three screens is open, so they can show the
        // latest server reply.
        if (Minecraft.m_91087_().f_91080_ instanceof ServiceScreen
                || Minecraft.m_91087_().f_91080_ instanceof ResidentScreen
                || Minecraft.m_91087_().f_91080_ instanceof CooperationScreen) {
            feedback = event.getMessage().getString();
            feedbackTime = System.currentTimeMillis();
        }
    }

    @SubscribeEvent
    public static void house(PlayerInteractEvent.RightClickBlock event) {
        // Acts only on a client-side level, only with a pending role, and only on a block in tag
        // f_13038_.
        if (houseRole == null || !event.getLevel().f_46443_
                || !event.getLevel().m_8055_(event.getPos()).m_204336_(BlockTags.f_13038_)) return;
        String role = houseRole;
        houseRole = null;
        // Canceling with SUCCESS stops the normal block interaction; the role is sent as the
        // command's last word.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        command("boubous habitant loger " + role);
    }

    public static String text(String key, String fallback) { return BoubousText.json(snapshot, key, fallback); }
    /**
     * False when the key is absent.
     */
    public static boolean registered() { return snapshot.has("registered") && snapshot.get("registered").getAsBoolean(); }
    public static Component label(String value) { return Component.m_237113_(value); }
}
