package cn.melbenex.library.thread.task;

/** A background task with its kind and priority. */
public abstract class NGRunnable implements Runnable {
    private final NGRunnableEnum type;
    private final NGRunnablePriority priority;

    public NGRunnable(NGRunnableEnum type, NGRunnablePriority priority) {
        this.type = type;
        this.priority = priority;
    }

    public NGRunnableEnum getType() {
        return type;
    }

    public NGRunnablePriority getPriority() {
        return priority;
    }
}
