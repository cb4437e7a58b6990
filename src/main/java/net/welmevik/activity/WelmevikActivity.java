/*
 * Main screen of the app. onCreate sets the layout, shows either the logged-in view or a login
 * prompt, asks the user to enable the device admin receiver and binds the position service;
 * onResume redraws the view. Child screens are started for result. onActivityResult uses the
 * request code and stored preferences to send the position, to move the first-run flow from login
 * to location setting, and to show an install-complete dialog once. The service interface ipis is
 * set and cleared by serviceConnection and is null until the bind completes.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.welmevik.R;
import net.welmevik.common.Constants;
import net.welmevik.common.DeviceNickname;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.LocationSetting;
import net.welmevik.common.OAuthToken;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.service.WelmevikDeviceAdminReceiver;
import net.welmevik.service.IWelmevikService;
import net.welmevik.service.billing.WelmevikPurchaseActivity1;

/**
 * welmevik の Activity. <br>
 * 
 */
public class WelmevikActivity extends Activity {
	/** TAG */
	private final String TAG =
	    "WelmevikActivity";
	
	/** 管理者権限が許可された場合に返される戻り値 **/
	static final int RESULT_ENABLE = 1;

	/** Context */
	protected Context context = this;
	
	/** ログイン画面呼び出しListener **/
	View.OnClickListener loginButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The login result returns to onActivityResult under ACTIVITY_REQ_CODE_LOGIN, the same
			// code that the logout menu item uses.
			Intent intent = new Intent(WelmevikActivity.this, LoginActivity.class);
			startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_LOGIN);
		}
	};
	
	/**
	 * onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmaLogger.put(Level.DEBUG, TAG, "onCreate");
		
		Window w = getWindow();
		// The left-icon feature must be requested before setContentView, and its drawable can only
		// be set after it.
		w.requestFeature(Window.FEATURE_LEFT_ICON);
		
        // This layout is set first and then replaced by initView with whichever layout matches the
        // login state.
        setContentView(R.layout.main);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
            R.drawable.ic_launcher);
        
        // initView also runs from onResume right after onCreate, so the view is rebuilt each time
        // the screen returns to the foreground.
        initView();
        //Terminal lock(端末のロック)に必要な端末管理者APIの許可する
        //ロック可能にする(管理者権限が許可された場合だけIntentのが戻り値を返す)
        initTerminalAdmin();
        
        // Binding is asynchronous; ipis stays null until onServiceConnected fires, and
        // registPositionInfo skips its call while ipis is null.
        bindPositionInfoService();
	}
	
	/**
	 * OptionMenuの作成
	 * <ul>
 	 *   <li>OptionItemを設定</li>
 	 * </ul>
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
       	
		MenuInflater inflater = getMenuInflater();
		// Items inflated here are handled by id in onOptionsItemSelected.
		inflater.inflate(R.menu.menu, menu);
       	
        return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		FmaLogger.put(Level.DEBUG, TAG, "onResume()");
		
		// Redrawing on every resume makes a login or logout done in a child screen show up here.
		initView();
	}

	/**
	 * 初期表示画面の出力<br>
	 * <p>ログイン済みの場合(Cookieに情報が保存済みの場合):
	 * 各種メニューボタンを画面に表示</p>
	 * <p>未ログインの場合(Cookieに情報が保存されていない場合):
	 * ログインを促すボタンを表示する</p>
	 */
	private void initView() {
		//ログイン済みか否かの判定
		if(OAuthToken.isCookie(context)) {
			//ログイン後の表示
			setContentView(R.layout.main);
			//ログイン済みの時だけ、email とフッターを表示
		    TextView tv = (TextView)findViewById(R.id.main_textView_email);
		    // The email is read from the stored token each time the view is built.
		    tv.setText(OAuthToken.getEmail(context));
		    //フッターの作成
			createFooter();
		} else {
			//OAuth 未実施の場合のレイアウト
			setContentView(R.layout.main_not_login);
			// The not-logged-in layout uses a generic button whose label and listener are set
			// here.
			Button btn = (Button)findViewById(R.id.main_button1);
			btn.setText(R.string.login);
			btn.setOnClickListener(loginButtonListener);
		}
		
		//DeviceNicknameが無い場合は、Build.MODELを設定する
		if(!DeviceNickname.isNickname(context)) {
			// A device with no stored nickname gets its Build.MODEL string, so a nickname exists
			// after the first initView.
			DeviceNickname.storeNickname(context, Build.MODEL);
		}
	}
	
	/**
	 * フッター作成
	 */
	private void createFooter() {
		//Hyperlink作成のための文字列
		String shtml = "<a href=http://findphone.example>http://findphone.example</a>";
		// Html.fromHtml turns the anchor into a link span, and LinkMovementMethod makes it respond
		// to taps; without it the link text would show but not open.
		CharSequence cs = Html.fromHtml(shtml);
		
	    //TextViewへの設定
		TextView tv = (TextView)findViewById(R.id.main_footer_textView1);
		tv.setText(cs);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * 端末をロックするために必要な端末管理の設定
	 */
	private void initTerminalAdmin() {
        ComponentName ddar = new ComponentName(this, WelmevikDeviceAdminReceiver.class);
		//ロック可能にするためインテントの作成
        Intent intent =
            new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, ddar);
        // The admin request is started on every onCreate; its result comes back under
        // ACTIVITY_REQ_CODE_TERMINAL_ADMIN, which only reaches the logging and the first-run check
        // in onActivityResult.
        startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_TERMINAL_ADMIN);
	}

	/**
	 * ニックネームの設定
	 */
	private void createEditDeviceNickname() {
		Intent intent = new Intent(WelmevikActivity.this, DeviceNicknameActivity.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_NICKNAME);
	}
	
	/**
	 * 購入画面の呼び出し(初回)
	 */
	private void createPurchase1st() {
		// Both purchase launchers open the same screen and differ only in the request code
		// returned to onActivityResult.
		Intent intent = new Intent(WelmevikActivity.this, WelmevikPurchaseActivity1.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_PURCHASE_F);
	}
	/**
	 * 購入画面の呼び出し
	 */
	private void createPurchase() {
		Intent intent = new Intent(WelmevikActivity.this, WelmevikPurchaseActivity1.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_PURCHASE);
	}
	
	/**
	 * ログイン
	 */
	private void createLogin() {
		Intent intent = new Intent(WelmevikActivity.this, LoginActivity.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_LOGIN);
	}
	
	/**
	 * 位置情報サービスの設定
	 */
	private void createLocationSetting() {
		Intent intent = new Intent(WelmevikActivity.this, LocationSettingActivity.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_LOCATION_SETTING);
	}
	
	/**
	 * HTTPヘッダ付きページの表示
	 */
	private void createHttpHeader() {
		Intent intent = new Intent(WelmevikActivity.this, HttpHeaderActivity.class);
		startActivityForResult(intent, Constants.ACTIVITY_REQ_CODE_HTTP_HEADER);
	}

	/**
	 * OptionItemSelect
	 * <ul>
	 *   <li>ニックネームの編集</li>
	 *   <li>ログアウト</li>
	 *   <li>アプリ情報表示</li>
	 * </ul>
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks every item as handled, including ids that no case matches.
		switch (item.getItemId()) {
		case R.id.config_edit_nickname:
			createEditDeviceNickname();
			break;
		//選択されたメニューがログアウトの場合
		case R.id.config_logout:
			// Logout opens the login screen for result, so it comes back through the same login
			// branch of onActivityResult.
			createLogin();
			break;
		case R.id.config_for_welmevik:
			//welmevik アプリの情報表示
			MenuForWelmevik fd = new MenuForWelmevik();
			fd.showDialog(this);
			break;
		default:
			break;
		}
		return true;
	}
	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Each returning child screen is logged with its request and result codes before the
		// branches below.
		super.onActivityResult(requestCode, resultCode, intent);
		FmaLogger.put(Level.DEBUG, TAG, "onActivityResult()");		
		FmaLogger.put(Level.DEBUG, TAG, 
				"  requestCode is :" + requestCode);
		FmaLogger.put(Level.DEBUG, TAG, 
				"  resultCode is :" + resultCode);		
		//Activity復帰時に場所情報を登録
		if(requestCode == Constants.ACTIVITY_REQ_CODE_LOGIN || requestCode == Constants.ACTIVITY_REQ_CODE_NICKNAME) {
			// A cancel result from login or nickname editing sends the position through the bound
			// service; other result codes send nothing.
			if(resultCode == RESULT_CANCELED) {
				registPositionInfo();
			}
		}
		//PreferenceCtl に is_complete_installが存在しなために
		//処理をしています
		//PreferenceCtl に is_complete_installが存在すれば
		//インストール完了メッセージは出力されません
		if(PreferenceCtl.isExist(context, Constants.PREF_KEY_IS_COMPLETE_INSTALL) ==  false) {
			//ログインの場合
			if(requestCode == Constants.ACTIVITY_REQ_CODE_LOGIN) {
				// The first-run steps run only while the install-complete key is absent, and only
				// after a login that left a cookie; storing the key later makes every following
				// result skip this block.
				if(OAuthToken.isCookie(context) == true) {
					//初回登録時の場合、端末設定に進む
					if(LocationSetting.isLocationSetting(context) == false) {
						// Example: a first login with location not yet set opens location setting;
						// when that screen returns under ACTIVITY_REQ_CODE_LOCATION_SETTING, the
						// key is stored and the completion dialog is shown.
						createLocationSetting();
					//端末設定済の場合はインストール完了メッセージを表示
					}else {
						//PreferenceCtl に is_complete_installが存在してないために
						//この処理を通ることもあり得るので追加しなくてはならない
						PreferenceCtl.setData(context, Constants.PREF_KEY_IS_COMPLETE_INSTALL, "already login");
						dispInstallCompletedDialog();
					}
				}
			//端末設定のActivityが終了した場合
			}else if(requestCode == Constants.ACTIVITY_REQ_CODE_LOCATION_SETTING) {
				//初回ログインが済んだことの証を 残します
				PreferenceCtl.setData(context, Constants.PREF_KEY_IS_COMPLETE_INSTALL, "already login");
				//インストール完了メッセージを表示
				dispInstallCompletedDialog();
			}
		}
	}

	/**
	 * WelmevikService に対して位置情報の送信を要求する
	 */
	private void registPositionInfo() {
		FmaLogger.put(Level.DEBUG, TAG, "registPositionInfo()");		
		// Skipped while the service is not bound; a failed remote call is logged and swallowed so
		// result handling carries on.
		if(ipis != null) {
			try {
				FmaLogger.put(Level.DEBUG, TAG, "" +
						"  call ipis.isendPositionInfo()");		
				ipis.isendPositionInfo();
			} catch (Exception e) {
				FmaLogger.put(Level.DEBUG, TAG, 
						"Exception\n" + FmaStackTrace.getStackTrace(e));	
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 初回インストール完了のお知らせの表示
	 */
	private void dispInstallCompletedDialog() {
		FmaLogger.put(Level.DEBUG, TAG, "dirpDialog()");
		
		String message = this.getResources().
					getString(R.string.complete_first_login);
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(message)
			.setIcon(R.drawable.ic_launcher)
			.setNeutralButton("OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// OK finishes the main activity itself, not only the dialog.
						finish();
					}
				});
		
		//ダイアログの表示
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy() {
		FmaLogger.put(Level.DEBUG, TAG, "onDestroy()");
		super.onDestroy();
		
		//Serviceとの接続解除
		if(serviceConnection != null) {
			// serviceConnection is assigned at construction and not reassigned, so this always
			// unbinds, pairing with bindService from onCreate.
			unbindService(serviceConnection);
		}
	}
	
	/** WelmevikServiceインターフェース */
	IWelmevikService ipis;
	
	/** Service呼び出し用Connection */
	private ServiceConnection serviceConnection =
		new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Cleared on disconnect so registPositionInfo stops calling a binder that has gone
				// away.
				ipis = null;
			}
			
			@Override
			public void onServiceConnected(ComponentName name,
					IBinder service) {
				// asInterface returns the local object for an in-process service, or a proxy that
				// forwards calls across processes.
				ipis = IWelmevikService.Stub.asInterface(service);
			}
		};
	
	/**
	 * 位置情報取得サービス呼び出し
	 */
	private void bindPositionInfoService() {
		FmaLogger.put(Level.DEBUG, TAG, 
			"call bindService");
		// The service is found by an implicit intent whose action is the interface's canonical
		// name; BIND_AUTO_CREATE starts the service if it is not already running.
		Intent intent = new Intent(IWelmevikService.class
				.getCanonicalName());
		bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE);
		FmaLogger.put(Level.DEBUG, TAG, 
			"finish bindService");
	}

}
