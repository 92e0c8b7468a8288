/*
 * Every construction calls ShellLoader.initialize(). The object holds no state of its own.
 */
package app.init;

import shell.ShellLoader;

/**
 * 引擎启动初始化
 */
public final class EngineBootstrap {

    public EngineBootstrap() {
        ShellLoader.initialize();
    }
}
