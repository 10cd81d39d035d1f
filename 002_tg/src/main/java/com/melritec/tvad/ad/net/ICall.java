/*
 * Callback pair that receives either a request's response text or an error message.
 */
package com.melritec.tvad.ad.net;

import org.json.JSONException;

public interface ICall {
	void onComplete(String result) throws JSONException;
	void onError(String error);
}
