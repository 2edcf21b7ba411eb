/*
 * Maps the configured strategy to a Checker and creates the default dialog content. LuaBlocker
 * shows the dialog on the given activity and makes off-main-thread check calls wait on a one-shot
 * latch until the user agrees. ActivityBlocker never blocks and shows the dialog in a separate
 * activity.
 */
package com.torbenix.unisdk.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.CountDownLatch;

/**
 * 处理隐私协议显示和检测的策略工厂
 */
public class StrategyFactory {

    /**
     * 基于app的配置，返回对应的隐私协议显示和检测策略
     * @param strategy
     * @return
     */
    public static Checker genChecker(PrivacyStrategy strategy) {
        switch (strategy) {
            case LUA:
                return new LuaBlocker();
            // Every strategy other than LUA falls back to the activity-hosted dialog.
            default:
                return new ActivityBlocker();
        }
    }

    public static IAgreementContent genAgreementContent(Activity activity, Checker.CheckCallback callback) {
        return new EjoyAgreementContent(activity, callback);
    }

    public interface IAgreementContent {
        void show();
    }

    // 采用Lua阻塞方式对隐私协议进行检查
    private static final class LuaBlocker implements Checker {
        // 值为1的CountDownLatch
        private CountDownLatch mLuaBlockLatch;

        LuaBlocker() {
            mLuaBlockLatch = new CountDownLatch(1);
        }

        @Override
        public void check() {
            Log.d("LuaBlocker#check","tryLock");
            // The main thread is not blocked, since the dialog is built on it and could not
            // appear; main-thread calls return at once.
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                Log.d("LuaBlocker#check", "await");
                try {
                    // Returns at once if the latch was already released; an interrupt ends the
                    // wait early while the agreement is still pending.
                    mLuaBlockLatch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void show(Activity activity, final Checker.CheckCallback callback) {
            Log.d("LuaBlocker#show", "AgreementContent show");
            // 包装对象
            IAgreementContent content = StrategyFactory.genAgreementContent(activity, new Checker.CheckCallback() {
                @Override
                public void onFinish() {
                    // Waiting threads are released before the caller's callback runs.
                    releaseBlockLua();
                    callback.onFinish();
                }
            });
            content.show();
        }

        public void releaseBlockLua() {
            Log.d("LuaBlocker#check","releaseLock");
            // The latch holds one count, so one release frees all present and future waiters;
            // further calls have no effect.
            mLuaBlockLatch.countDown();
        }
    }

    // 拉起一个Activity，在其上显示dialog进行隐私协议处理
    private static final class ActivityBlocker implements Checker {

        @Override
        public void check() {
            Log.d("ActivityBlocker#check","do nothing");
        }

        @Override
        public void show(final Activity activity, final Checker.CheckCallback callback) {
            Log.d("ActivityBlocker#show","startActivity");
            // Handed over through a static field because the system creates the new activity; it
            // must be set before startActivity.
            AgreementActivity.callback = callback;
            activity.startActivity(new Intent(activity, AgreementActivity.class));
        }
    }
}
