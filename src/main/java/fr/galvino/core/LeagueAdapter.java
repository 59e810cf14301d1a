/*
 * Chooses the league string that keys research for a player. A guest of another village gets that
 * village's league, or a per-host key if none is set. Otherwise the FTB Teams team id is looked up
 * by reflection, with "serveur_prive" when that mod is not loaded and a per-player key when no
 * team is found.
 */
package fr.galvino.core;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

/** Resolves FTB Teams by reflection so an absent or changed API cannot break the mod. */
public final class LeagueAdapter {
  /**
   * Makes sure a reflection failure is logged only once.
   */
  private static boolean warned;

  public static String resolve(ServerPlayer player) {
    var state = BoubousCore.data(player).state;
    String actor = BoubousCore.playerId(player);
    String host = state.cooperation.owner(actor);
    // A guest uses the host village's league.
    if (!host.equals(actor)) {
      var village = state.villages.get(host);
      return village != null && village.league != null && !village.league.isBlank()
              ? village.league : "joueur:" + host;
    }
    if (!ModList.get().isLoaded("ftbteams")) return "serveur_prive";
    try {
      var api = Class.forName("dev.ftb.mods.ftbteams.api.FTBTeamsAPI").getMethod("api").invoke(null);
      var manager = api.getClass().getMethod("getManager").invoke(api);
      Object team = null;
      // The first one-argument getTeamForPlayer that accepts the player object or a UUID is used.
      for (var method : manager.getClass().getMethods()) {
        if (!method.getName().equals("getTeamForPlayer") || method.getParameterCount() != 1) continue;
        var type = method.getParameterTypes()[0];
        if (type.isAssignableFrom(player.getClass())) { team = method.invoke(manager, player); break; }
        if (type == UUID.class) { team = method.invoke(manager, player.m_20148_()); break; }
      }
      // Some API versions wrap the team in Optional; it is unwrapped here.
      if (team instanceof Optional<?> opt) team = opt.orElse(null);
      if (team != null) return "ftb:" + team.getClass().getMethod("getId").invoke(team);
    } catch (ReflectiveOperationException ex) {
      if (!warned) { warned = true;
        BoubousCore.LOG.warn("FTB Teams adapter unavailable; research isolated per player until resolved.", ex); }
    }
    // Without a team, each player gets their own league.
    return "joueur:" + player.m_20148_();
  }
}
