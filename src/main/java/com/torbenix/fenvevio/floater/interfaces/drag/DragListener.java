package com.torbenix.fenvevio.floater.interfaces.drag;

/**
 * Drag positions reported by a draggable view, in screen coordinates.
 */
public interface DragListener {
    void onStart(float x, float y);

    void onMoving(float x, float y);

    void onDrop(float x, float y);

    void onCancel(float x, float y);
}
