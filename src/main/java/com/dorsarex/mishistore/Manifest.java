/*
 * Names the app's custom push-message permission string for use in code.
 */
package com.dorsarex.mishistore;

/**
 * <p/>
 * Description:权限类
 */

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE =
                "com.dorsarex.mishistore.permission.JPUSH_MESSAGE";
    }
}
