package app.share

import app.flutter.channel.MediaTypes

internal class ShareProviderAuthoritySupplier(private val owner: ShareHost) : Function0<String> {
    /**
     * Read on each call from the host's context, joining its package name with the share_provider
     * suffix.
     */
    override fun invoke() = MediaTypes.concat(owner.contextOf().packageName, ".flutter.share_provider")
}
