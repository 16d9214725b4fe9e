/*
 * Declares a callback that receives a string tag from a JavaScript call.
 */
package com.dorbevik.linksoft.util;

public interface WebViewJavaScriptFunction {

	void onJsFunctionCalled(String tag);

}
