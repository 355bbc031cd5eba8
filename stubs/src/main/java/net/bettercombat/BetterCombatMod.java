// Stand-in for Better Combat's mod class: its server config.
package net.bettercombat;

public final class BetterCombatMod {
    public static class ServerConfig {
        public float upswing_multiplier = 1.0F;

        public float getUpswingMultiplier() { return upswing_multiplier; }
    }

    public static ServerConfig config = new ServerConfig();

    private BetterCombatMod() {}
}
