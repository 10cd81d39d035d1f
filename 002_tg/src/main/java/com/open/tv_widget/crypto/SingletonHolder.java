/*
 * Declares only an unset private static instance field and no methods.
 */
package com.open.tv_widget.crypto;

public class SingletonHolder {
    private static SingletonHolder instance = null;
}
