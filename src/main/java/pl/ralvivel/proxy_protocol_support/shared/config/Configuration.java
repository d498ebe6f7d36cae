/*
 * Loads settings from JSON with Gson, writing a file of defaults on first use, and caches the last
 * parsed result in a static field. setConfigDirPath must be called before either loader.
 */
package pl.ralvivel.proxy_protocol_support.shared.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * The settings that Gson reads from proxy_protocol_support.json in the config directory.
 */
public class Configuration {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static Path configDirPath;
    private static Configuration config;

    public boolean enableProxyProtocol;
    /**
     * Gson builds instances through the implicit no-arg constructor, so keys missing from the file
     * keep these values.
     */
    public List<String> proxyServerIPs = List.of("127.0.0.1/32");
    public List<String> directAccessIPs = List.of();
    public boolean logConnections = true;

    public static void setConfigDirPath(Path path) {
        configDirPath = path;
    }

    public static Configuration getConfig() throws IOException {
        return config != null ? config : reloadConfig();
    }

    public static Configuration reloadConfig() throws IOException {
        var file = configDirPath.resolve("proxy_protocol_support.json");
        if (Files.notExists(file)) {
            Files.createDirectories(configDirPath);
            Files.writeString(file, GSON.toJson(new Configuration()));
        }
        // The cache is replaced only after reading and parsing both succeed, so a failed reload
        // leaves the previous config in place.
        return config = GSON.fromJson(Files.readString(file), Configuration.class);
    }
}
