package com.android.basesupport.conf;

import java.util.Map;

/**
 * Implemented by classes that provide configuration items to a {@link ConfMan}.
 * The configuration items provided by this class will be used by ConfMan.
 * More than one Conf may be registered at once.
 */
public interface Conf {
    /**
     * Get the configuration items exposed by this Conf. The configuration items
     * are key value based, where the key is always a string.
     * When several Confs are registered with the same key, the value of the
     * Conf registered last wins.
     */
    Map<String, ?> getConfContent();
}
