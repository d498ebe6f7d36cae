/*
 * Turns one IP list entry into a Netty subnet rule and tests socket addresses against it, keeping
 * the entry's text for display.
 */
package pl.ralvivel.proxy_protocol_support.shared;

import io.netty.handler.ipfilter.IpFilterRuleType;
import io.netty.handler.ipfilter.IpSubnetFilterRule;

import java.net.InetSocketAddress;

/**
 * One entry of an IP list: a range such as 10.0.0.0/8, or a bare address alone.
 */
public class CIDRMatcher {

    private final String cidr;
    private final IpSubnetFilterRule rule;

    public CIDRMatcher(String cidr) {
        this.cidr = cidr;
        var parts = cidr.split("/", 2);
        var prefix = parts.length > 1 ? Integer.parseInt(parts[1]) : parts[0].contains(":") ? 128 : 32;
        this.rule = new IpSubnetFilterRule(parts[0], prefix, IpFilterRuleType.ACCEPT);
    }

    public boolean matches(InetSocketAddress address) {
        return rule.matches(address);
    }

    @Override
    public String toString() {
        return cidr;
    }
}
