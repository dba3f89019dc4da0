package com.jaldanor.inspect.wxapi;

/**
 * The outcome of a WeChat share.
 */
public interface OnResponseListener {
    void onSuccess();

    /**
     * The message is meant to be shown to the user.
     */
    void onFail(String message);

    void onCancel();
}
