// Stand-in for Forge's NetworkRegistry: creates named, versioned play channels, enough for alvemex.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static Map<ResourceLocation, SimpleChannel> channels() { return CHANNELS; }

    public static class ChannelBuilder {
        private ResourceLocation channelName;
        private Supplier<String> networkProtocolVersion;
        private Predicate<String> clientAcceptedVersions, serverAcceptedVersions;

        public static ChannelBuilder named(ResourceLocation channelName) {
            ChannelBuilder builder = new ChannelBuilder();
            builder.channelName = channelName;
            return builder;
        }

        public ChannelBuilder networkProtocolVersion(Supplier<String> version) { networkProtocolVersion = version; return this; }
        public ChannelBuilder clientAcceptedVersions(Predicate<String> accepted) { clientAcceptedVersions = accepted; return this; }
        public ChannelBuilder serverAcceptedVersions(Predicate<String> accepted) { serverAcceptedVersions = accepted; return this; }

        public SimpleChannel simpleChannel() {
            // As in Forge, a second channel with the same name throws, but this stub has no
            // registration lock, so channels can be created at any time rather than only during
            // registration.
            if (CHANNELS.containsKey(channelName)) throw new IllegalArgumentException("Network channel " + channelName + " already registered");
            SimpleChannel channel = new SimpleChannel(channelName, networkProtocolVersion.get(), clientAcceptedVersions, serverAcceptedVersions);
            CHANNELS.put(channelName, channel);
            return channel;
        }
    }
}
