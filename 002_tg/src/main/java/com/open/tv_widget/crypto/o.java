package com.open.tv_widget.crypto;

/**
 * Menu-label pass-through called by PlayerMenu for each label it shows; the label comes back unchanged.
 */
public class o {
    public static String a(String text) {
        return text;
    }
}
