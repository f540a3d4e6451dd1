package com.cm.base.infoc.model;

/**
 * 联网类型
 */
public enum NetworkType {
    /**
     * Which connections may be used: Wi-Fi alone, or any.
     */
    ONLY_WIFI,    // 只有Wi-Fi状态下可以联网
    All    // 不管何种联网方式都联网
}
