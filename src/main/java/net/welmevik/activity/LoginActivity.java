package net.welmevik.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.OAuthToken;

/**
 * サーバーのログイン(OAuth)ページを表示するActivity<br>
 * ページを読み込むたびにセッションのCookieを OAuthToken に渡すので、
 * ページでログインすれば保存され、ログアウトすれば削除されます。
 * Backキーで呼び出し元に戻ります(RESULT_CANCELED)。
 */
public class LoginActivity extends Activity {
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

		WebView webview = new WebView(this);
		setContentView(webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				FmaLogger.put(Level.DEBUG, TAG, "onPageFinished() url=>" + url);
				new OAuthToken(context).exOAuthCookie(CookieManager.getInstance().getCookie(url));
			}
		});
		webview.loadUrl("http://service.example/auth/google_oauth2");
	}
}
