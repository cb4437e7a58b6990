package net.welmevik.service;

import android.location.Location;

/**
 * WelmevikService のバインダーインターフェイス
 */
interface IWelmevikService {
	void isendPositionInfo();
	void isendPurchaseInfo(String productId, String purchaseTime, String purchaseState, String purchaseToken);
	String igetProviderInfo();
	Location igetLocation();
	void ireceiveGCM(in List<String> paramList);
}
