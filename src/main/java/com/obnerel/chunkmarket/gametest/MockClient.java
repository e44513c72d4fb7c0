package com.obnerel.chunkmarket.gametest;

import com.mojang.authlib.GameProfile;
import com.obnerel.chunkmarket.land.Land;

import io.netty.channel.embedded.EmbeddedChannel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.game.ClientboundBundlePacket;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.CommonListenerCookie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.registration.ChannelAttributes;

/**
 * A player whose connection is a bare memory channel instead of a socket, so
 * a GameTest can play the client: drain what the server pushes to it.
 */
final class MockClient {
	final EmbeddedChannel channel;
	final UUID id;
	final String name;
	private final MinecraftServer server;

	private MockClient(MinecraftServer server, EmbeddedChannel channel, UUID id, String name) {
		this.server = server;
		this.channel = channel;
		this.id = id;
		this.name = name;
	}

	/** Joins a fake player with a fresh random identity. */
	static MockClient join(GameTestHelper helper) {
		UUID id = UUID.randomUUID();
		return join(helper, id, "cm" + id.toString().substring(0, 8));
	}

	/** Joins a fake player with a chosen identity. */
	static MockClient join(GameTestHelper helper, UUID id, String name) {
		MinecraftServer server = helper.getLevel().getServer();
		CommonListenerCookie cookie = CommonListenerCookie.createInitial(new GameProfile(id, name), false);
		// The player is built by hand; placeNewPlayer below wires it to the memory channel as if
		// it had logged in.
		ServerPlayer player = new ServerPlayer(server, server.overworld(), cookie.gameProfile(), cookie.clientInformation());
		Connection connection = new Connection(PacketFlow.SERVERBOUND);
		EmbeddedChannel channel = new EmbeddedChannel(connection);
		// Register the mods' channels as open on this connection.
		Set<ResourceLocation> adHoc = ChannelAttributes.getOrCreateAdHocChannels(connection);
		adHoc.add(ResourceLocation.fromNamespaceAndPath("money", "balance"));
		for (String packet : new String[]{"sync_ultimine_time_packet", "send_shape_packet", "mode_changed_packet"}) {
			adHoc.add(ResourceLocation.fromNamespaceAndPath("ftbultimine", packet));
		}
		server.getPlayerList().placeNewPlayer(connection, player, cookie);
		return new MockClient(server, channel, id, name);
	}

	ServerPlayer player() {
		// Looked up by id each time, so after leave() this returns null and tick() and leave()
		// become no-ops.
		return server.getPlayerList().getPlayer(id);
	}

	/** One tick: acknowledge chunk batches, tick the player, let chunk loading catch up. */
	void tick() {
		ServerPlayer player = player();
		if (player == null) {
			return;
		}
		// 64 acknowledges a generous batch so the chunk sender keeps sending at full rate.
		player.connection.chunkSender.onChunkBatchReceivedByClient(64);
		player.doTick();
		player.serverLevel().getChunkSource().move(player);
	}

	/** Everything pushed to this client since the last drain, bundles unwrapped. */
	List<Object> drain() {
		List<Object> out = new ArrayList<>();
		Object message;
		// readOutbound returns null once the queue is empty; bundles are flattened so callers can
		// match single packets.
		while ((message = channel.readOutbound()) != null) {
			if (message instanceof ClientboundBundlePacket bundle) {
				bundle.subPackets().forEach(out::add);
			} else {
				out.add(message);
			}
		}
		return out;
	}

	/**
	 * Removes the fake player from the server.
	 *
	 * @param forgetLand whether to reset the land of the player's account first
	 */
	void leave(boolean forgetLand) {
		ServerPlayer player = player();
		if (player == null) {
			return;
		}
		if (forgetLand) {
			// Reset happens while the player is still online, since the account is read from the
			// player.
			Land.store(server).reset(Land.account(player));
		}
		server.getPlayerList().remove(player);
	}

	/** Asserts with a message; use inside delayed assertions. */
	static void check(boolean condition, String message) {
		if (!condition) {
			throw new GameTestAssertException(message);
		}
	}

	/** True when the first section is a single-value palette of barrier. */
	static boolean isWall(ClientboundLevelChunkWithLightPacket packet) {
		FriendlyByteBuf buf = packet.getChunkData().getReadBuffer();
		// Section layout: a short block count, then bits per entry; 0 bits means a single-value
		// palette whose one id follows.
		buf.readShort(); // non-air block count
		int bits = buf.readByte();
		// Only the first section is read; a chunk counts as a wall when that section is all
		// barrier.
		return bits == 0 && buf.readVarInt() == Block.getId(Blocks.BARRIER.defaultBlockState());
	}
}
