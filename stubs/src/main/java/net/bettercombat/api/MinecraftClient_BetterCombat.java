// Stand-in for Better Combat's MinecraftClient_BetterCombat: the client's swing state.
package net.bettercombat.api;

public interface MinecraftClient_BetterCombat {
    boolean isWeaponSwingInProgress();

    int getUpswingTicks();
}
