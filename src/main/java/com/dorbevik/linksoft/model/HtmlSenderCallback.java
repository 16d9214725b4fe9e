/*
 * Receives the outcome of one HTTP request, with exactly one of the two methods meant to be called
 * per request.
 */
package com.dorbevik.linksoft.model;

/**
 * Answer of BasicActivity.basicOkhttp: the body on success, OnFailed on a failure or HTTP error.
 * Both may be called on the network thread.
 */
public interface HtmlSenderCallback {

    void onSuccess(String result);

    void OnFailed();
}
