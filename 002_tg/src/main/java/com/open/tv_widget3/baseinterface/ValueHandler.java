package com.open.tv_widget3.baseinterface;

/**
 * 值处理器接口
 * 处理接收到的值并返回处理结果
 */
public interface ValueHandler {
    /**
     * 接受值进行处理
     * @param value 要处理的值
     * @return true表示处理成功
     */
    boolean accept(Object value);
}
