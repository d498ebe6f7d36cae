/*
 * Keeps the applied settings in static fields, which initialize replaces from a Configuration. It
 * decides for each new channel whether the peer is a listed proxy, a direct-access address or
 * neither. It also appends connection lines to proxy_protocol.log. initChannel reads these fields,
 * so initialize must run before any channel arrives, and logConnection needs setLogDirectory first
 * when logging is on.
 */
package pl.ralvivel.proxy_protocol_support.shared;

import io.netty.channel.Channel;
import io.netty.handler.codec.haproxy.HAProxyMessageDecoder;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.ralvivel.proxy_protocol_support.shared.config.Configuration;

/**
 * Holds the applied settings, sets up each new connection and logs proxied ones.
 */
public class ProxyProtocolSupport {

    private static final Logger LOGGER = LoggerFactory.getLogger("ng_proxy_support");

    public static boolean enableProxyProtocol;
    public static List<CIDRMatcher> proxyServerIPs;
    public static List<CIDRMatcher> directAccessIPs;
    public static boolean logConnections;
    private static Path logDirectory;

    public static void initialize(Configuration config) {
        enableProxyProtocol = config.enableProxyProtocol;
        // A malformed entry throws here, after enableProxyProtocol is already assigned but before
        // either list or logConnections changes.
        proxyServerIPs = config.proxyServerIPs.stream().map(CIDRMatcher::new).toList();
        directAccessIPs = config.directAccessIPs.stream().map(CIDRMatcher::new).toList();
        logConnections = config.logConnections;
    }

    public static void setLogDirectory(Path directory) {
        logDirectory = directory;
    }

    public static void logConnection(String realAddress, String proxyIp) {
        if (!logConnections) {
            return;
        }
        try {
            Files.createDirectories(logDirectory);
            Files.writeString(logDirectory.resolve("proxy_protocol.log"),
                    LocalDateTime.now() + " " + realAddress + " via " + proxyIp + "\n",
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOGGER.error("Failed to log connection", e);
        }
    }

    public static void initChannel(Channel channel) {
        if (!enableProxyProtocol) {
            return;
        }
        var address = (InetSocketAddress) channel.remoteAddress();
        // A proxy-listed peer wins even if it is also on the direct list. Its decoders go first,
        // so the PROXY header is read before any other handler sees bytes. A direct-access peer
        // passes untouched, and a peer on neither list is closed.
        if (proxyServerIPs.stream().anyMatch(m -> m.matches(address))) {
            channel.pipeline().addFirst("haproxy-decoder", new HAProxyMessageDecoder())
                    .addAfter("haproxy-decoder", "proxy-protocol-handler", new ProxyProtocolHandler());
        } else if (directAccessIPs.stream().noneMatch(m -> m.matches(address))) {
            channel.close();
        }
    }
}
