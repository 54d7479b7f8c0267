package com.android.basesupport.conf;

import android.util.Log;

import java.util.HashMap;

import org.apache.commons.lang3.ArrayUtils;

/**
 * ConfMan (Configuration Manager) is responsible for managing the default
 * configuration of the app.
 */

public class ConfMan {
    private static final String LOG_TAG = ConfMan.class.getSimpleName();
    protected static final String LOG_PATTERN = "Key %s expected %s but value was a %s. The default value %s was returned.";
    private HashMap<String, Object> mConfTable;
    
    /**
     * Set the confs to be used by this ConfMan. This method populates
     * the internal configuration data structure, flattening every conf in
     * an internal collection.
     */  
    public void init(Conf... confs) {
        // Rebuilt on every call, so a second init drops all keys from earlier confs rather than
        // merging with them.
        mConfTable = new HashMap<String, Object>();
        if (!ArrayUtils.isEmpty(confs)) {
            for (Conf conf : confs) {
                // Later confs overwrite earlier ones on the same key.
                mConfTable.putAll(conf.getConfContent());
            }
        }
    }

    /**
     * Returns defaultValue when the key is absent, maps to null, or holds another type. A type
     * mismatch is logged, never thrown. Throws if init was never called.
     */
    public <T> T getPrimitive(String key, Class<T> primitiveClass, T defaultValue) {
        Object value = mConfTable.get(key);
        if (value != null) {
            try {
                // cast does not convert numbers: an Integer stored under a key read with getLong
                // falls back to 0L.
                defaultValue = primitiveClass.cast(value); 
            } catch (ClassCastException e) {
                typeWarning(key, value, primitiveClass.getName(), defaultValue, e);
            }
        }        
        return defaultValue;
    }
 
    public int getInt(String key) {
        return getPrimitive(key, Integer.class, 0).intValue();
    }

    public long getLong(String key) {
        return getPrimitive(key, Long.class, 0L).longValue();
    }
    
    public double getDouble(String key) {
        return getPrimitive(key, Double.class, 0D).doubleValue();
    }
    
    public String getString(String key) {
        // Null when the key is missing or is not a String.
        return getPrimitive(key, String.class, null);
    }

    public boolean getBoolean(String key) {
        return getPrimitive(key, Boolean.class, false).booleanValue();
    }
    
    private void typeWarning(String key, Object value, String castClassName, Object defaultValue,
            ClassCastException e) {
        Log.w(LOG_TAG, String.format(LOG_PATTERN, key, castClassName, value.getClass()
                .getName(), defaultValue == null ? "<null>" : defaultValue));

        Log.w(LOG_TAG, "Attempt to cast generated internal exception:", e);
    }
}
