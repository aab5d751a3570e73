/*
 * Hands out one lazily created Handler on the main Looper, so tasks posted to it run on the UI
 * thread.
 */
package meng52;

import android.os.Handler;
import android.os.Looper;

/**
 * 主线程Handler，用于在主线程执行任务
 */
public class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
