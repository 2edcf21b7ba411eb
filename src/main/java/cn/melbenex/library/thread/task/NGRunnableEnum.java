package cn.melbenex.library.thread.task;

/** Kind of a background task; each kind runs on its own pool. */
public enum NGRunnableEnum {
    NETWORK, IO, NORMAL
}
