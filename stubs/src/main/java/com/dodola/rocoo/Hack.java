package com.dodola.rocoo;

/**
 * Stand-in for RocooFix's Hack: an empty marker class that the hotfix tool had its classes refer
 * to, so that they are not pre-verified. It does nothing.
 */
public class Hack {
}
