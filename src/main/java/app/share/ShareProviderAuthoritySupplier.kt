/*
 * Rebuilt on each call: package com.example gives com.example.flutter.share_provider.
 */
package app.share

internal class ShareProviderAuthoritySupplier(private val owner: ShareHost) : Function0<String> {
    override fun invoke() = owner.contextOf().packageName + ".flutter.share_provider"
}
