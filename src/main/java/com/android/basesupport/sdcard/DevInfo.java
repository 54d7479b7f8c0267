/*
 * Plain holder for four strings that describe one storage device: label, mount point, path and
 * sysfs path. Anyone can read them through the public getters, but only this package or a subclass
 * can fill them in through the protected setters.
 */
package com.android.basesupport.sdcard;

public class DevInfo {

    private String label;
    private String mount_point;
    private String path;
    private String sysfs_path;

    public String getLabel() {
        return label;
    }

    protected void setLabel(String label) {
        this.label = label;
    }

    public String getMount_point() {
        return mount_point;
    }

    protected void setMount_point(String mount_point) {
        this.mount_point = mount_point;
    }

    public String getPath() {
        return path;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    public String getSysfs_path() {
        return sysfs_path;
    }

    protected void setSysfs_path(String sysfs_path) {
        this.sysfs_path = sysfs_path;
    }
}
