// Stand-in host's console for the client started by Main (no Minecraft counterpart): standard
// input drives the player, as typing in the chat and using keys and mouse would.
//
// The client opens on its title screen, where the screen actions (!key, !click, !type, !hover,
// !scroll, !screen) act; the first other line joins the world (the player logs in), then runs.
// A line is the player's chat command ("/" optional), sent by the client; or, starting with "!",
// a client action:
//   !key <key>                     a key press: a letter or digit, ESCAPE, ENTER, TAB, BACKSPACE or a
//                                  GLFW key code (N opens the journal, ESCAPE closes a screen)
//   !click <label>                 clicks the button with that label (or the only one containing it);
//   !click#<n> <label>             the n-th (from 1) of the buttons with that label
//   !type <text>                   sets the text of the screen's first text box
//   !use <x> <y> <z> [face]        right-clicks the top (or that face: up, down, north, ...) of that block
//   !hover <x> <y>                 moves the mouse
//   !scroll <delta>                turns the wheel at the mouse
//   !slot <index> [shift]          clicks (or shift-clicks) that slot of the open menu
//   !select <0-8>                  selects that hotbar slot (sent to the server before the next line)
//   !screen                        prints the open screen, its buttons and the text of the last frame
//   !wait <ticks>                  lets the joined client tick (20 per second)
// and the player actions and second player of PlayerActions (!useitem, !break, !attack, !interact,
// !look, !sneak, !block, @<name> <line>, where !select sets that player's slot on the server).
// Each opened screen is printed as "[client] screen <name>: [button] ..." (a "-" marks a disabled one).
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutionException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;

public final class ClientConsole {
    private final MinecraftServer server;
    private final Minecraft client;
    private final Runnable join;
    private volatile boolean joined;
    private volatile boolean finished;
    private volatile long ticks;
    private Screen shown;

    /** The console of the client, which join brings into the world; the screen open at start (the main menu) is printed. */
    public ClientConsole(MinecraftServer server, Minecraft client, Runnable join) {
        this.server = server;
        this.client = client;
        this.join = join;
        shown = client.f_91080_;
        if (shown != null) print("screen " + describe());
    }

    /** Runs each line of the input on the server thread, in turn, until the input or the game ends. */
    public void read(InputStream input) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8))) {
            String line;
            while (!finished && (line = in.readLine()) != null) {
                String command = line.strip();
                try {
                    if (!command.isEmpty()) server.submit(() -> run(command)).get();
                    if (command.startsWith("!wait")) waitTicks(Integer.parseInt(command.substring(5).strip()));
                } catch (ExecutionException e) {
                    e.getCause().printStackTrace();
                }
            }
        } catch (IOException | NumberFormatException | InterruptedException e) {
            e.printStackTrace();
        }
        finished = true;
    }

    public boolean finished() {
        return finished || joined && client.m_91403_() == null || !client.isRunning();
    }

    /** One client tick (on the server thread), then the newly opened screen, if any. */
    public void tick() {
        client.tick();
        ticks++;
        if (client.f_91080_ != shown && client.f_91080_ != null) print("screen " + describe());
        shown = client.f_91080_;
    }

    private void waitTicks(int count) throws InterruptedException {
        long until = ticks + count;
        while (ticks < until && !finished()) Thread.sleep(10);
    }

    private Void run(String line) {
        if (!joined && !line.matches("!(key|click(#\\d+)?|type|hover|scroll|screen)( .*)?")) {
            join.run();
            joined = true;
        }
        if (line.startsWith("!wait")) return null;
        if (joined && client.m_91403_() == null) return null;
        if (joined) client.f_91072_.sendSelectedSlot(client.f_91074_);
        if (line.startsWith("@")) {
            PlayerActions.other(server, line);
            return null;
        }
        if (!line.startsWith("!")) {
            client.m_91403_().m_246623_(line.startsWith("/") ? line.substring(1) : line);
            return null;
        }
        String[] words = line.substring(1).split(" ", 2);
        String rest = words.length > 1 ? words[1].strip() : "";
        if (words[0].startsWith("click#")) {
            click(rest, Integer.parseInt(words[0].substring(6)));
            return null;
        }
        switch (words[0]) {
            case "key" -> client.keyPress(key(rest));
            case "click" -> click(rest, 0);
            case "type" -> {
                for (var child : screenChildren()) if (child instanceof EditBox box) { box.m_94144_(rest); return null; }
                print("no text box");
            }
            case "use" -> print("use " + rest + ": " + client.f_91072_.m_233732_(client.f_91074_, InteractionHand.MAIN_HAND, PlayerActions.hit(rest)));
            case "hover" -> {
                String[] xy = rest.split(" ");
                client.moveMouse(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
            }
            case "scroll" -> client.scroll(Double.parseDouble(rest));
            case "select" -> client.f_91074_.m_150109_().f_35977_ = Integer.parseInt(rest);
            case "slot" -> {
                // As a click on the container screen: the server's menu takes the click.
                var player = client.m_91403_().serverPlayer();
                String[] args = rest.split(" ");
                player.f_36096_.m_150399_(Integer.parseInt(args[0]), 0, args.length > 1 && args[1].equals("shift")
                        ? net.minecraft.world.inventory.ClickType.QUICK_MOVE : net.minecraft.world.inventory.ClickType.PICKUP, player);
                player.f_36096_.m_38946_();
            }
            case "screen" -> {
                print("screen " + describe());
                for (String text : client.frameText()) print("  " + text);
            }
            default -> {
                if (!PlayerActions.run(client.m_91403_().serverPlayer(), words[0], rest)) print("unknown action " + words[0]);
            }
        }
        return null;
    }

    /** A GLFW key code: the number itself, a letter or digit, or ESCAPE, ENTER, TAB, BACKSPACE. */
    private static int key(String name) {
        if (name.matches("\\d\\d+")) return Integer.parseInt(name);
        if (name.matches("[A-Za-z0-9]")) return Character.toUpperCase(name.charAt(0));
        return switch (name.toUpperCase()) {
            case "ESCAPE" -> 256;
            case "ENTER" -> 257;
            case "TAB" -> 258;
            case "BACKSPACE" -> 259;
            default -> throw new IllegalArgumentException("Unknown key " + name);
        };
    }

    private void click(String label, int nth) {
        List<AbstractWidget> active = screenChildren().stream().filter(c -> c instanceof AbstractWidget w && w.f_93623_ && w.f_93624_)
                .map(c -> (AbstractWidget) c).toList();
        List<AbstractWidget> matches = active.stream().filter(w -> w.m_6035_().getString().equals(label)).toList();
        if (matches.isEmpty() && nth == 0) matches = active.stream().filter(w -> w.m_6035_().getString().contains(label)).toList();
        if (nth > 0 ? matches.size() < nth : matches.size() != 1) {
            print((matches.isEmpty() ? "no active button " : "several buttons ") + label);
            return;
        }
        AbstractWidget button = matches.get(Math.max(0, nth - 1));
        client.click(button.f_93620_ + button.f_93618_ / 2, button.f_93621_ + button.f_93619_ / 2);
    }

    private List<?> screenChildren() {
        return client.f_91080_ == null ? List.of() : client.f_91080_.m_6702_();
    }

    private String describe() {
        if (client.f_91080_ == null) return "none";
        StringBuilder out = new StringBuilder(client.f_91080_.getClass().getSimpleName()).append(':');
        for (Object child : screenChildren()) {
            if (child instanceof EditBox box) out.append(" [text: ").append(box.m_94155_()).append(']');
            else if (child instanceof AbstractWidget w && w.f_93624_) out.append(" [").append(w.f_93623_ ? "" : "-").append(w.m_6035_().getString()).append(']');
        }
        return out.toString();
    }

    /** Ends the session: the client leaves the world. */
    public void leave() {
        if (client.f_91073_ != null) client.f_91073_.m_7462_();
        client.m_91399_();
    }

    private static void print(String text) {
        System.out.println("[client] " + text);
        System.out.flush();
    }
}
