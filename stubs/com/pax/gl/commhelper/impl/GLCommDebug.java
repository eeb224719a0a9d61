package com.pax.gl.commhelper.impl;

/**
 * Stand-in for the PAX GL comm helper's debug switch; the level is only kept.
 */
public class GLCommDebug {
    public enum EDebugLevel { DEBUG_LEVEL_NONE, DEBUG_LEVEL_ALL }

    private static EDebugLevel level = EDebugLevel.DEBUG_LEVEL_NONE;

    public static void setDebugLevel(EDebugLevel debugLevel) {
        level = debugLevel;
    }
}
