package net.welmevik.service;

import android.app.admin.DeviceAdminReceiver;

/**
 * 端末管理者(画面ロック, パスワード設定)の受信クラス。
 * 使うポリシーは res/xml/device_admin.xml で宣言します。
 */
public class WelmevikDeviceAdminReceiver extends DeviceAdminReceiver {
}
