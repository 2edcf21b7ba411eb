package com.torbenix.fenvevio.floater.interfaces.drag;

public class DragEvent {

    public enum Status {
        IDLE,
        START,
        MOVING,
        DROP,
        CANCEL
    }
}
