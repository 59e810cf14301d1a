// Stand-in host's player actions for the console (no Minecraft counterpart): what a player does
// with mouse and keys besides chat and screens, and a second player playing beside the first.
//
//   !useitem                 right-clicks with the held item in the air
//   !break <x> <y> <z>       breaks that block
//   !attack <entity type>    hits the nearest living entity of that type (e.g. twilightforest:naga)
//   !interact <entity type>  right-clicks the nearest entity of that type (e.g. easy_npc:humanoid)
//   !look <x> <y> <z>        turns to face the centre of that block
//   !select <0-8>            holds that hotbar slot
//   !sneak                   holds or lets go the sneak key (sneaking, using a block with something
//                            in hand does not use the block: a held block is placed against it)
//   !block <x> <y> <z>       shows that block and its state (e.g. a comparator's power)
//   @<name> <line>           the line (a command, !use <x> <y> <z> or one of the above) as another
//                            player, who joins the world on first use
package net.minecraft.client.main;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.Connection;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

public final class PlayerActions {
    private static final Map<String, ServerPlayer> OTHERS = new HashMap<>();

    /** Runs "@<name> <line>" as that player, who joins without operator rights. */
    public static void other(MinecraftServer server, String line) {
        String[] words = line.substring(1).split(" ", 2);
        ServerPlayer player = OTHERS.get(words[0]);
        if (player == null || !server.m_6846_().m_11314_().contains(player)) {
            GameProfile profile = new GameProfile(Main.offlineId(words[0]), words[0]);
            player = new ServerPlayer(server, server.m_129783_(), profile);
            server.m_6846_().m_11261_(new Connection(true), player);
            OTHERS.put(words[0], player);
        }
        String rest = words.length > 1 ? words[1].strip() : "";
        if (!rest.startsWith("!")) {
            server.m_129892_().m_230957_(player.m_20203_(), rest);
            return;
        }
        String[] action = rest.substring(1).split(" ", 2);
        String args = action.length > 1 ? action[1].strip() : "";
        if (action[0].equals("use")) {
            print(player, "use " + args + ": " + player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND, hit(args)));
        } else if (!run(player, action[0], args)) {
            print(player, "unknown action " + action[0]);
        }
    }

    /** Runs one action for the player; false when it is not one of these. */
    public static boolean run(ServerPlayer player, String action, String args) {
        switch (action) {
            case "useitem" -> print(player, "useitem: " + player.f_8941_.m_6261_(player, player.m_9236_(), player.m_21205_(), InteractionHand.MAIN_HAND));
            case "break" -> print(player, "break " + args + ": " + player.f_8941_.m_9280_(pos(args)));
            case "attack", "interact" -> {
                Entity target = player.m_9236_().entities().stream()
                        .filter(e -> e != player && e.m_6084_() && args.equals(String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()))))
                        .min(Comparator.comparingDouble(e -> e.m_20280_(player))).orElse(null);
                if (target == null) print(player, action + ": no " + args);
                else if (action.equals("interact")) print(player, "interact " + args + ": " + player.m_36157_(target, InteractionHand.MAIN_HAND));
                else {
                    player.m_5706_(target);
                    print(player, "attack " + args + ": " + (target.m_6084_() ? "health " + ((LivingEntity) target).m_21223_() : "killed"));
                }
            }
            case "look" -> {
                Vec3 eye = player.m_146892_(), at = Vec3.m_82512_(pos(args));
                double dx = at.f_82479_ - eye.f_82479_, dy = at.f_82480_ - eye.f_82480_, dz = at.f_82481_ - eye.f_82481_;
                player.m_146922_((float) Math.toDegrees(Math.atan2(-dx, dz)));
                player.m_146926_((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
            }
            case "select" -> player.m_150109_().f_35977_ = Integer.parseInt(args);
            case "sneak" -> {
                player.m_20260_(!player.m_6144_());
                print(player, "sneak: " + (player.m_6144_() ? "on" : "off"));
            }
            case "block" -> print(player, "block " + args + ": " + player.m_9236_().m_8055_(pos(args)));
            default -> {
                return false;
            }
        }
        return true;
    }

    /** The click of "!use <x> <y> <z> [up|down|north|south|east|west]": on that face of the block, the top by default. */
    static BlockHitResult hit(String args) {
        String[] parts = args.split(" ");
        BlockPos pos = pos(args);
        Direction face = parts.length > 3 ? Direction.valueOf(parts[3].toUpperCase(java.util.Locale.ROOT)) : Direction.UP;
        return new BlockHitResult(Vec3.m_82512_(pos), face, pos, false);
    }

    private static BlockPos pos(String xyz) {
        String[] parts = xyz.split(" ");
        return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    private static void print(ServerPlayer player, String text) {
        System.out.println("[" + player.m_36316_().getName() + "] " + text);
        System.out.flush();
    }
}
