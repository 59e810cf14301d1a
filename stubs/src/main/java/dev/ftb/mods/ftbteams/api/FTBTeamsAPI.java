// Stand-in for FTB Teams' FTBTeamsAPI: the entry point to the running server's team manager.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.data.TeamManager;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class FTBTeamsAPI {
    private static final API API = new API();

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public static final class API {
        /** The teams of the running server, kept as the overworld's saved data "ftbteams". */
        public TeamManager getManager() {
            return ServerLifecycleHooks.getCurrentServer().m_129783_().m_8895_()
                    .m_164861_(TeamManager::load, TeamManager::new, "ftbteams");
        }
    }
}
