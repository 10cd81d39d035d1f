package com.open.tv_widget3.baseinterface;

/**
 * 电视遥控器按键监听接口
 * 定义电视遥控器常用按键的处理方法
 */
public interface TVKeyListener {
    /**
     * 处理上方向键
     * @param data 相关数据
     * @return true表示事件已处理，false表示继续传播
     */
    boolean onKeyUp(Object data);
    
    /**
     * 处理下方向键
     * @param data 相关数据
     * @return true表示事件已处理，false表示继续传播
     */
    boolean onKeyDown(Object data);
    
    /**
     * 处理左方向键
     * @param data 相关数据
     * @return true表示事件已处理，false表示继续传播
     */
    boolean onKeyLeft(Object data);
    
    /**
     * 处理右方向键
     * @param data 相关数据
     * @return true表示事件已处理，false表示继续传播
     */
    boolean onKeyRight(Object data);
    
    /**
     * 处理确认键
     * @param data 相关数据
     * @return true表示事件已处理，false表示继续传播
     */
    boolean onKeyOk(Object data);
}
