package com.open.tv_widget3.baseinterface;

/**
 * 项目操作处理器接口
 * 处理列表项的各种操作事件
 */
public interface ItemActionHandler {
    /**
     * 处理项目操作
     * @param action 操作类型
     * @param data 操作数据
     * @return true表示处理成功
     */
    boolean handleAction(int action, Object data);
}
