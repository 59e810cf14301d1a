// Stand-in for Minecraft 1.20.1's ClientLevel: only the members this mod calls.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The client's copy of the level its player is in. The server's level is in the same process, so
 * the copy reads it (blocks, block entities, entities, clocks, weather) instead of receiving chunks.
 */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;
    private final Level server;

    public ClientLevel(ClientPacketListener connection, Level server) {
        super(server.m_46472_(), server.m_6042_(), true);
        this.connection = connection;
        this.server = server;
    }

    /** The server's level this one shows. */
    public Level serverLevel() {
        return server;
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return server.m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return server.m_7702_(pos);
    }

    @Override
    public List<Entity> entities() {
        return server.entities();
    }

    @Override
    public long m_46467_() {
        return server.m_46467_();
    }

    @Override
    public long m_46468_() {
        return server.m_46468_();
    }

    @Override
    public boolean m_46471_() {
        return server.m_46471_();
    }

    /** disconnect: leaves the server. */
    public void m_7462_() {
        connection.disconnect();
    }
}
