/*
 * Forge entry point that puts itself on the Forge event bus so its two handlers receive events. At
 * server start it points Configuration at the Forge config directory, loads the config and
 * initializes ProxyProtocolSupport. It also sets the log directory. When commands are registered
 * it adds the proxyprotocol tree.
 */
package pl.ralvivel.proxy_protocol_support.forge;

import java.io.IOException;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolSupport;
import pl.ralvivel.proxy_protocol_support.shared.config.Configuration;

@Mod("proxy_protocol_support")
public class ProxyProtocolMod {

    private static final Logger LOGGER = LoggerFactory.getLogger("ng_proxy_support");

    public ProxyProtocolMod() {
        // Registering the instance, not the class, is what lets the non-static @SubscribeEvent
        // methods receive events.
        MinecraftForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        try {
            var configDir = FMLPaths.CONFIGDIR.get();
            Configuration.setConfigDirPath(configDir);
            var config = Configuration.getConfig();

            ProxyProtocolSupport.initialize(config);
            // With a config directory of <game>/config, logs go to the sibling <game>/logs.
            var logDir = configDir.getParent().resolve("logs");
            ProxyProtocolSupport.setLogDirectory(logDir);

            LOGGER.info("NG Proxy Support v1.0.0 loaded successfully on Forge 1.20.1!");
        } catch (IOException e) {
            // Only logged; server startup continues. Steps after the failing call, such as setting
            // the log directory, are skipped.
            LOGGER.error("Failed to initialize NG Proxy Support!", e);
        }
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(ProxyProtocolCommand.register());
    }
}
