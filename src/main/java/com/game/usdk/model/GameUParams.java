/*
 * Read-only view over the loaded properties. Values come back either as raw strings or as ints.
 */
package com.game.usdk.model;

import java.util.Properties;

/**
 * The union settings read from assets/config_sdk.properties.
 */
public class GameUParams {

    private final Properties properties;

    public GameUParams(Properties properties) {
        this.properties = properties;
    }

    public String getString(String key) {
        return properties.getProperty(key);
    }

    /** The value as an int, 0 when it is missing or not a number. */
    public int getInt(String key) {
        try {
            // For example, " 42 " gives 42. "4.5" throws NumberFormatException, and a missing key
            // throws NullPointerException at trim; both are caught here and return 0.
            return Integer.parseInt(getString(key).trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
