package com.open.tv_widget3.baseinterface;

/**
 * 边界检测接口
 * 定义检测是否在边缘位置的接口
 */
public interface EdgeChecker {
    /**
     * 检查是否在第一列
     * @return true表示在第一列
     */
    boolean isInFirstColumn();
    
    /**
     * 检查是否在第一行
     * @return true表示在第一行
     */
    boolean isInFirstRow();
    
    /**
     * 检查是否在最后一行
     * @return true表示在最后一行
     */
    boolean isInLastRow();
    
    /**
     * 检查是否在起始位置
     * @return true表示在起始位置
     */
    boolean isAtStart();
}
