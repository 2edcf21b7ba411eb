package cn.melbenex.library.thread;

import cn.melbenex.library.thread.task.NGRunnable;
import cn.melbenex.library.thread.task.NGRunnableEnum;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs tasks in the background, one cached pool per task kind. */
public class TaskExecutor {
    private static final Map<NGRunnableEnum, ExecutorService> POOLS = new EnumMap<>(NGRunnableEnum.class);

    public static void executeTask(NGRunnable runnable) {
        ExecutorService pool;
        synchronized (POOLS) {
            pool = POOLS.get(runnable.getType());
            if (pool == null) {
                pool = Executors.newCachedThreadPool();
                POOLS.put(runnable.getType(), pool);
            }
        }
        pool.execute(runnable);
    }
}
