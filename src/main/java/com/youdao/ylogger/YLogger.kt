/*
 * A process-wide logger facade over the native `ylogger` library. `init` registers one
 * `YFileLoggerHandler` and configures the native side, and it takes effect only on its first call.
 * Each `logX` method fans the message out to the registered handlers. Before `init`, the handler
 * list is empty, so log calls do nothing.
 */
package com.youdao.ylogger

object YLogger {
    private var initialized = false
    private val handlers: ArrayList<LogHandler> = ArrayList()
    init {
        System.loadLibrary("ylogger")
    }

    fun init(cacheDirPath: String,logFileDirPath:String,appName:String?,logEnabled:Boolean,
             asyncEnabled:Boolean,logLevel:Int,flushAtOnce:Boolean) {
        // Later calls return here even with different arguments, so the first configuration stays
        // in place.
        if (initialized) {
            return
        }
        handlers.add(YFileLoggerHandler(asyncEnabled,logLevel))
        nativeInit(cacheDirPath,logFileDirPath, appName, logEnabled,flushAtOnce)
        // This is set only after `nativeInit` returns, so an exception there leaves the logger
        // uninitialized.
        initialized = true
    }

    private external fun nativeInit(
        logAddress: String,
        logFilePath: String,
        appName: String?,
        logEnabled: Boolean,
        flushAtOnce: Boolean
    )

    external fun getLogFilePath():String?

    fun flushAll() {
        handlers.forEach{
            it.flush()
        }
    }

    // a handler receives a message when its level is at least the message's threshold
    fun logDebug(tag: String, msg: String,
                 filter: (LogHandler) -> Boolean = { true }
    ) {
        handlers.forEach {
            // A handler at level 3 receives info, warn and error, but not debug, which needs 4.
            if (it.getLevel() >= 4 && filter.invoke(it)) {
                it.debug(tag,msg)
            }
        }
    }

    fun logError(tag: String, msg: String,
                 filter: (LogHandler) -> Boolean = { true }
    ) {
        handlers.forEach {
            if (it.getLevel() >= 1 && filter.invoke(it)) {
                it.error(tag,msg)
            }
        }
    }

    fun logWarn(tag: String, msg: String,
                filter: (LogHandler) -> Boolean
    ) {
        handlers.forEach {
            if (it.getLevel() >= 2 && filter.invoke(it)) {
                it.warn(tag,msg)
            }
        }
    }

    fun logInfo(tag: String, msg: String,
                filter: (LogHandler) -> Boolean = { true }
    ) {
        handlers.forEach {
            if (it.getLevel() >= 3 && filter.invoke(it)) {
                it.info(tag,msg)
            }
        }
    }

    external fun changeLogFileName(fileName: String?)
}
