package net.welmevik.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaLogger.Level;
import net.welmevik.common.FmaStackTrace;

/**
 * 位置情報を取得して WelmevikService に渡します。
 * 新しい最終位置があればそれを使い、無ければ有効なプロバイダに位置を要求します。
 */
public class WelmevikLocationManager implements LocationListener {
	private static final String TAG = "WelmevikLocationManager";

	private WelmevikService service;
	private LocationManager lm;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** LOCATION_GET_TIMER 経過後に位置取得をあきらめる */
	private final Runnable giveUp = new Runnable() {
		@Override
		public void run() {
			FmaLogger.put(Level.DEBUG, TAG, "giveUp()");
			lm.removeUpdates(WelmevikLocationManager.this);
		}
	};

	/**
	 * 位置情報の取得開始
	 * @param service 位置情報の送信先
	 */
	public void startGetLocation(WelmevikService service) {
		FmaLogger.put(Level.DEBUG, TAG, "startGetLocation()");
		this.service = service;
		this.lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);

		Location last = null;
		for (String provider : lm.getProviders(true)) {
			Location location = lm.getLastKnownLocation(provider);
			if (location != null && (last == null || location.getTime() > last.getTime())) {
				last = location;
			}
		}
		if (last != null && System.currentTimeMillis() - last.getTime() < Constants.LOCATION_FRESHNESS_LIMIT) {
			FmaLogger.put(Level.DEBUG, TAG, "  last known location is fresh");
			service.sendPositionInfo(last);
			return;
		}

		try {
			for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (lm.isProviderEnabled(provider)) {
					lm.requestLocationUpdates(provider, Constants.LISTENER_NOTICE_MIN_TIME,
							Constants.LISTENER_NOTICE_MIN_RANGE, this, Looper.getMainLooper());
				}
			}
			handler.postDelayed(giveUp, Constants.LOCATION_GET_TIMER);
		} catch (Exception e) {
			FmaLogger.put(Level.DEBUG, TAG, "Exception\n" + FmaStackTrace.getStackTrace(e));
			e.printStackTrace();
		}
	}

	/**
	 * 最初に取れた位置を送信して、要求を止めます。
	 */
	@Override
	public void onLocationChanged(Location location) {
		FmaLogger.put(Level.DEBUG, TAG, "onLocationChanged()");
		lm.removeUpdates(this);
		handler.removeCallbacks(giveUp);
		service.sendPositionInfo(location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
