package cn.melbenex.library.thread.task;

public enum NGRunnablePriority {
    LOW, NORMAL, HIGH
}
