package com.dorsarex.mishistore;

/**
 * <p>Description: 存储App的配置类.</p>
 */

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
