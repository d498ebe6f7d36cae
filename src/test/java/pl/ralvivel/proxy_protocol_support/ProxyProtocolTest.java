package pl.ralvivel.proxy_protocol_support;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.*;

import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import java.io.*;
import java.net.*;
import java.nio.file.*;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.Main;

import org.junit.*;
import org.junit.runners.MethodSorters;

import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolAddressStore;
import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolSupport;

/**
 * One session of the stand-in server, in name order: start, commands, then connections.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProxyProtocolTest {

    private static final Path FILE = Path.of("config", "proxy_protocol_support.json");
    private static final Path LOG = Path.of("logs", "proxy_protocol.log");
    private static CommandDispatcher<CommandSourceStack> dispatcher;

    @BeforeClass
    public static void start() throws IOException {
        // Deleting the config makes start write the defaults file again.
        Files.deleteIfExists(FILE);
        Files.deleteIfExists(LOG);
        dispatcher = Main.start();
    }

    private static String run(String line, int level) {
        var out = new ByteArrayOutputStream();
        dispatcher.execute(line, new CommandSourceStack(level, new PrintStream(out)));
        return out.toString();
    }

    private static EmbeddedChannel connect(String ip) {
        // Reports the given ip as the remote address, so initChannel's list checks see it; port
        // 40000 appears in the log line.
        var channel = new EmbeddedChannel() {
            @Override
            protected SocketAddress remoteAddress0() {
                return new InetSocketAddress(ip, 40000);
            }
        };
        ProxyProtocolSupport.initChannel(channel);
        return channel;
    }

    @Test
    public void defaultsAreWrittenAndShownByStatusToLevelFourOnly() {
        assertTrue(Files.exists(FILE));
        var status = run("proxyprotocol status", 4);
        assertTrue(status.contains("Status: DISABLED") && status.contains("- 127.0.0.1/32"));
        // Level 3 fails the reload node's requirement, so the dispatcher throws instead of
        // printing.
        assertThrows(IllegalArgumentException.class, () -> run("proxyprotocol reload", 3));
    }

    @Test
    public void reloadAppliesTheEditedFile() throws IOException {
        // Gson parses the single quotes leniently. Omitted keys keep their defaults, giving one
        // proxy IP, one direct IP and logging on.
        Files.writeString(FILE, "{'enableProxyProtocol': true, 'directAccessIPs': ['127.0.0.2']}");
        assertTrue(run("proxyprotocol reload", 4).contains("Proxy IPs: 1 | Direct IPs: 1 | Logging: ON"));
        var status = run("proxyprotocol status", 4);
        assertTrue(status.contains("ENABLED") && status.contains("- 127.0.0.2"));
    }

    @Test
    public void reloadFailureKeepsTheState() throws IOException {
        var before = run("proxyprotocol status", 4);
        Files.delete(FILE);
        // A directory at the config path makes readString fail with IOException, and because the
        // path exists, no default file is written over it.
        Files.createDirectory(FILE);
        assertTrue(run("proxyprotocol reload", 4).contains("Failed to reload config: "));
        assertEquals(before, run("proxyprotocol status", 4));
        Files.delete(FILE);
    }

    @Test
    public void trustedProxyGivesTheRealAddress() throws IOException {
        var channel = connect("127.0.0.1");
        channel.writeInbound(Unpooled.copiedBuffer("PROXY TCP4 203.0.113.7 127.0.0.1 51000 25565\r\nhello", US_ASCII));
        assertEquals(new InetSocketAddress("203.0.113.7", 51000), channel.attr(ProxyProtocolAddressStore.REAL_ADDRESS).get());
        assertEquals("hello", ((ByteBuf) channel.readInbound()).toString(US_ASCII));
        assertTrue(Files.readString(LOG).contains(" 203.0.113.7:51000 via /127.0.0.1:40000"));
    }

    @Test
    public void unlistedAddressIsClosedAndDirectOneStays() {
        assertFalse(connect("127.0.0.3").isOpen());
        assertTrue(connect("127.0.0.2").isOpen());
    }
}
