// Stand-in for NeoForge's ICommonPacketListener: a packet listener of either side and its connection.
package net.neoforged.neoforge.common.extensions;

import net.minecraft.network.Connection;

public interface ICommonPacketListener {
    Connection getConnection();
}
