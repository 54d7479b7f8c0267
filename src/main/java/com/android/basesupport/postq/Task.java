/*
 * Serializable unit of work whose doTask returns true on success, letting the queues drop it;
 * getParam returns null unless overridden.
 */
package com.android.basesupport.postq;

import java.io.Serializable;

public abstract class Task<Param> implements Serializable {
    private static final long serialVersionUID = 7995886701605625436L;

    public Param getParam() {
        return null;
    }

    public abstract boolean doTask();

}
