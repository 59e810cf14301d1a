/*
 * Drives the client from a file of one-line JSON commands, so a test script can step through
 * screens, worlds and interactions, but only when the JVM property boubous.qa is true. On every
 * twentieth END client tick, tick reads qa-actions.jsonl in the directory taken from mc.f_91069_
 * and runs the next unread line. It then appends one JSON observation or error to
 * qa-observations.jsonl. Screenshot and photo commands only set the shared capture name and delay,
 * and render counts these down on later render ticks before saving the image. flatDimensions
 * supplies the generator that prepareFlatWorld installs, and confirmFlatWorld must create that
 * world on a later line.
 */
package fr.galvino.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;

import fr.galvino.core.JournalNetwork;

import java.io.BufferedReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.WorldCreationUiState;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.flat.FlatLayerInfo;
import net.minecraft.world.level.levelgen.flat.FlatLevelGeneratorSettings;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "little_village_life", value = Dist.CLIENT)
public final class BoubousQaClient {
    /**
     * Boolean.getBoolean is true only when the system property equals "true", ignoring case; it is
     * read once at class load, and both handlers return at their first check otherwise.
     */
    private static final boolean ENABLED = Boolean.getBoolean("boubous.qa");
    private static final String PHOTO_WORLD = "boubous-qa-photo-flat";
    /**
     * Count of lines already taken, and so the index of the next one; it only grows, so each line
     * runs at most once even when it fails, and appending lines queues more work.
     */
    private static int consumed;
    private static int ticks;
    /**
     * Pending screenshot name, or null; tick sets it and render clears it, and a second request
     * made before capture replaces both this and the delay.
     */
    private static String capture;
    private static int captureDelay;

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent e) {
        // The || checks short-circuit before ++ticks, so only END-phase ticks of an enabled client
        // are counted, and lines run on counts 20, 40, 60 and so on.
        if (!ENABLED || e.phase != TickEvent.Phase.END || ++ticks % 20 != 0) return;
        Minecraft mc = Minecraft.m_91087_();
        Path dir = mc.f_91069_.toPath();
        Path commands = dir.resolve("qa-actions.jsonl");
        Path report = dir.resolve("qa-observations.jsonl");
        try {
            if (!Files.exists(commands)) return;
            // The whole file is reread each time, so lines appended by a running script are picked
            // up; a missing file or no new line writes no report.
            List<String> lines = Files.readAllLines(commands);
            if (consumed >= lines.size()) return;
            // consumed advances before parsing, so a malformed line is not retried; blank lines
            // are used up without any report line.
            String raw = lines.get(consumed++).trim();
            if (raw.isEmpty()) return;
            JsonObject cmd = JsonParser.parseString(raw).getAsJsonObject();
            String action = cmd.get("action").getAsString();
            switch (action) {
                case "observe" -> {}
                case "screenshot" -> {
                    // Characters other than letters, digits, underscore, dot and hyphen become
                    // underscores: "home screen!" becomes "home_screen_", which render saves as
                    // "home_screen_.png".
                    capture = cmd.get("name").getAsString().replaceAll("[^a-zA-Z0-9_.-]", "_");
                    captureDelay = 4;
                }
                case "photo" -> {
                    String name = cmd.get("name").getAsString();
                    // photo, photoMode, prepareFlatWorld, confirmFlatWorld and buildingPreview all
                    // throw unless the marker file .boubous-v5-photo-client exists in dir.
                    if (!Files.isRegularFile(dir.resolve(".boubous-v5-photo-client")))
                        throw new IllegalStateException("Photo action is limited to the isolated V5 client");
                    // Only lowercase letters, digits and underscores may come before "_photo.png":
                    // "market_photo.png" passes and "Market.png" fails; f_92062_ must be true,
                    // which hideHud or photoMode can set.
                    if (!name.matches("[a-z0-9_]+_photo\\.png") || mc.f_91074_ == null
                            || mc.f_91080_ != null || !mc.f_91066_.f_92062_) throw new IllegalStateException("Photo needs an in-world view, hidden HUD and a *_photo.png name");
                    if (mc.m_91385_().f_83915_ != 840
                            || mc.m_91385_().f_83916_ != 520)
                        throw new IllegalStateException("Photo framebuffer must be 840x520");
                    // An existing file in the screenshots folder stops the request before capture
                    // is set, so photos are never written over.
                    if (Files.exists(dir.resolve("screenshots").resolve(name)))
                        throw new IllegalStateException("Refusing to overwrite an existing photo: " + name);
                    // render takes this after 12 counted render ticks, against 4 for a screenshot.
                    capture = name; captureDelay = 12;
                }
                case "hideHud" -> mc.f_91066_.f_92062_ = cmd.get("hidden").getAsBoolean();
                case "photoMode" -> {
                    if (!Files.isRegularFile(dir.resolve(".boubous-v5-photo-client")) || mc.f_91074_ == null)
                        throw new IllegalStateException("Photo mode requires the isolated V5 client and a loaded world");
                    // Sets f_92126_ false and f_92062_ true, the flag photo checks, then passes
                    // null to m_91152_, as the close action does.
                    mc.f_91066_.f_92126_ = false; mc.f_91066_.f_92062_ = true; mc.m_91152_(null);
                }
                case "prepareFlatWorld" -> {
                    if (!Files.isRegularFile(dir.resolve(".boubous-v5-photo-client")))
                        throw new IllegalStateException("Flat-world creation is limited to the isolated V5 client");
                    // Runs only when f_91073_ is null and no save folder named PHOTO_WORLD exists,
                    // so the world is created once; PHOTO_WORLD also matches the loadWorld pattern
                    // for later runs.
                    if (mc.f_91073_ != null || Files.exists(dir.resolve("saves").resolve(PHOTO_WORLD)))
                        throw new IllegalStateException("Photo world already open or exists; use loadWorld instead");
                    CreateWorldScreen.m_232896_(mc, mc.f_91080_);
                    if (!(mc.f_91080_ instanceof CreateWorldScreen screen)) throw new IllegalStateException("World creation screen did not open");
                    WorldCreationUiState state = screen.m_267748_();
                    state.m_267649_(PHOTO_WORLD);
                    state.m_267616_(WorldCreationUiState.SelectedGameMode.CREATIVE);
                    state.m_267601_(true);
                    state.m_267770_(false);
                    state.m_267666_(false);
                    // The flat preset comes from the registry access held by the state and becomes
                    // the world type; m_267717_ then receives flatDimensions to replace the
                    // generator.
                    Holder.Reference<WorldPreset> flat = state.m_267573_().m_246480_().m_175515_(Registries.f_256729_)
                        .m_246971_(WorldPresets.f_226438_);
                    state.m_267576_(new WorldCreationUiState.WorldTypeEntry(flat));
                    state.m_267717_(BoubousQaClient::flatDimensions);
                    // Later guards and loadWorld depend on the save landing in
                    // saves/boubous-qa-photo-flat, so any other folder name aborts here.
                    if (!PHOTO_WORLD.equals(state.m_275837_())) throw new IllegalStateException("Unexpected photo world folder: " + state.m_275837_());
                }
                case "confirmFlatWorld" -> {
                    // Needs a prepareFlatWorld from an earlier line: the creation screen still
                    // open, the photo folder name set, and no save yet.
                    if (!Files.isRegularFile(dir.resolve(".boubous-v5-photo-client"))
                            || !(mc.f_91080_ instanceof CreateWorldScreen screen)
                            || !PHOTO_WORLD.equals(screen.m_267748_().m_275837_())
                            || Files.exists(dir.resolve("saves").resolve(PHOTO_WORLD)))
                        throw new IllegalStateException("Photo world creation is not prepared safely");
                    boolean pressed = false;
                    // Matches the button by translated text, so it works in any loaded language;
                    // it must also pass the f_93623_ and f_93624_ flags, and no match throws.
                    String label = Component.m_237115_("selectWorld.create").getString();
                    for (GuiEventListener child : screen.m_6702_())
                        if (child instanceof Button b && b.f_93623_ && b.f_93624_ && b.m_6035_().getString().equals(label)) {
                            b.m_5691_(); pressed = true; break;
                        }
                    if (!pressed) throw new IllegalStateException("Create World button not available");
                }
                case "guide" -> mc.m_91152_(new WelcomeScreen(mc.f_91080_));
                case "loadWorld" -> {
                    String world = cmd.get("name").getAsString();
                    // "boubous-qa-photo-flat" passes, while "boubous-qa_1" fails on the
                    // underscore.
                    if (!world.matches("boubous-qa[-a-z0-9]*"))
                        throw new IllegalArgumentException("QA world names only");
                    mc.m_231466_().m_233133_(mc.f_91080_, world);
                }
                // Reflection leaves no compile-time link to the quests class; if it is absent,
                // ClassNotFoundException is caught below and written as an error line.
                case "quests" -> Class.forName("dev.ftb.mods.ftbquests.client.FTBQuestsClient")
                        .getMethod("openGui").invoke(null);
                case "buildingPreview" -> {
                    if (!Files.isRegularFile(dir.resolve(".boubous-v5-photo-client")))
                        throw new IllegalStateException("Building preview QA is limited to the isolated V5 client");
                    String id = cmd.get("id").getAsString();
                    // Limits IDs to 1 to 48 lowercase letters, digits or underscores before the
                    // catalog is read from config/little_village_life/buildings.json under dir on
                    // every call.
                    if (!id.matches("[a-z0-9_]{1,48}"))
                        throw new IllegalArgumentException("Invalid building ID");
                    JsonObject catalog;
                    try (BufferedReader reader = Files.newBufferedReader(dir.resolve("config/little_village_life/buildings.json"))) {
                        catalog = JsonParser.parseReader(reader).getAsJsonObject();
                    }
                    JsonObject plan = null;
                    // The first entry with a matching id is reshaped: name becomes title, cost
                    // becomes price, size's three values become sizeX, sizeY and sizeZ, and
                    // available is false with empty actions. A missing field throws and is
                    // reported.
                    for (JsonElement element : catalog.getAsJsonArray("buildings")) {
                        JsonObject building = element.getAsJsonObject();
                        if (id.equals(building.get("id").getAsString())) {
                            plan = new JsonObject();
                            plan.addProperty("id", id);
                            plan.addProperty("title", building.get("name").getAsString());
                            plan.addProperty("price", building.get("cost").getAsInt());
                            plan.addProperty("sizeX", building.getAsJsonArray("size").get(0).getAsInt());
                            plan.addProperty("sizeY", building.getAsJsonArray("size").get(1).getAsInt());
                            plan.addProperty("sizeZ", building.getAsJsonArray("size").get(2).getAsInt());
                            plan.addProperty("details", building.get("description").getAsString());
                            plan.addProperty("requiresLicense", building.get("requiresLicense").getAsString());
                            plan.addProperty("available", false);
                            plan.add("actions", new JsonArray());
                            break;
                        }
                    }
                    if (plan == null) throw new IllegalArgumentException("Unknown building ID " + id);
                    // Writes false to the flag hideHud controls, undoing the hidden state photo
                    // requires.
                    mc.f_91066_.f_92062_ = false;
                    mc.m_91152_(new BuildingPreviewScreen(plan, "buildings", 0));
                }
                case "journal" -> {
                    mc.m_91152_(new VillageScreen());
                    JournalNetwork.request();
                }
                // 78 is the GLFW key code for N
                case "journalKey" -> KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(78));
                case "close" -> mc.m_91152_(null);
                case "connect" -> {
                    String address = System.getProperty("boubous.qa.server.address", "127.0.0.1:25579");
                    ConnectScreen.m_278792_(mc.f_91080_, mc, ServerAddress.m_171864_(address),
                            new ServerData("Les Boubous QA", address, false), false);
                }
                case "chat" -> { if (mc.m_91403_() != null) mc.m_91403_().m_246623_(cmd.get("command").getAsString()); }
                // Presses only the first button whose text equals label and passes both flags;
                // unlike confirmFlatWorld, no match is not an error and still yields a normal
                // observation.
                case "button" -> { if (mc.f_91080_ != null) for (GuiEventListener child : mc.f_91080_.m_6702_())
                    if (child instanceof Button b && b.f_93623_ && b.f_93624_ && b.m_6035_().getString().equals(cmd.get("label").getAsString())) { b.m_5691_(); break; } }
                // Only the first EditBox on the screen receives the value.
                case "input" -> { if (mc.f_91080_ != null) for (GuiEventListener child : mc.f_91080_.m_6702_())
                    if (child instanceof EditBox box) { box.m_94144_(cmd.get("value").getAsString()); break; } }
                case "look" -> { if (mc.f_91074_ != null) { mc.f_91074_.m_146922_(cmd.get("yaw").getAsFloat());
                        mc.f_91074_.m_146926_(cmd.get("pitch").getAsFloat()); } }
                // Clamped to 0..8: 12 becomes 8 and -3 becomes 0.
                case "hotbar" -> { if (mc.f_91074_ != null) mc.f_91074_.m_150109_().f_35977_ = Math.max(0, Math.min(8, cmd.get("slot").getAsInt())); }
                case "interactBlock" -> { if (mc.f_91074_ != null && mc.f_91072_ != null) {
                        BlockPos pos = new BlockPos(cmd.get("x").getAsInt(), cmd.get("y").getAsInt(), cmd.get("z").getAsInt());
                        // A result above 49 from m_20238_ for the vector built from pos refuses
                        // the target with an error line.
                        if (mc.f_91074_.m_20238_(Vec3.m_82512_(pos)) > 49)
                            throw new IllegalArgumentException("Target too far for ordinary QA interaction");
                        // Direction.valueOf needs the constant name, so "UP" works and "up" throws
                        // IllegalArgumentException.
                        Direction face = Direction.valueOf(cmd.get("face").getAsString());
                        // The hit point moves half of each face step from the base vector: face
                        // UP, with steps 0, 1, 0, adds 0.5 to y only.
                        BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5), face, pos, false);
                        mc.f_91072_.m_233732_(mc.f_91074_, InteractionHand.MAIN_HAND, hit);
                } }
                case "disconnect" -> { if (mc.f_91073_ != null) mc.f_91073_.m_7462_(); mc.m_91399_(); mc.m_91152_(new TitleScreen()); }
                case "quit" -> mc.m_91395_();
                // Unknown actions throw, so the catch writes an error line for them rather than an
                // observation.
                default -> throw new IllegalArgumentException("Unknown QA action " + action);
            }
            JsonObject result = new JsonObject();
            // consumed has already advanced, so index is 1-based: the file's first line reports
            // index 1.
            result.addProperty("index", consumed);
            result.addProperty("action", action);
            result.addProperty("screen", mc.f_91080_ == null ? "none" : mc.f_91080_.getClass().getName());
            result.addProperty("player", mc.f_91074_ != null);
            // BoubousClient.snapshot is added as it stands; buttons lists every Button label on
            // the screen, whatever its flags.
            result.add("village", BoubousClient.snapshot);
            JsonArray widgets = new JsonArray();
            if (mc.f_91080_ != null) for (GuiEventListener child : mc.f_91080_.m_6702_())
                    if (child instanceof Button button) widgets.add(button.m_6035_().getString());
            result.add("buttons", widgets);
            if (mc.f_91074_ != null) {
                JsonObject player = new JsonObject();
                player.addProperty("x", mc.f_91074_.m_20185_()); player.addProperty("y", mc.f_91074_.m_20186_());
                player.addProperty("z", mc.f_91074_.m_20189_()); player.addProperty("yaw", mc.f_91074_.m_146908_());
                player.addProperty("pitch", mc.f_91074_.m_146909_()); player.addProperty("mainHand", mc.f_91074_.m_21205_().toString());
                result.add("playerState", player);
            }
            // CREATE with APPEND makes the first write create the report and later ones add to it,
            // one JSON line per processed command.
            Files.writeString(report, result + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (Exception ex) {
            // The error line carries the exception class, its message and the same index a success
            // would have; if this write also fails, the exception is dropped and does not leave
            // the handler.
            try {
                JsonObject failure = new JsonObject();
                failure.addProperty("error", ex.getClass().getName());
                failure.addProperty("message", ex.getMessage());
                failure.addProperty("index", consumed);
                Files.writeString(report, failure + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (Exception ignored) {}
        }
    }

    @SubscribeEvent
    public static void render(TickEvent.RenderTickEvent e) {
        if (!ENABLED || capture == null || e.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // While m_91265_ returns non-null, the countdown pauses rather than advancing.
        if (mc.m_91265_() != null) return;
        // Pre-decrement makes a delay of 4 capture on the fourth counted render tick: 3, 2 and 1
        // return, 0 continues.
        if (--captureDelay > 0) return;
        String name = capture;
        // Cleared before saving, so each request yields one image.
        capture = null;
        // Photo names already end in .png and are used unchanged; sanitized screenshot names gain
        // the suffix. The callback discards its message.
        Screenshot.m_92295_(mc.f_91069_, name.endsWith(".png") ? name : name + ".png",
                mc.m_91385_(), message -> {});
    }

    // Flat photo world: bedrock, 66 layers of dirt, then grass
    private static WorldDimensions flatDimensions(RegistryAccess.Frozen access, WorldDimensions dimensions) {
        FlatLevelGeneratorSettings settings = FlatLevelGeneratorSettings.m_254980_(access.m_255025_(Registries.f_256952_),
                access.m_255025_(Registries.f_256998_), access.m_255025_(Registries.f_256988_));
        // Removes whatever layers the settings start with, so only the three added below remain,
        // 68 blocks tall in total.
        settings.m_70401_().clear();
        settings.m_70401_().add(new FlatLayerInfo(1, Blocks.f_50752_));
        settings.m_70401_().add(new FlatLayerInfo(66, Blocks.f_50493_));
        settings.m_70401_().add(new FlatLayerInfo(1, Blocks.f_50440_));
        settings.m_70403_();
        return dimensions.m_246747_(access, new FlatLevelSource(settings));
    }
}
