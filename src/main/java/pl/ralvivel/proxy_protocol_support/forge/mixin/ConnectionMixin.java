/*
 * Hooks Minecraft's Connection class in two places. Each channel that becomes active is handed to
 * ProxyProtocolSupport.initChannel, which may add PROXY decoders or close the channel. The
 * injected m_129523_, which returns a SocketAddress, answers with the address stored on the
 * channel's REAL_ADDRESS attribute when one is set.
 */
package pl.ralvivel.proxy_protocol_support.forge.mixin;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.net.SocketAddress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolAddressStore;
import pl.ralvivel.proxy_protocol_support.shared.ProxyProtocolSupport;

/**
 * Sets up each connection for the PROXY protocol and answers its real address.
 */
@Mixin(targets = "net.minecraft.network.Connection")
public abstract class ConnectionMixin {

    @Shadow
    private Channel f_129468_;

    @Inject(method = "channelActive", at = @At("TAIL"))
    private void onChannelActive(ChannelHandlerContext ctx, CallbackInfo ci) {
        ProxyProtocolSupport.initChannel(ctx.channel());
    }

    @Inject(method = "m_129523_", at = @At("HEAD"), cancellable = true)
    private void onGetRemoteAddress(CallbackInfoReturnable<SocketAddress> cir) {
        var realAddress = f_129468_.attr(ProxyProtocolAddressStore.REAL_ADDRESS).get();
        // When the attribute is unset, the return value is left alone and m_129523_ runs its own
        // body.
        if (realAddress != null) {
            cir.setReturnValue(realAddress);
        }
    }
}
