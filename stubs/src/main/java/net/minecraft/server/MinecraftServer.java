// Stand-in for Minecraft's integrated server: one level and its players, ticked with NeoForge's tick events.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer {
    private final PlayerList playerList = new PlayerList();
    public final ServerLevel overworld = new ServerLevel(this);

    public PlayerList getPlayerList() { return playerList; }

    public void tick() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        // Only players are ticked here; the game ticks every loaded entity of each level.
        for (ServerPlayer player : playerList.getPlayers()) player.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void stop() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent()); }
}
