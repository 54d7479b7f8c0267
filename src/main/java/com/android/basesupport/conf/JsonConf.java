package com.android.basesupport.conf;

import java.util.Map;

/**
 * JSON based configuration. Currently provides no configuration items.
 */
public class JsonConf implements Conf {


    @Override
    public Map<String, ?> getConfContent() {
        // ConfMan.init calls putAll on this result, so passing a JsonConf there throws.
        return null;
    }

}
