package com.open.tv_widget3.baseinterface;

/**
 * 焦点处理器接口
 * 定义焦点处理的标准接口
 */
public interface FocusHandler {
    /**
     * 处理焦点
     * @param position 焦点位置信息，null表示使用最近的焦点
     * @return true表示处理成功
     */
    boolean handleFocus(Object position);
}
