// Stand-in for FTB Teams' FTBTeamsAPI.
package dev.ftb.mods.ftbteams.api;

public final class FTBTeamsAPI {
    private static final API API = new API() {
        private final TeamManager manager = new TeamManager();

        @Override
        public boolean isManagerLoaded() {
            // Always true; in FTB Teams, false before loading.
            return true;
        }

        @Override
        public TeamManager getManager() {
            return manager;
        }
    };

    private FTBTeamsAPI() {
    }

    public static API api() {
        return API;
    }

    public interface API {
        boolean isManagerLoaded();

        TeamManager getManager();
    }
}
