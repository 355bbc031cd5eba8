// Stand-in for Minecraft's ServerGamePacketListenerImpl.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.neoforged.neoforge.common.extensions.ICommonPacketListener;

public class ServerGamePacketListenerImpl implements ICommonPacketListener {
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) { this.connection = connection; }

    @Override
    public Connection getConnection() { return connection; }
}
