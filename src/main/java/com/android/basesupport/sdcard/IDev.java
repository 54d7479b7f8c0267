/*
 * Package-private contract that returns a DevInfo for external storage and one for internal
 * storage.
 */
package com.android.basesupport.sdcard;

interface IDev {
    public DevInfo getExternalInfo();
    public DevInfo getInternalInfo();
}
