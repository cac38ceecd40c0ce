package com.pelranor.mobconnector.listener;

/**
 * 摇杆监听器 (JoystickController, RadialPad)
 */
public interface LayoutListener {
    /**
     * 摇杆事件回调
     * @param eventType 0 press, 1 release, 2 drag
     * @param direction the direction code
     * @param x horizontal position or strength
     * @param y vertical position or strength
     */
    void onLayoutChanged(int eventType, int direction, float x, float y);
}
