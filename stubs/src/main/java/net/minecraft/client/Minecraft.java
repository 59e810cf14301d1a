// Stand-in for Minecraft 1.20.1's Minecraft (the client): only the members this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.File;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClasspathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.network.LocalNetwork;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The one client of the process, beside the integrated server. It plays as a player of that server
 * (join), ticks (screens, key mappings, following the server's player: its level, its open menu,
 * its leaving) and renders the entities near its player (through their renderers), then its screen
 * into a GuiGraphics that draws nothing. Its packets reach the
 * server in process (ClientPacketListener, SimpleChannel through LocalNetwork), and the server's
 * packets and system messages for its player reach it. Input comes from keyPress, click and
 * scroll. The window is 1920 by 1080 unless resized; the screen is the window at GUI scale 2.
 */
public class Minecraft {
    private static Minecraft instance;
    /** How far the hand reaches an entity, and how far entities are drawn. */
    private static final double REACH = 3.0, RENDER_DISTANCE = 64.0;

    /** gameDirectory */
    public final File f_91069_;
    /** options */
    public final Options f_91066_ = new Options();
    /** font */
    public final Font f_91062_ = new Font();
    /** screen */
    public Screen f_91080_;
    /** player */
    public LocalPlayer f_91074_;
    /** level */
    public ClientLevel f_91073_;
    /** gameMode */
    public MultiPlayerGameMode f_91072_;
    private ClientPacketListener connection;
    private AbstractContainerMenu shownMenu;
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager();
    private final ResourceManager resourceManager = new ClasspathResourceManager("assets");
    private final RenderTarget mainRenderTarget = new RenderTarget(1920, 1080);
    private int guiWidth = 960;
    private int guiHeight = 540;
    private int mouseX;
    private int mouseY;
    private List<String> frame = List.of();
    private volatile boolean running = true;

    private Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        Supplier<ServerPlayer> others = LocalNetwork.localPlayer;
        LocalNetwork.localPlayer = () -> connection != null ? connection.serverPlayer() : others.get();
        LocalNetwork.clientAccepts = end -> connection == null || connection.m_104910_() == end;
        LocalNetwork.clientChat = (end, message) -> {
            if (connection != null && connection.m_104910_() == end) connection.handleSystemChat(message);
        };
    }

    /** getInstance: made on first use, in the game folder. */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft(FMLPaths.GAMEDIR.get().toFile());
        return instance;
    }

    /** The mods are loaded: the main menu opens. */
    public void started() {
        m_91152_(new TitleScreen());
    }

    // ---- session

    /** Plays as the server's player: the client end of its connection, a copy of its level, LoggingIn. */
    public void join(ServerPlayer player) {
        if (connection != null) m_91399_();
        connection = new ClientPacketListener(LocalNetwork.clientEnd(player), player);
        f_91073_ = new ClientLevel(connection, player.m_284548_());
        f_91074_ = new LocalPlayer(f_91073_, connection);
        f_91072_ = new MultiPlayerGameMode(connection);
        shownMenu = player.f_36096_;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
        m_91152_(null);
    }

    /** getConnection */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** clearLevel: leaves the world (LoggingOut) and stops every sound. */
    public void m_91399_() {
        if (connection != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        connection = null;
        f_91074_ = null;
        f_91073_ = null;
        f_91072_ = null;
        shownMenu = null;
        soundManager.m_120407_();
    }

    /** stop: the game ends after this tick. */
    public void m_91395_() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    /** The window takes that size in pixels: the framebuffer follows, and the open screen is laid out again. */
    public void resize(int width, int height) {
        mainRenderTarget.f_83915_ = width;
        mainRenderTarget.f_83916_ = height;
        guiWidth = (width + 1) / 2;
        guiHeight = (height + 1) / 2;
        if (f_91080_ != null) f_91080_.m_6575_(this, guiWidth, guiHeight);
    }

    // ---- screens

    /**
     * setScreen: no screen outside a world is the main menu. ScreenEvent.Opening may replace the new
     * screen or cancel; the old one is removed, the new one initialised at the screen size.
     */
    public void m_91152_(Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            if (MinecraftForge.EVENT_BUS.post(event)) return;
            screen = event.getNewScreen();
        }
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    // ---- input

    /** A key press: to the open screen, else to the key mappings bound to that key. */
    public void keyPress(int key) {
        if (f_91080_ != null) f_91080_.m_7933_(key, 0, 0);
        else KeyMapping.m_90835_(InputConstants.Type.KEYSYM.m_84895_(key));
    }

    /** The mouse moves to x, y of the screen. */
    public void moveMouse(int x, int y) {
        mouseX = x;
        mouseY = y;
    }

    /** A left click at x, y: true when the open screen took it. */
    public boolean click(int x, int y) {
        moveMouse(x, y);
        return f_91080_ != null && f_91080_.m_6375_(x, y, 0);
    }

    /** A wheel turn at the mouse (negative: towards the player). */
    public boolean scroll(double delta) {
        return f_91080_ != null && f_91080_.m_6050_(mouseX, mouseY, delta);
    }

    // ---- ticking and rendering

    /** One client tick (ClientTickEvent START, the server's view, the screen, END), then a frame. */
    public void tick() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        follow();
        if (f_91080_ != null) f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        render();
    }

    /** What the server did to the client's player: left, moved (maybe to another level), opened or closed a menu. */
    private void follow() {
        if (connection == null) return;
        ServerPlayer player = connection.serverPlayer();
        if (!connection.m_104910_().m_129536_() || !player.f_8924_.m_6846_().m_11314_().contains(player)) {
            m_91399_();
            m_91152_(null);
            return;
        }
        if (player.m_284548_() != f_91073_.serverLevel()) f_91073_ = new ClientLevel(connection, player.m_284548_());
        f_91072_.sendSelectedSlot(f_91074_);
        f_91074_.follow(f_91073_);
        if (player.f_36096_ == shownMenu) return;
        shownMenu = player.f_36096_;
        Screen screen = shownMenu == player.f_36095_ ? null : MenuScreens.create(shownMenu, f_91074_.m_150109_(), player.menuTitle());
        if (screen != null) m_91152_(screen);
        else if (f_91080_ instanceof AbstractContainerScreen<?>) m_91152_(null);
    }

    /** A frame: RenderTickEvent around the level's entities, the screen's render and ScreenEvent.Render.Post. */
    private void render() {
        GuiGraphics graphics = new GuiGraphics();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, 1.0F));
        String looked = f_91073_ == null ? null : renderEntities();
        Screen screen = f_91080_;
        if (screen != null) {
            screen.m_88315_(graphics, mouseX, mouseY, 1.0F);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, graphics));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, 1.0F));
        if (!graphics.m_280168_().m_85850_()) throw new IllegalStateException("Pose stack not empty after the frame");
        frame = graphics.text();
        if (looked != null) frame.add(0, looked);
    }

    /**
     * The entities within render distance but the player's own, each drawn by its type's renderer;
     * for the one at the crosshair, "looking at <type>: <texture it was drawn with>".
     */
    private String renderEntities() {
        Entity self = connection.serverPlayer(), looked = pick();
        String line = null;
        for (Entity entity : f_91073_.entities()) {
            if (entity == self || entity.m_20280_(f_91074_) > RENDER_DISTANCE * RENDER_DISTANCE) continue;
            ResourceLocation texture = entityRenderDispatcher.render(entity);
            if (entity == looked && texture != null) line = "looking at " + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()) + ": " + texture;
        }
        return line;
    }

    /** The entity at the crosshair: the nearest one the look ray enters within reach, before any block. */
    private Entity pick() {
        Vec3 eye = f_91074_.m_146892_(), end = f_91074_.m_19907_(REACH, 1.0F, false).location();
        Entity nearest = null;
        double nearestAt = 2;
        for (Entity entity : f_91073_.entities()) {
            double at = entity == connection.serverPlayer() ? -1 : entity.m_20191_().clip(eye, end);
            if (at >= 0 && at < nearestAt) {
                nearest = entity;
                nearestAt = at;
            }
        }
        return nearest;
    }

    /** What the last frame showed: the entity looked at (see renderEntities), then the text drawn, in drawing order. */
    public List<String> frameText() {
        return frame;
    }

    // ---- parts

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getMusicManager */
    public MusicManager m_91397_() {
        return musicManager;
    }

    /** getResourceManager: the client resources (assets/) of every mod on the classpath. */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    /** getMainRenderTarget */
    public RenderTarget m_91385_() {
        return mainRenderTarget;
    }

    /** getOverlay: none (no resource loading screen). */
    public Overlay m_91265_() {
        return null;
    }

    /** createWorldOpenFlows */
    public WorldOpenFlows m_231466_() {
        return new WorldOpenFlows(this);
    }

    /** What the stand-in client cannot do says so on the console. */
    public void notServed(String what) {
        System.out.println("[client] Not served by the stand-in host: " + what);
        System.out.flush();
    }
}
