// Stand-in for the Forge dedicated server.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioServerSocketChannel;

import java.util.Scanner;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.server.ServerStartingEvent;

import pl.ralvivel.proxy_protocol_support.forge.ProxyProtocolMod;
import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolSupport;

public class Main {

    public static CommandDispatcher<CommandSourceStack> start() {
        var mod = new ProxyProtocolMod();
        var dispatcher = new CommandDispatcher<CommandSourceStack>();
        mod.onRegisterCommands(new RegisterCommandsEvent(dispatcher));
        mod.onServerStarting(new ServerStartingEvent());
        return dispatcher;
    }

    public static void main(String[] args) throws InterruptedException {
        var dispatcher = start();
        new ServerBootstrap().group(new NioEventLoopGroup()).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<>() {
                    @Override
                    protected void initChannel(Channel channel) {
                        // Unlike the real server, channels get no Minecraft Connection, so
                        // ConnectionMixin never runs and only initChannel applies.
                        ProxyProtocolSupport.initChannel(channel);
                    }
                })
                .bind("127.0.0.1", Integer.getInteger("server.port", 25565)).sync();
        var source = new CommandSourceStack(4, System.out);
        var console = new Scanner(System.in);
        while (console.hasNextLine()) {
            try {
                dispatcher.execute(console.nextLine(), source);
            } catch (RuntimeException e) {
                System.out.println(e.getMessage());
            }
        }
        System.exit(0);
    }
}
