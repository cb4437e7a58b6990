/*
 * Reports a purchase (time, status, token) with the product id in the query string. It then stores
 * the "id" from the JSON reply under that product through PurchaseId. httpResponseRec receives no
 * product id, so post() keeps it in gproductId for the callback.
 */
package net.welmevik.service;

import android.content.Context;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.PurchaseId;

import org.apache.http.HttpResponse;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FmaServerPurchase extends FmaServer implements IHttpResponseReciever {
	private static final String TAG = "FmaServerPurchase";
	
	/**
	 * Product id of the latest post() call, read by httpResponseRec.
	 */
	String gproductId;
	
	public FmaServerPurchase(Context context) {
		super(context);		
	}
	
	public int post(String productId, String time, String status, String token) {
		FmaLogger.put(Level.DEBUG, TAG, "post()");
		PostParamDatas params = new PostParamDatas();
		params.addParamData(new PostParamData("purchase[time]", time));
		params.addParamData(new PostParamData("purchase[status]", status));
		params.addParamData(new PostParamData("purchase[token]", token));

		StringEntityCreator sec = new StringEntityCreator();
		StringEntity paramEntity = sec.create(params);

		gproductId = productId;
		String url = "http://service.example/purchases.json?product=" + productId;
		sendPostStringEntity(url, paramEntity, this);
		// Returns 0 whatever sendPostStringEntity returns.
		return 0;
	}
	
	/**
	 * Reads the whole entity as text and takes its "id" field. Any exception, such as non-JSON
	 * text or a missing field, is only printed, and nothing is stored.
	 */
	private void storePurchaseId (HttpResponse httpResponse, String productId) {
		FmaLogger.put(Level.DEBUG, TAG, "storePurchaseId()");
		try {
			String jsonData = EntityUtils.toString(httpResponse.getEntity());
			FmaLogger.put(Level.DEBUG, TAG, "  jsonData is " + jsonData);
	    	JSONObject jobj = new JSONObject(jsonData);
			String purchaseId = jobj.getString("id");
			FmaLogger.put(Level.DEBUG, TAG, "  purchaseId is " + purchaseId);
			FmaLogger.put(Level.DEBUG, TAG, "  productId  is " + productId);
			PurchaseId.storePurchaseId(context, productId, purchaseId);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	@Override
	public void httpResponseRec(Context context, int statusCode, HttpResponse httpResponse) {
		FmaLogger.put(Level.DEBUG, TAG, "httpResponseRec()");
		// Runs regardless of statusCode, so an error reply is stored only if its body still has an
		// id field.
		storePurchaseId(httpResponse, gproductId);
		sessionClose();
	}
}
