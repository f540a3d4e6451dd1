/*
 * No-argument callback invoked when an operation completes.
 */
package com.cm.base.infoc.callback;

/**
 * 回调接口，无参数
 */
public interface Callback {
    void onComplete();
}
