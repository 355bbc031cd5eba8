// Stand-in for NeoForge's IPayloadContext: the receiving end of a payload.
package net.neoforged.neoforge.network.handling;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    Connection connection();
}
