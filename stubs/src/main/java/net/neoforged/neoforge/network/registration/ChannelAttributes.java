// Stand-in for NeoForge's ChannelAttributes: what a connection's netty channel knows of the mods' payload channels.
package net.neoforged.neoforge.network.registration;

import io.netty.util.AttributeKey;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;

public final class ChannelAttributes {
    private static final AttributeKey<Set<ResourceLocation>> ADHOC_CHANNELS = AttributeKey.valueOf("neoforge:adhoc_channels");

    private ChannelAttributes() {
    }

    /** The channels the client is taken to listen on without having said so. */
    public static Set<ResourceLocation> getOrCreateAdHocChannels(Connection connection) {
        connection.channel().attr(ADHOC_CHANNELS).setIfAbsent(new HashSet<>());
        return connection.channel().attr(ADHOC_CHANNELS).get();
    }
}
