/*
 * Callback through which these FmaServer subclasses receive a request's status code and response.
 */
package net.welmevik.service;

import android.content.Context;

import org.apache.http.HttpResponse;

public interface IHttpResponseReciever {
	public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse);
}
