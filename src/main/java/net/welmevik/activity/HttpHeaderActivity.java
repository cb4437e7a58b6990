/*
 * Shows a full-screen WebView that opens the sign-in page with request headers from createHeader,
 * and shows a spinner dialog while pages load. onCreate asks for the window progress feature, sets
 * the WebView as the only content, issues the load and then installs a WebViewClient. That
 * client's onPageStarted and onPageFinished share one dialog field, so at most one spinner is open
 * at a time.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.welmevik.R;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * Android に向けてOAuth Service ページを表示するActivity
 */
public class HttpHeaderActivity extends Activity {
	/** TAG */
	private final String TAG =
	    "LoginActivity";
	
	/** Context */
	private Context context = this;
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmaLogger.put(Level.DEBUG, TAG, "onCreate");
		
		//URLのロード
		requestWindowFeature(Window.FEATURE_PROGRESS);
	    // requestWindowFeature above must run before setContentView; Android throws if a window
	    // feature is requested after content has been set.
	    WebView webview = new WebView(this);
	    setContentView(webview);

	    // Simple page should be loaded initially
	    webview.loadUrl("http://findphone.example/auth/google_oauth2", createHeader());

	    // JavaScript is enabled for the loaded pages, and the client below reacts to page start
	    // and finish events.
	    webview.getSettings().setJavaScriptEnabled(true);
	    webview.setWebViewClient(new WebViewClient(){
	    	//表示されるProgressDialog
	    	private ProgressDialog dialog;
	    	
	    	//Log に付与するイニシャル
	        final static String TAG = "WebViewClinent";

	    	@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				FmaLogger.put(Level.DEBUG, TAG, "onPageStarted() url=>" + url);
				// The activity title shows the URL currently being loaded.
				setTitle(url);
				//Dialogの作成
				if( dialog == null ) {
					// This branch sits under a null check so that a redirect chain, where several
					// pages start before one finishes, does not stack a second dialog;
					// onPageFinished resets the field to null.
					dialog = new ProgressDialog(HttpHeaderActivity.this);
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.setMessage(getString(R.string.wait_for_load));
					dialog.show();
				}
			}
			
			@Override
	    	public void onPageFinished(WebView view, String url) {
	    		super.onPageFinished(view, url);

				FmaLogger.put(Level.DEBUG, TAG, "onPageFinished() url=>" + url);
	    		// Dismisses and clears the shared dialog so the next onPageStarted builds a fresh
	    		// one; a finish with no dialog open does nothing.
	    		if (dialog != null) {
	    			dialog.dismiss();
	    			dialog = null;
	    		}
	    	}
	        // Scales the 0–100 page progress to the 0–10000 range of the window progress bar, e.g.
	        // 45 becomes 4500.
	        public void onProgressChanged(WebView view, int progress) {
	        	//画面の更新
	            HttpHeaderActivity.this.setProgress(progress * 100);
	        }
			public void onSelectionStart(WebView view) {
				
			}
	    });
	}

	/**
	 * HTTP接続で行う Header情報の設定
	 */
	private Map<String, String> createHeader() {
		// Builds a new map on each call; both branches of the locale test put the same
		// Accept-Language and Accept-Charset values, so the headers do not change with the default
		// locale.
		FmaLogger.put(Level.DEBUG, TAG, "createHeader()");		
		Map<String, String> headers = new HashMap<String, String>();
		//Locale の取得
		FmaLogger.put(Level.DEBUG, TAG, "  Locale " + 
				Locale.getDefault());

		if (Locale.getDefault().equals(Locale.JAPAN)) {
			headers.put("Accept-Language", "ja,en-us;q=0.7,en;q=0.3");
			headers.put("Accept-Charset", "Shift_JIS,utf-8;q=0.7,*;q=0.3");
		} else {
			headers.put("Accept-Language", "ja,en-us;q=0.7,en;q=0.3");
			headers.put("Accept-Charset", "Shift_JIS,utf-8;q=0.7,*;q=0.3");
		}
		return headers;
	}
}
