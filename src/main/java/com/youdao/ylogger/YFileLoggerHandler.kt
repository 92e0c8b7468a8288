/*
 * Writes leveled log lines through the native `ylogger` library. When `asyncEnabled` is set, both
 * appends and flushes are posted as messages to one `HandlerThread`. The native calls then run on
 * that thread in the order they were posted. Otherwise they run on the caller's thread. Each level
 * method builds lines of the form prefix + level letter + tag + text. `logLevel` is only reported
 * through `getLevel`, and `YLogger` compares it with each message's threshold.
 */
package com.youdao.ylogger

import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import com.youdao.ylogger.util.LogPrefix

class YFileLoggerHandler(private val asyncEnabled: Boolean, private var logLevel: Int) :
    LogHandler {
    /**
     * This is non-null only in async mode, and `appendLog` and `flush` test it to choose between
     * posting and calling native code directly.
     */
    private var handlerThread: HandlerThread? = null

    private var handler: Handler? = null

    init {
        // Loads the native library before any external method of this class can be called.
        System.loadLibrary("ylogger")
        if (asyncEnabled) {
            handlerThread = HandlerThread("ylogger_thread")
            handlerThread?.start()
            // The handler is bound to the new thread's looper, so `handleMessage` runs there one
            // message at a time.
            handler = object : Handler(handlerThread!!.looper) {
                override fun handleMessage(msg: Message) {
                    when (msg.what) {
                        // Only `appendLog` sends `APPEND_LOG`, and it always sets `obj` to a
                        // String, so this cast holds.
                        APPEND_LOG -> appendLogNative(msg.obj as String)
                        FLUSH_LOG -> flushBufferToFileNative()
                    }
                }
            }
        }
    }

    external fun appendLogNative(log: String)
    private fun appendLog(log: String) {
        if (handlerThread != null) {
            val message = Message.obtain(handler)
            message.what = APPEND_LOG
            message.obj = log
            handler?.sendMessage(message)
        } else {
            appendLogNative(log)
        }
    }

    override fun flush() {
        if (handlerThread != null) {
            // The flush is queued behind appends already posted, so it runs after them; this call
            // returns before the flush happens.
            handler?.sendEmptyMessage(FLUSH_LOG)
        } else {
            flushBufferToFileNative()
        }
    }

    external fun flushBufferToFileNative()

    companion object {
        // These are private codes for the two message kinds, read in `handleMessage`.
        private const val APPEND_LOG = 1001
        private const val FLUSH_LOG = 1002
    }

    override fun debug(tag: String, msg: String) {
        var message = msg
        // long messages are written as several lines of at most 600 chars
        if (message.length > 600) {
            while (message.length > 600) {
                val debugSub = message.substring(0, 600)
                message = message.substring(600)
                appendLog(LogPrefix.build() + " D/" + tag + ": " + debugSub)
            }
        }
        appendLog(LogPrefix.build() + " D/" + tag + ": " + message)
    }

    override fun warn(tag: String, msg: String) {
        var message = msg
        if (message.length > 600) {
            // The same 600-char split as `debug`, with the `W/` marker.
            while (message.length > 600) {
                val debugSub = message.substring(0, 600)
                message = message.substring(600)
                appendLog(LogPrefix.build() + " W/" + tag + ": " + debugSub)
            }
        }
        appendLog(LogPrefix.build() + " W/" + tag + ": " + message)
    }

    override fun info(tag: String, msg: String) {
        var message = msg
        if (message.length > 600) {
            // The same 600-char split as `debug`, with the `I/` marker.
            while (message.length > 600) {
                val debugSub = message.substring(0, 600)
                message = message.substring(600)
                appendLog(LogPrefix.build() + " I/" + tag + ": " + debugSub)
            }
        }
        appendLog(LogPrefix.build() + " I/" + tag + ": " + message)
    }

    override fun error(tag: String, msg: String) {
        var message = msg
        if (message.length > 600) {
            // The same 600-char split as `debug`, with the `E/` marker.
            while (message.length > 600) {
                val debugSub = message.substring(0, 600)
                message = message.substring(600)
                appendLog(LogPrefix.build() + " E/" + tag + ": " + debugSub)
            }
        }
        appendLog(LogPrefix.build() + " E/" + tag + ": " + message)
    }

    /**
     * This returns the configured level only; this class itself writes every message it is given.
     */
    override fun getLevel(): Int {
        return logLevel
    }
}
