/*
 * Lets the user set the device nickname. The edit field starts with the stored nickname, or with
 * the device model name when none is stored. The button stores the text and returns INT_RESULT_OK
 * to the caller, but empty text is ignored and the screen stays open.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import net.welmevik.R;
import net.welmevik.common.Constants;
import net.welmevik.common.DeviceNickname;
import net.welmevik.common.FmaLogger;

public class DeviceNicknameActivity extends Activity {

	private final String TAG = "DeviceNicknameActivity"; 
	private Context context = this;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    
        FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "onCreate()"  );		

        Window w = getWindow();
        // Window features must be requested before setContentView, so the icon drawable is set
        // only after the layout.
        w.requestFeature(Window.FEATURE_LEFT_ICON);

        setContentView(R.layout.device_nickname);
        w.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_launcher);
        
        String nickName = DeviceNickname.getNickname(context);
        
        // A null nickname means none is stored, so Build.MODEL is offered instead.
        if (nickName == null) {
        	((EditText)findViewById(R.id.device_nickname_editText1)).setText(Build.MODEL);
        } else {
        	((EditText)findViewById(R.id.device_nickname_editText1)).setText(nickName);
        }

        ((Button)findViewById(R.id.device_nickname_button1)).setOnClickListener(registButtonListener);		
	}
	
	
	View.OnClickListener registButtonListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {		
			String message = ((EditText)findViewById(R.id.device_nickname_editText1)).
									getText().toString();
			// Only exactly empty text is refused; text made of spaces is stored as typed.
			if (! message.equals("")){
				DeviceNickname.storeNickname(context, message);
				// The returned intent carries no extras, so the caller learns only the result
				// code.
				Intent intent = new Intent();
				setResult(Constants.INT_RESULT_OK, intent);
				finish();					
			}
		}
	};	
}
