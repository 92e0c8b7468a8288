/*
 * Stores itself in a static field in onCreate so that getApp and getContext work from anywhere.
 * Calling them before onCreate throws, because the lateinit field is still unset.
 */
package com.youdao.homework_student

import android.app.Application
import android.content.Context

class App : Application() {
    private var clipboardEnabled = false

    override fun onCreate() {
        super.onCreate()
        app = this
    }

    /** The user's answer to the privacy policy, which allows reading the clipboard. */
    fun setClipboardEnabled(enabled: Boolean) {
        clipboardEnabled = enabled
    }

    companion object {
        private lateinit var app: App

        @JvmStatic
        fun getApp(): App = app

        @JvmStatic
        fun getContext(): Context = app
    }
}
