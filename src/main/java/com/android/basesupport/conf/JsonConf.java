package com.android.basesupport.conf;

import java.util.Collections;
import java.util.Map;

/**
 * JSON based configuration. Currently provides no configuration items.
 */
public class JsonConf implements Conf {


    @Override
    public Map<String, ?> getConfContent() {
        return Collections.emptyMap();
    }

}
