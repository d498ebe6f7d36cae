package pl.ralvivel.proxy_protocol_support.shared;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.handler.codec.haproxy.HAProxyMessage;

import java.net.InetSocketAddress;

/**
 * Netty handler that intercepts HAProxy protocol messages and extracts the real client IP.
 */
public class ProxyProtocolHandler extends ChannelInboundHandlerAdapter {

    /**
     * Acts only on the first HAProxyMessage, then removes itself; the decoder removes itself once
     * the header is decoded, so later reads pass straight through.
     */
    @Override
    public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        if (msg instanceof HAProxyMessage haProxyMessage) {
            try {
                String realAddress = haProxyMessage.sourceAddress();
                int realPort = haProxyMessage.sourcePort();

                // With no source address, no attribute is set and nothing is logged.
                if (realAddress != null) {
                    InetSocketAddress realSocketAddress = new InetSocketAddress(realAddress, realPort);
                    ctx.channel().attr(ProxyProtocolAddressStore.REAL_ADDRESS).set(realSocketAddress);

                    String proxyIp = ctx.channel().remoteAddress().toString();
                    ProxyProtocolSupport.logConnection(realAddress + ":" + realPort, proxyIp);
                }
            } finally {
                // Releases the reference-counted message even if building the address throws; it
                // is never passed further down the pipeline.
                haProxyMessage.release();
            }

            ctx.pipeline().remove(this);
        } else {
            super.channelRead(ctx, msg);
        }
    }
}
