package com.rallanix.kwe.workanalysis;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Get strings and error messages from the resource bundle properties.
 */
public class Texts {
    private static final String BUNDLE_NAME = "com.rallanix.kwe.workanalysis.TextsBundle";

    private static final ResourceBundle RESOURCE_BUNDLE =
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Texts() {
    }

    /**
     * returns the string value indicated by the key.  If no item is found
     * in the resource bundle the key is returned enclosed in '!' characters.
     * @param key key to the ResourceBundle
     * @return the string corresponding to key <code>key</code>
     * 
     * @see java.util.ResourceBundle
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
