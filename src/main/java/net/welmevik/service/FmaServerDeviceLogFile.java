/*
 * Uploads a log file as a multipart part named "logdata" with type application/octet-stream, in
 * browser-compatible mode, to the device's log resource. The object passes itself as the receiver,
 * and its callback only logs and calls sessionClose().
 */
package net.welmevik.service;

import android.content.Context;

import java.io.File;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

public class FmaServerDeviceLogFile extends FmaServer implements IHttpResponseReciever {
	private static final String TAG = "FmaServerDeviceLogFile";
	
	public FmaServerDeviceLogFile(Context context) {
		super(context);		
	}
	
	public int exFileUpload(File file, String deviceId) {
		FmaLogger.put(Level.DEBUG, TAG, "exFileUpload()");
		FmaLogger.put(Level.DEBUG, TAG, "  file is " + file.getName());
		FmaLogger.put(Level.DEBUG, TAG, "  deviceId is " + deviceId);
		FileBody filebody = new FileBody(file, "application/octet-stream");
    	MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
    	multipartEntity.addPart("logdata",filebody);
    	String url = "http://service.example/devices/" + deviceId + "/log";
    	sendPostMultipartEntity(url, multipartEntity, this);
    	// Returns 0 whatever sendPostMultipartEntity does, so callers cannot detect a failed
    	// upload from this value.
    	return 0;
	}
	@Override
	public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
		FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec()");
		sessionClose();
	}
	

}
