/*
 * Eagerly created singleton whose onTerminate ends the current process.
 */
package com.mg.usercentersdk.platform.payment;

import android.os.Process;

/**
 * 应用级的单例, onTerminate 结束整个应用进程。
 */
public class AgentApplication {
    private static AgentApplication instance = new AgentApplication();

    private AgentApplication() {}

    public static AgentApplication getInstance() {
        return instance;
    }

    public void onTerminate() {
        // Kills the calling process by its own pid, so no code after this call runs.
        Process.killProcess(Process.myPid());
    }
}
