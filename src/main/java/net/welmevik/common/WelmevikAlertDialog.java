/*
 * A Dialog subclass that only passes the context to Dialog's constructor and adds nothing else.
 */
package net.welmevik.common;

import android.app.Dialog;
import android.content.Context;

public class WelmevikAlertDialog extends Dialog {

	public WelmevikAlertDialog(Context context) {
		super(context);
	}
}
