package net.welmevik.service;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URI;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.OAuthToken;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.CoreProtocolPNames;

/**
 * このクライアントからサーバーへアクセスする，ための必要な共通的な機能をまとめたクラス
 */

abstract class FmaServer {

	/**
	 * contextの退避
	 * @param context
	 */
	public FmaServer(Context context) {
		this.context = context;
	}

	/**
	 * TAG
	 */
	private static final String TAG = "FmaServer";

	/**
	 * Context
	 */
	protected Context context;

	/**
	 * 送信HttpUriRequest
	 */
	private HttpUriRequest ghttpReq;
	/**
	 * 送信宛先URL
	 */
	private String gurl;
	/**
	 * 結果受信インターフェイス
	 */
	private IHttpResponseReciever ghrr;
	/**
	 * HttpClient
	 */
	private DefaultHttpClient client;

	/**
	 * HttpUriRequestの送信
	 * @param httpReq HttpUriRequest
	 * @param url URL
	 * @param hrr　サーバーからのレスポンス
	 * @return 0:成功、-1:失敗
	 */
	private int send(HttpUriRequest httpReq, String url,
			final IHttpResponseReciever hrr) {
		
		FmaLogger.put(Level.DEBUG,TAG,"send()");

		// A fresh client for each request replaces the field, so sessionClose only shuts down the
		// most recent client.
		client = new DefaultHttpClient();  // 更新
		// ドコスマへ送信時に利用するUserAgent
		client.getParams().setParameter(CoreProtocolPNames.USER_AGENT, 
				Constants.HTTP_USERAGENT);
				
		// Nothing is sent without a stored OAuth cookie, and the receiver is never called in that
		// case.
		if (setCookie(client) < 0){
			FmaLogger.put(Level.DEBUG, TAG, "  setCookie is faild");
			return -1;
		}
		// The request, URL and receiver are kept in fields read by the worker thread, so
		// overlapping sends on one instance can make an earlier thread use a later request.
		this.ghttpReq = httpReq;
		this.gurl = url;
		this.ghrr = hrr;

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				FmaLogger.put(Level.DEBUG, TAG, "run()");
				sendExecute(client, ghttpReq);
			}
		});
		// The return value only says the thread started; the HTTP status and any failure arrive
		// through the receiver.
		thread.start();
		return 0;
	}

	/**
	 * HttpUriRequest送信実行
	 * 
	 * @param client
	 * @param httpReq
	 */
	private void sendExecute(DefaultHttpClient client, HttpUriRequest httpReq) {
		FmaLogger.put(Level.DEBUG,TAG,"sendExecute()");

		HttpResponse res;
		try {
			// This executes the field ghttpReq, not the parameter, which matters when sends
			// overlap.
			res = client.execute(ghttpReq);

			FmaLogger.put(Level.DEBUG,TAG,"send(),res=>" + res.getStatusLine().getStatusCode());

		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG,TAG,"Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
			// The receiver gets status -1 and a null response on any network failure; receivers
			// must handle the null.
			ghrr.httpResponseRec(context, -1, null);
			return;
		}
		// ヘッダの表示（セッション情報は表示しない）
		for (Header header : res.getAllHeaders()) {
			// Set-Cookie values are masked so session tokens do not reach the log.
			String value = "Set-Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue();
			FmaLogger.put(Level.DEBUG,TAG,new StringBuilder().append(header.getName()).append(":")
					.append(value).toString());
		}
		// 通信中認証情報保存
		this.storeCookie();

		ghrr.httpResponseRec(context, res.getStatusLine().getStatusCode(), res);
	}

	
	/**
	 * 通信をした際にセッションを発行する場合があるため、その際に、セッション情報をオーゼの認証に利用するために、保存
	 */
	private void storeCookie() {
		FmaLogger.put(Level.DEBUG,TAG,"storeCookie()");
		// createInstance must run before getInstance, which otherwise throws
		// IllegalStateException.
		CookieSyncManager.createInstance(context);  
		CookieSyncManager.getInstance().sync();  // クッキーの同期

		OAuthToken oat = new OAuthToken(context);
		// オーゼセッションの変更・保存
		oat.exOAuthCookie(CookieManager.getInstance().getCookie(this.gurl));
	}

	/**
	 * ドコスマサーバーにmulitpartで情報をPOSTするメソッド
	 * 
	 * @param url
	 *            ドコスマのサーバーに情報を送りたいURLを指定
	 * @param multipartEntity
	 *            　
	 * @param httpResponseReciever
	 *            　非同期通信で、かつレスポンスを受け取るメソッドを定義
	 * @return 0:成功, -1:失敗
	 */
	protected int sendPostMultipartEntity(String url,
			MultipartEntity multipartEntity,
			IHttpResponseReciever httpResponseReciever) {
		FmaLogger.put(Level.DEBUG,TAG,"sendPost(),URL=>" + url);
		HttpPost httpPost;
		int r = 0;

		httpPost = this.makeHttpPost(url);
		if (httpPost != null) { //　URLの作成に成功した場合のみ、データを流す
			httpPost.setEntity(multipartEntity);
			r = send(httpPost, url, httpResponseReciever);
		} else {
			r = -1;
		}
		return r;
	}

	/**
	 * ドコスマサーバーに文字列で情報をPOSTするメソッド
	 * 
	 * @param url
	 * @param stringEntity
	 * @param httpResponseReciever
	 * @return 0:成功, -1:失敗
	 */
	protected int sendPostStringEntity(String url, StringEntity stringEntity,
			IHttpResponseReciever httpResponseReciever) {
        FmaLogger.put(Level.DEBUG,TAG,"sendPost(),URL=>" + url + ",stringEntity=>" + stringEntity);		
		HttpPost httpPost;
		int r = 0;

		httpPost = this.makeHttpPost(url);
		if (httpPost != null) { //　URLの作成に成功した場合のみ、データを流す
			httpPost.setEntity(stringEntity);
			r = send(httpPost, url, httpResponseReciever);
		} else {
			r = -1;
		}
		return r;
	}

	/**
	 * URLからのHttpPostの作成
	 * @param url URL
	 * @return Http post
	 */
	private HttpPost makeHttpPost(String url) {
		FmaLogger.put(Level.DEBUG, TAG, "makeHttpPost(), URL=>" + url);
		HttpPost httpPost;
		try {
			URI uri = new URI(url);
			httpPost = new HttpPost(uri);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG,TAG,"Exception\n" + FmaStackTrace.getStackTrace(e));
			httpPost = null;
			e.printStackTrace();
		}
		return httpPost;
	}

	/**
	 * URLへのHttpPut送信
	 * @param url URL
	 * @param stringEntity 送信文字列
	 * @param httpResponseReciever サーバーからのレスポンス
	 * @return 0:成功、-1:失敗
	 */
	protected int sendPut(String url, StringEntity stringEntity,
			final IHttpResponseReciever httpResponseReciever) {
		FmaLogger.put(Level.DEBUG,TAG,"sendPut(),URL=>" + url);		
		int r = 0;
		URI uri;
		try {
			uri = new URI(url);
			HttpPut httpPut = new HttpPut(uri);
			httpPut.setEntity(stringEntity);
			r = this.send(httpPut, url, httpResponseReciever);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG,TAG,"Exception " + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
			r = -1;
		}
		return r;
	}
	
	/**
	 * URLへのHttpGet送信
	 * @param url URL
	 * @param httpResponseReciever サーバーからのレスポンス
	 * @return 0:成功、-1:失敗
	 */
	protected int sendGet(String url,
			final IHttpResponseReciever httpResponseReciever) {
		FmaLogger.put(Level.DEBUG,TAG,"sendGet(),URL=>" + url);		
		int r = 0;
		URI uri;
		try {
			uri = new URI(url);
			HttpGet httpGet = new HttpGet(uri);
			r = this.send(httpGet, url, httpResponseReciever);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG,TAG,"Exception " + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
			r = -1;
		}
		return r;
	}

	/**
	 * セッションクローズ
	 */
	public void sessionClose() {
		// Throws NullPointerException if no send has run yet, since client is only created in
		// send.
		client.getConnectionManager().shutdown();
	}


	/**
	 * HttpClientにクッキーを設定している
	 * 
	 * @param client
	 * @return 0:成功, -1:クッキーなし
	 */
	private int setCookie(DefaultHttpClient client) {
		FmaLogger.put(Level.DEBUG,TAG,"setCookie()");

		OAuthToken oat = new OAuthToken(context);

		int r = 0;
		String session = oat.getCookie();
		if (session == null) {
			FmaLogger.put(Level.DEBUG,TAG,"  cookie is null");
			return -1;
		}

		FmaLogger.put(Level.DEBUG,TAG,"cookie is set");
		BasicClientCookie bCookie = new BasicClientCookie(
				Constants.COOKIE_OAUTH, session);
		bCookie.setDomain("service.example");
		bCookie.setPath("/");
		client.getCookieStore().addCookie(bCookie);

		return r;
	}
}
