package pl.ralvivel.proxy_protocol_support.shared;

import io.netty.util.AttributeKey;

import java.net.InetSocketAddress;

/**
 * Stores the real IP address extracted from HAProxy protocol on a Netty channel.
 */
public class ProxyProtocolAddressStore {

    /**
     * A per-channel attribute set by ProxyProtocolHandler once it has decoded the HAProxy header.
     */
    public static final AttributeKey<InetSocketAddress> REAL_ADDRESS = AttributeKey.valueOf("ng_proxy_real_address");
}
