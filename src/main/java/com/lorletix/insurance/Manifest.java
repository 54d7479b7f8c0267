/*
 * Holds one custom permission name as a string constant.
 */
package com.lorletix.insurance;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.lorletix.insurance.permission.JPUSH_MESSAGE" ;
    }
}
