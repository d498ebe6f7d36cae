/*
 * Builds a Brigadier command tree rooted at "proxyprotocol" with "reload" and "status" branches,
 * both behind one requires check on the source. "reload" re-reads the configuration through
 * Configuration.reloadConfig, hands it to ProxyProtocolSupport.initialize, then reports values
 * read back from ProxyProtocolSupport's static fields. "status" changes nothing and only reads
 * those same static fields. The two handlers share state only through those statics, so what
 * either one shows is whatever the last initialize left there.
 */
package pl.ralvivel.proxy_protocol_support.forge;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolSupport;
import pl.ralvivel.proxy_protocol_support.shared.config.Configuration;

public class ProxyProtocolCommand {

    /**
     * Returns the builder without registering it; the caller must add it to a dispatcher, as
     * ProxyProtocolMod does when commands are registered. Each executes lambda passes only the
     * source on to the private handlers.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> register() {
        return Commands.m_82127_("proxyprotocol")
                .requires(source -> source.m_6761_(4))
                .then(Commands.m_82127_("reload")
                        .executes(ctx -> executeReload(ctx.getSource())))
                .then(Commands.m_82127_("status")
                        .executes(ctx -> executeStatus(ctx.getSource())));
    }

    /**
     * Initialize runs before any message is built, so the counts and logging flag in the details
     * line come from the freshly loaded config. Returns 1 on success and 0 when an IOException
     * escapes the try block. Any other exception is not caught here.
     */
    private static int executeReload(CommandSourceStack source) {
        try {
            var config = Configuration.reloadConfig();
            ProxyProtocolSupport.initialize(config);

            var msg = Component.m_237113_("✔ ")
                    .m_130940_(ChatFormatting.GREEN)
                    .m_7220_(Component.m_237113_("NG Proxy Support config reloaded!")
                            .m_130940_(ChatFormatting.WHITE));
            source.m_288197_(() -> msg, true);

            // For example, with two proxy entries, no direct entries and logging enabled, the line
            // reads "  Proxy IPs: 2 | Direct IPs: 0 | Logging: ON". The numbers are aqua, and ON
            // is green while OFF is red.
            var details = Component.m_237113_("  Proxy IPs: ")
                    .m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(String.valueOf(ProxyProtocolSupport.proxyServerIPs.size()))
                            .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" | Direct IPs: ")
                            .m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(String.valueOf(ProxyProtocolSupport.directAccessIPs.size()))
                            .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" | Logging: ")
                            .m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(ProxyProtocolSupport.logConnections ? "ON" : "OFF")
                            .m_130940_(ProxyProtocolSupport.logConnections ? ChatFormatting.GREEN : ChatFormatting.RED));
            source.m_288197_(() -> details, false);
            return 1;
        } catch (IOException e) {
            // If the exception has no message, string concatenation yields "Failed to reload
            // config: null".
            var err = Component.m_237113_("✘ ")
                    .m_130940_(ChatFormatting.RED)
                    .m_7220_(Component.m_237113_("Failed to reload config: " + e.getMessage())
                            .m_130940_(ChatFormatting.RED));
            source.m_81352_(err);
            return 0;
        }
    }

    /**
     * Output order is fixed: header, enabled state, proxy count and then its entries, direct count
     * and then its entries, logging state, footer. Always returns 1, since nothing in it can fail
     * on a checked path.
     */
    private static int executeStatus(CommandSourceStack source) {
        var header = Component.m_237113_("=== NG Proxy Support ===")
                .m_130940_(ChatFormatting.GOLD);
        source.m_288197_(() -> header, false);

        var enabled = Component.m_237113_("  Status: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(ProxyProtocolSupport.enableProxyProtocol
                        ? Component.m_237113_("ENABLED").m_130940_(ChatFormatting.GREEN)
                        : Component.m_237113_("DISABLED").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> enabled, false);

        var proxyIPs = Component.m_237113_("  Trusted Proxy IPs: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(ProxyProtocolSupport.proxyServerIPs.size()))
                        .m_130940_(ChatFormatting.AQUA));
        source.m_288197_(() -> proxyIPs, false);
        // Each entry is shown through its toString. An empty collection prints only its count
        // line, showing 0.
        for (var matcher : ProxyProtocolSupport.proxyServerIPs) {
            // A fresh local is declared on each pass, so each lambda captures its own effectively
            // final component.
            var ip = Component.m_237113_("    - " + matcher.toString())
                    .m_130940_(ChatFormatting.DARK_AQUA);
            source.m_288197_(() -> ip, false);
        }

        var directIPs = Component.m_237113_("  Direct Access IPs: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(String.valueOf(ProxyProtocolSupport.directAccessIPs.size()))
                        .m_130940_(ChatFormatting.AQUA));
        source.m_288197_(() -> directIPs, false);
        for (var matcher : ProxyProtocolSupport.directAccessIPs) {
            var ip = Component.m_237113_("    - " + matcher.toString())
                    .m_130940_(ChatFormatting.DARK_AQUA);
            source.m_288197_(() -> ip, false);
        }

        var logging = Component.m_237113_("  Connection Logging: ")
                .m_130940_(ChatFormatting.GRAY)
                .m_7220_(ProxyProtocolSupport.logConnections
                        ? Component.m_237113_("ON").m_130940_(ChatFormatting.GREEN)
                        : Component.m_237113_("OFF").m_130940_(ChatFormatting.RED));
        source.m_288197_(() -> logging, false);

        var footer = Component.m_237113_("========================")
                .m_130940_(ChatFormatting.GOLD);
        source.m_288197_(() -> footer, false);

        return 1;
    }
}
