/*
 * Extends BaseAdapter with abstract hooks to clear items and to take an owner, a focus handler and
 * a position; getEdgeChecker returns null unless a subclass overrides it.
 */
package com.open.tv_widget3.baseinterface;

import android.widget.BaseAdapter;

/**
 * 电视版适配器基类
 * 扩展BaseAdapter并提供焦点管理功能
 */
public abstract class TVBaseAdapter extends BaseAdapter {
    
    // 抽象方法：适配器必须实现的方法
    public abstract void clearItems();
    
    public abstract void setOwner(Object owner);
    
    public abstract void setFocusHandler(FocusHandler handler);
    
    public abstract void setPosition(Object position);
    
    // 可选方法：子类可以重写的方法
    public EdgeChecker getEdgeChecker() { 
        return null; 
    }
}
