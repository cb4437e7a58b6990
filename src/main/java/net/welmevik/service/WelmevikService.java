package net.welmevik.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.gcm.GCMRegistrar;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.welmevik.common.Constants;
import net.welmevik.common.DeviceId;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;
import net.welmevik.common.LocationSetting;
import net.welmevik.common.OAuthToken;
import net.welmevik.common.PreferenceCtl;
import net.welmevik.common.TimeStampCreater;
import net.welmevik.service.gcm.GCMCtl;
import net.welmevik.service.gcm.WelmevikActivityCtl;

/**
 * 位置情報送信用サービス
 */
public class WelmevikService extends Service implements LocationListener, Serializable {
	/**
	 * TAG
	 */
	static final String TAG = "WelmevikService";
	/**
	 * シリアライズライバージョン
	 */
	static final long serialVersionUID = 0L;
	/**
	 * Context
	 */
	private Context context = this;

	/**
	 * 色々な情報
	 */
	static private LocationManager locationManager;
	/**
	 * Static fields outlive any one service instance and are shared by every instance in the
	 * process, so a restarted service sees the previous values.
	 */
	static private Date initDate;
	static private int calledCount;
	static private boolean providerGps;
	static private boolean providerNetwork;
	static private String registration_id;
	static private ActionScreenReceiver asr;
	static private boolean timerSet;
	
	/**
	 * 静的ブロック
	 */
	static {
		// Static initializers run once per class load, so initDate is never null here; it marks
		// when the class was first loaded in this process.
		if (initDate == null) {
			initDate = new Date();
		}
		calledCount = 0;
		timerSet = false;
	}

	/**
	 * コンストラクタ
	 */
	public WelmevikService() {
		super();
		FmaLogger.put(Level.DEBUG,TAG,"constract()");
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		FmaLogger.put(Level.DEBUG,TAG,"PositionInfoService.onCreate");

		super.onCreate();
		// The returned manager is discarded; the call only touches the Wi-Fi service.
		getSystemService(Context.WIFI_SERVICE);
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		
		this.initGCM();

		this.initActionScreenReceiver();

		// タイマＯＮ
		if(!timerSet){
			this.setTimer(1000 * 10); // 10秒後にACTION_TIMEOUTを発生させる
			timerSet = true;
		}

		// 送信ポジション情報の初期化
		initPreference();
	}

	/**
	 * 送信ポジション時刻の初期化
	 */
	private void initPreference() {
		FmaLogger.put(Level.DEBUG, TAG, "initPreference()");
		// Resetting to "0" makes checkSendPositionElapsedTime pass on the next timeout, because
		// any current time minus 0 is far above one hour.
		PreferenceCtl.setData(context, Constants.PREF_KEY_SEND_POSITION_TIME, "0");
	}

	
	/**
	 * GCM  初期化
	 */
	private void initGCM(){
		FmaLogger.put(Level.DEBUG,TAG,"initGCM()");
		
		GCMRegistrar.checkDevice(this);
		GCMRegistrar.checkManifest(this);
		final String regId = GCMRegistrar.getRegistrationId(this);
		// An empty id means the device is not yet registered; register is asynchronous, so the id
		// read right after it may still be empty.
		if (regId.equals("")) {
			try {
				GCMRegistrar.register(this, "YOUR_GCM_SENDER_ID");
				// This can be an empty string until registration completes;
				// DeviceId.registDeviceId and postPosition later receive whatever value is stored
				// here.
				registration_id = GCMRegistrar.getRegistrationId(this);
			} catch (Exception e) {
				FmaLogger.put(Level.DEBUG,TAG,"Exception\n" + FmaStackTrace.getStackTrace(e));
				e.printStackTrace();
			}
			
		} else {
			// Device is already registered on GCM
			registration_id = regId;
			FmaLogger.put(Level.DEBUG,TAG,"Already registered");
		}
		FmaLogger.put(Level.DEBUG,TAG,"registration_id=>" + registration_id);
	}
	
	/**
	 * Screen OFFの受信クラス
	 */
	private void initActionScreenReceiver(){
		// The receiver is held statically so onDestroy can unregister the same instance; a second
		// onCreate overwrites it without unregistering the first.
		asr = new ActionScreenReceiver(this);  // ActionScreenReceiverのインスタンス
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		try {
			registerReceiver(asr, intentFilter);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG,TAG,"Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
		
	}
	
	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		FmaLogger.put(Level.DEBUG,TAG,Constants.LOG_PARTITION_START);
		FmaLogger.put(Level.DEBUG,TAG,"onDestroy");
		// If registerReceiver failed in onCreate, this call throws IllegalArgumentException
		// because asr was never registered.
		unregisterReceiver(asr);  // ActionScreenReceiverの受信解除
		// Unregistering from GCM on every destroy means the next onCreate finds an empty id and
		// registers again.
		GCMRegistrar.unregister(context);
		super.onDestroy();
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		FmaLogger.put(Level.DEBUG, TAG, Constants.LOG_PARTITION_START);
		// インテントやアクションがnullである場合があるので、別で判断
		if(intent == null){
			FmaLogger.put(Level.DEBUG,TAG,"intent is null");
		}else{
			String intentAction = intent.getAction();
			if (intentAction == null) {
				FmaLogger.put(Level.DEBUG,TAG,"intentAction is null, startId is " + startId);
			} else {
				FmaLogger.put(Level.DEBUG, TAG, "onStart,action:" + intent.getAction());
				// Only the timeout action does work; this must match the action string set in
				// setTimer.
				if (intent.getAction().equals(Constants.INTENT_ACTION_TIMEOUT)) {
					this.atTimeout();
					// タイマを再設定
					this.setTimer(Constants.POSITION_POST_RETRY_TIMER); //　60秒後に　ACTION_TIMEOUTを発生させる
				}else{
					FmaLogger.put(Level.DEBUG,TAG,"intent's action is other");					
				}
			}
		}
		// START_STICKY restarts the service with a null intent, which is why the null check above
		// exists.
		return START_STICKY; // サービスが強制終了された時に再起動する
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {
		FmaLogger.put(Level.DEBUG,TAG,"onBind");

		return iBinder;
	}

	/*
	 * (非 Javadoc)
	 *
	 * @see android.app.Service#onUnbind(android.content.Intent)
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		FmaLogger.put(Level.DEBUG,TAG,"onUnbind()");
		super.onUnbind(intent);
		// Returning false means onRebind is not called for later binds.
		return false;
	}

	/**
	 * ドコスマにログインしているかを確認する。
	 * 未ログインの回数がカウンターの上限を超えたときにログインを促すダイアログを出す。
	 * @param context
	 * @return 処理結果;true/false, true->ログインしている, false->ログインしていない
	 */
	private boolean checkWelmevikLogin(Context context) {
		boolean r = true; // リターンパラメータ
		if (OAuthToken.isCookie(context) == false) {
			try {
				// カウンターが存在しない場合は作成
				if (PreferenceCtl.isExist(context, Constants.PREF_KEY_LOGIN_NG_COUNTER) == false){ 
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER, "0");									
				}

				// カウンターの値を取得
				int counter = Integer.valueOf(PreferenceCtl.getData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER)).intValue();
				// The counter grows by one per timeout while logged out; at one timeout every 60
				// seconds, 14400 counts is roughly ten days before the dialog shows.
				if (counter > Constants.LOGIN_NG_COUNT_LIMIT) {
					// ダイアログ表示
					this.putRecommendLoginDialog();
					// カウンターを０にセット
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER, "0");					
				} else {
					FmaLogger.put(Level.DEBUG, TAG, "LOGIN_NG_COUNTER is "+ counter);
					// カウンターに＋1する
					counter = counter + 1;
					// カウンターに保存する
					String counterStr = Integer.toString(counter);
					PreferenceCtl.setData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER, counterStr);
				}
			} catch (Exception e) {
				FmaLogger.put(Level.DEBUG,TAG,"Exception\n"+ FmaStackTrace.getStackTrace(e));
				e.printStackTrace();
				PreferenceCtl.setData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER, "0");									
			}
			// The result is false whenever there is no cookie, even when the counter code threw.
			r = false; // ログインしていないため、FALSE
		} else {
			PreferenceCtl.setData(context, Constants.PREF_KEY_LOGIN_NG_COUNTER, "0");								
		}
		return r;
	}

	/**
	 * 位置情報未設定ダイアログの表示
	 */
	private void putLocationSettingDialog() {
		FmaLogger.put(Level.DEBUG, TAG, "putLocationSettingDialog()");
		Intent intent = new Intent().putExtra(Constants.INTENT_KEY_ACTIVITY_NAME, Constants.ACTIVITY_LOCATION_SETTING);
		WelmevikActivityCtl.startActivityByBroadCast(context, intent);
	}

	/**
	 * ログイン推奨ダイアログの表示
	 */
	private void putRecommendLoginDialog() {
		FmaLogger.put(Level.DEBUG, TAG, "putRecommendLoginDialog()");
		Intent intent = new Intent().putExtra(Constants.INTENT_KEY_ACTIVITY_NAME, Constants.ACTIVITY_RECOMMEND_LOGIN);
		WelmevikActivityCtl.startActivityByBroadCast(context, intent);
	}

	/**
	 * タイマ値の設定
	 * @param timerValue タイマ値
	 */
	private void setTimer(int timerValue){
		FmaLogger.put(Level.DEBUG,TAG,"setTimer(), timerValue=>" + timerValue);
		
		// 現在時刻の取得
		long nowTime = System.currentTimeMillis();
		
		// インテントの生成
		Intent intent = new Intent(getApplicationContext(), WelmevikService.class);
		intent.setAction(Constants.INTENT_ACTION_TIMEOUT);
		
		// インテント(をラッピングしたペンディングインテント)の生成
		// ペンディングインテント→あとから実行されるインテント  
		PendingIntent alarmSender = PendingIntent.getService(this, 0, intent, 0);
		
		// アラームの取得
		AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
		
		// アラームのセット
		am.set(AlarmManager.RTC_WAKEUP, nowTime + timerValue, alarmSender); 
	}
	
	/**
	 * タイマが起動した場合の処理
	 * @return　処理結果
	 *  		0:位置情報取得開始, -1:ログインしていない・デバイスID未登録・送信間隔未経過
	 */
	public int atTimeout() {
		FmaLogger.put(Level.DEBUG,TAG,"atTimeout()");
		
		// This stays -1 on the first pass after registering a device id; position sending starts
		// only on a later timeout.
		int result = -1;

		// 　ログイン推奨ダイアログ表示
		if(this.checkWelmevikLogin(context)){ //　ログインチェック
			// ログインしている場合
			
			//　デバイスーID判定の場合
			if(DeviceId.isDeviceId(context) == false)  {
				// 未登録の場合　→　デバイスーID登録
				 DeviceId.registDeviceId(context,registration_id) ;				
			}else{
				//　デバイスID登録済み
								
				// 位置情報設定未設定判定の場合
				LocationSetting.CheckResult reason = LocationSetting.checkLocationSetting(context);
				// The dialog is only a prompt; the send check below still runs whatever the
				// location setting result is.
				if (reason == LocationSetting.CheckResult.NG_OVER_LIMIT ) {
					putLocationSettingDialog();				
				}
				 
				// 位置情報送信実行判定の場合
				if(this.checkSendPositionElapsedTime() == true){
					result = this.sendPositionInfo(); //　位置情報送信
				}
			}
		}
		//　呼び出し元に戻る
		return result;
	}

	/**
	 * 位置情報送信可能か判定する<br>
	 * ＜判定内容＞<br>
	 * 　位置情報送付可能時間時間を経過しているか<br>
	 * @return true: or exception　→　送付可能時間を経過している<br>
	 * 　　　　　　false: 送付不可能時間を経過したいてない<br>
	 */
	private boolean checkSendPositionElapsedTime() {
		FmaLogger.put(Level.DEBUG, TAG, "checkSendPositionElapsedTime()");
		// 現在時刻の取得
		long nowTime = System.currentTimeMillis();
		long befTime;
		// 送信ポジション時刻の取得
		String strBefTime = PreferenceCtl.getData(context, Constants.PREF_KEY_SEND_POSITION_TIME);
		try {
			befTime = Long.valueOf(strBefTime).longValue();
			// 一度送信してから１時間経過しているか（位置情報送信の規制がかかっていないか）
			if ( (nowTime - befTime) > Constants.SEND_POSITION_ELAPSED_TIME) {	
				return true;
			}
		} catch (Exception e) {
			PreferenceCtl.setData(context, Constants.PREF_KEY_SEND_POSITION_TIME, "0");
			return true;
		}
		FmaLogger.put(Level.DEBUG,TAG,"result is false");
		return false;
	}
	
	/**
	 * 位置情報の取得(onLocationChangedの変わりまに)
	 *
	 * @return 位置情報　null; なし
	 */
	public Location getLocation() {
		FmaLogger.put(Level.DEBUG,TAG,"getLocation()");
		Location r = null;

		// 位置情報の取得
		LocationManager lm = (LocationManager) this.getSystemService(LOCATION_SERVICE);
		Criteria c = new Criteria();

		// Enabled providers only; with a default Criteria any enabled provider can be chosen, and
		// null means none is enabled.
		String provider = lm.getBestProvider(c, true); // 有効なproviderが見つかっているかどうか

		if(provider != null){
			FmaLogger.put(Level.DEBUG,TAG,"provider is "+provider);
			Location lastLocation = lm.getLastKnownLocation(provider);
			if (lastLocation != null) {
				FmaLogger.put(Level.DEBUG,TAG,"location_date is "+ TimeStampCreater.getTimestamp(lastLocation.getTime()));
			}
			// The last known location is read a second time, so the value returned can differ from
			// the one logged above.
			r = lm.getLastKnownLocation(provider);
		}
		return  r;	
	}


	/**
	 * デバックようのプロバイダー情報をリターン
	 * @return　デバック用情報
	 */
	public String getProviderInfo() {
		String r = null;
		// The static locationManager is assigned in onCreate, so this branch runs once the service
		// has been created.
		if(locationManager != null){
			List<String> list = locationManager.getProviders(true);
			
			calledCount = calledCount + 1;
			
			StringBuilder sb = new StringBuilder();
			
			sb.append(TimeStampCreater.getTimestamp(initDate.getTime())).append(" ");
			sb.append(list.toString()).append(" ");				
			sb.append(Integer.toString(calledCount));
			r = sb.toString();
		}else{
			r = "locationManager is null";			
		}
		return r;	
	}

	/**
	 * 位置情報送信処理（位置情報の取得を開始する）
	 * 
	 * @return 処理結果 0
	 */
	public int sendPositionInfo() {
		FmaLogger.put(Level.DEBUG,TAG,"sendPositionInfo()");

		WelmevikLocationManager dlm = new WelmevikLocationManager();
		// Location is fetched asynchronously; the returned 0 means fetching started, not that a
		// position was sent.
		dlm.startGetLocation(this);
		
		return 0;
	}	
	
	
	/**
	 * ドコスマへの位置情報の送信
	 * @param location 送信場所情報
	 * @return 処理結果 -3:送信パラメータエラー, -4:位置情報なし, それ以外:送信処理の結果
	 */
	public int sendPositionInfo(Location location){
		FmaLogger.put(Level.DEBUG,TAG,"sendPositionInfo(Location)");
		
		int r = 0;

		if (location == null){
			r = -4;
			FmaLogger.put(Level.DEBUG,TAG,"location is null");
		}else{
			String lat = Double.toString(location.getLatitude());
			String lon = Double.toString(location.getLongitude());
			// Accuracy is truncated toward zero, so 12.9 m is sent as "12".
			String accu = Integer.toString((int)location.getAccuracy());
			long location_date = location.getTime();
			
			if(lat == null || lon == null || accu == null
					|| lat.equals("0.0") || lon.equals("0.0")
					|| lat.equals("null") || lon.equals("null")){
				r = -3;
				FmaLogger.put(Level.DEBUG,TAG,"location or longitude is null or 0.0 or null");
			}else{
				r = this.sendPositionInfo(lat, lon, accu,location_date);
			}
		}
		return r;		
	}

	/**
	 * ドコスマへの位置情報の送信
	 * @param lat 緯度
	 * @param lon 経度
	 * @param accu 精度
	 * @param location_date 位置情報の取得時刻
	 * @return 処理結果 -1:認証ファイルが存在しない, それ以外:PostPositionCtl.postPositionの結果
	 */
	public int sendPositionInfo(String lat, String lon, String accu, long location_date) {
		FmaLogger.put(Level.DEBUG,TAG,"sendPositionInfo(), lat:" + lat + ", lng:" + lon + ", accu:" + accu);
		
		int r = 0;// リターンパラメータ
		
		// 位置情報送信が可能かを判定する
		if (PreferenceCtl.isExist(this.context, Constants.PREF_KEY_AUTH_TOKEN) == false) {
			// 認証ファイルが存在しない場合
			FmaLogger.put(Level.DEBUG,TAG,"Localfile AUTH_FILE_NAME is not exist");
			r = -1;
		} else {
			
			//　位置情報送信処理

			PostPositionCtl ppc = new PostPositionCtl(this);

			// registration_id may still be empty or null if GCM registration has not finished.
			r = ppc.postPosition(lat, lon, accu, registration_id,location_date);
		}
		return r;
	}
	
	
	/**
	 * サーバーへの購入情報の送信
	 * @param productId
	 * @param purchaseTime
	 * @param purchaseState
	 * @param purchaseToken
	 */
	public void sendPurchaseInfo(String productId, String purchaseTime,
			String purchaseState, String purchaseToken) {

		FmaLogger.put(Level.DEBUG,TAG,"sendPurchaseInfo()");
		FmaServerPurchase fsp = new FmaServerPurchase(this.context);
		fsp.post(productId, purchaseTime, purchaseState, purchaseToken);
	}

    public class PositionInfoBinder extends Binder {
    	/**
    	 * サービスの取得
    	 * @return
    	 */
    	public WelmevikService getService() { 
            return WelmevikService.this;
        } 
	}     
 
    /**
     * プロバイダの状態変化を通知
     * 
     */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		FmaLogger.put(Level.DEBUG,TAG,"onStatusChanged() " + provider);
		if(provider.equals(LocationManager.GPS_PROVIDER)){
			if(status == LocationProvider.AVAILABLE){
				providerGps = true;
			}else{
				providerGps = false;
			}
		}else if(provider.equals(LocationManager.NETWORK_PROVIDER)){
			if(status == LocationProvider.AVAILABLE){
				providerNetwork = true;
			}else{
				providerNetwork = false;
			}
		}
		
	}
    /**
     * プロバイダが有効になったことを通知
     * 
     */
	@Override
	public void onProviderEnabled(String provider) {
		FmaLogger.put(Level.DEBUG,TAG,"onProviderEnabled() " + provider);
		
	}	
	/**
	 * プロバイダが無効になったことを通知
	 */
	@Override
	public void onProviderDisabled(String provider) {
		FmaLogger.put(Level.DEBUG, TAG,"onProviderDisabled() " + provider);
	}

	/**
	 * 位置情報の変更を通知
	 * 
	 * @param location
	 */
	@Override
	public void onLocationChanged(Location location) {
		FmaLogger.put(Level.DEBUG,TAG,"onLocationChanged");

	}

	public void receiveGCM(List<String> paramList) {
		FmaLogger.put(Level.DEBUG,TAG,"receiveGCM()");
		GCMCtl gctl = new GCMCtl(this);
		gctl.recieveMessage(paramList);
	}

	
	/**
	 * リモート呼び出し用のバインダ
	 */
	private final IWelmevikService.Stub iBinder = new IWelmevikService.Stub() {
		@Override
		public void isendPositionInfo() throws RemoteException {
			sendPositionInfo();
		}

		@Override
		public void isendPurchaseInfo(String productId, String purchaseTime,
				String purchaseState, String purchaseToken) throws RemoteException {
			sendPurchaseInfo(productId,purchaseTime, purchaseState, purchaseToken);
		}

		@Override
		public String igetProviderInfo() throws RemoteException {
			return getProviderInfo();
		}

		@Override
		public Location igetLocation() throws RemoteException {
			return getLocation();
		}

		@Override
		public void ireceiveGCM(List<String> paramList) throws RemoteException {
			receiveGCM(paramList);
		}
	};

	/**
	 * @return the isProviderGps
	 */
	public boolean isProviderGps() {
		return providerGps;
	}

	/**
	 * @param providerGps the isProviderGps to set
	 */
	public void setProviderGps(boolean providerGps) {
		WelmevikService.providerGps = providerGps;
	}

	/**
	 * @return the isProviderNetwork
	 */
	public boolean isProviderNetwork() {
		return providerNetwork;
	}

	/**
	 * @param providerNetwork the isProviderNetwork to set
	 */
	public void setProviderNetwork(boolean providerNetwork) {
		WelmevikService.providerNetwork = providerNetwork;
	}

	/**
	 * @return the registration_id
	 */
	public String getRegistration_id() {
		return registration_id;
	}

	/**
	 * @param registration_id the registration_id to set
	 */
	public void setRegistration_id(String registration_id) {
		WelmevikService.registration_id = registration_id;
	}
}
