// Stand-in for Minecraft 1.20.1's ServerPlayer: only the members this mod calls.
package net.minecraft.server.level;

import java.util.OptionalInt;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.network.TextFilter;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;

/**
 * A player on the server. What the player is told (system messages, action bar) is printed on
 * stdout as "[name] text", with " {run: command}" for each clickable command in the message.
 */
public class ServerPlayer extends Player {
    /** server */
    public final MinecraftServer f_8924_;
    /** gameMode */
    public final ServerPlayerGameMode f_8941_;
    /** connection: set by the player list when the player joins. */
    public ServerGamePacketListenerImpl f_8906_;
    private String language = "en_us";
    private int containerCounter;
    private Component menuTitle = Component.m_237119_();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), 0.0F, profile);
        this.f_8924_ = server;
        this.f_8941_ = createGameMode();
    }

    /** The game mode object; FakePlayer and others may supply their own. */
    protected ServerPlayerGameMode createGameMode() { return new ServerPlayerGameMode(this); }

    /** serverLevel */
    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** getAdvancements */
    public PlayerAdvancements m_8960_() { return f_8924_.m_6846_().getPlayerAdvancements(this); }

    /** getTextFilter */
    public TextFilter m_8967_() { return TextFilter.DUMMY; }

    /** Forge: the client's language code. */
    public String getLanguage() { return language; }

    /** sendSystemMessage */
    public void m_213846_(Component message) { print(message); }

    @Override
    public void m_5661_(Component message, boolean actionBar) { print(message); }

    private void print(Component message) {
        StringBuilder line = new StringBuilder("[").append(m_36316_().getName()).append("] ").append(message.getString());
        appendClicks(message, line);
        System.out.println(line);
        System.out.flush();
        net.minecraftforge.network.LocalNetwork.systemChat(this, message);
    }

    private static void appendClicks(Component component, StringBuilder line) {
        ClickEvent click = component.getStyle() == null ? null : component.getStyle().getClickEvent();
        if (click != null) {
            String action = click.getAction() == ClickEvent.Action.RUN_COMMAND ? "run" : click.getAction().getName();
            line.append(" {").append(action).append(": ").append(click.getValue()).append('}');
        }
        for (Component sibling : component.getSiblings()) appendClicks(sibling, line);
    }

    // --- game mode ---
    /** setGameMode */
    public boolean m_143403_(GameType type) { return f_8941_.m_143473_(type); }

    @Override
    public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_150110_().f_35934_) return false;
        return super.m_6469_(source, amount);
    }

    // --- permissions and commands ---
    /** The player's operator level, from the server's operator list. */
    public int permissionLevel() { return f_8924_.getProfilePermissions(m_36316_()); }

    @Override
    public boolean m_20310_(int level) { return permissionLevel() >= level; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() { return new CommandSourceStack(this, permissionLevel()); }

    // --- menus ---
    /** The next container id, 1 to 100 in turn (0 is the inventory menu). */
    public int nextContainerCounter() {
        containerCounter = containerCounter % 100 + 1;
        return containerCounter;
    }

    /** openMenu: closes any other open menu and opens the provider's menu; empty if it made none. */
    public OptionalInt m_5893_(MenuProvider provider) {
        if (provider == null) return OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        int id = nextContainerCounter();
        AbstractContainerMenu menu = provider.m_7208_(id, m_150109_(), this);
        if (menu == null) return OptionalInt.empty();
        f_36096_ = menu;
        menuTitle = provider.m_5446_();
        return OptionalInt.of(id);
    }

    /** The title of the menu opened last (the open-screen packet carries it to the client). */
    public Component menuTitle() {
        return menuTitle;
    }

    /** closeContainer: the open menu is told it closed (its cursor stack comes back). */
    @Override
    public void m_6915_() {
        f_36096_.m_6877_(this);
        f_36095_.m_38946_();
        super.m_6915_();
    }

    // --- levels ---
    /** teleportTo: moves to the position, leaving for the other level if it differs. */
    public void m_8999_(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        m_7678_(x, y, z, yRot, xRot);
        if (level == from) return;
        from.removeEntity(this);
        setLevel(level);
        level.addEntity(this);
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("playerGameType")) f_8941_.m_143473_(GameType.values()[tag.m_128451_("playerGameType")]);
    }
}
