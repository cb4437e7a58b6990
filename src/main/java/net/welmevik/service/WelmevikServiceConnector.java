package net.welmevik.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;

/**
 * 位置情報送信用サービスへのコンタクト
 */
public class WelmevikServiceConnector {
	/**
	 * TAG
	 */
	static final String TAG = "PositionInfoServerConnector";

	/**
	 * サービスのインターフェイス
	 */
	private IWelmevikService serviceInterface;
	/**
	 * サービス
	 */
	private ServiceConnection serviceConnection = new ServiceConnection() { 
		@Override
		public void onServiceDisconnected(ComponentName name) { 
			// Set to null when the service process dies; callers of getServiceInterface must check
			// for null.
			serviceInterface = null; 
		} 
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			FmaLogger.put(Level.DEBUG,TAG,"onServiceConnected()");
			// Binding is asynchronous, so serviceInterface stays null until this callback runs after
			// connect.
			serviceInterface = IWelmevikService.Stub.asInterface(service); 
		} 
	}; 

	/**
	 * 接続
	 * @param context
	 */
	public void connect(Context context) {
		FmaLogger.put(Level.DEBUG,TAG,"call bindService");
		// An implicit intent naming the interface; it only resolves if a service declares this
		// action in its manifest.
		Intent intent = new Intent(IWelmevikService.class.getCanonicalName());
		context.bindService(intent, serviceConnection,
				Context.BIND_AUTO_CREATE );
		FmaLogger.put(Level.DEBUG,TAG,"finish bindService");
	}

	/**
	 * 接続解除
	 */
	public void disConnect(Context context) {
		// Throws IllegalArgumentException if connect was never called or this connection is
		// already unbound.
		context.unbindService(serviceConnection);
	}

	/**
	 * サービスインターフェイスの取得
	 * @return
	 */
	public IWelmevikService getServiceInterface() {
		return serviceInterface;
	}	
}
