/*
 * Reports an upload outcome: failure without data, or success with bytes.
 */
package com.cm.base.infoc.callback;

/**
 * 成功和失败回调
 */
public interface UploadCallback {
    void onFailure();

    void onSuccess(byte[] content);
}
