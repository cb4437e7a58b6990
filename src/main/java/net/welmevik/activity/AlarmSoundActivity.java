/*
 * Runs an alarm screen that shows over the lock screen. On creation it shows an OK dialog, saves
 * the ringer mode and forces it to normal, loops a sound at full music volume, starts a repeating
 * vibration, holds a wake lock and arms a timer. Both the OK button and the timer go through
 * resetAlarms, which undoes those steps. After OK the screen shows the message passed in the
 * intent, if there is one, before closing, while the timeout closes it at once. The fields hold
 * the player, timer, lock, dialog and saved ringer mode that resetAlarms needs.
 */
package net.welmevik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.WindowManager;

import java.util.Timer;
import java.util.TimerTask;

import net.welmevik.R;
import net.welmevik.common.Constants;
import net.welmevik.common.FmaLogger;
import net.welmevik.common.FmaStackTrace;

public class AlarmSoundActivity extends Activity {
	
	/**
	 * Created with the activity on the thread that builds it, so runnables posted from the timer
	 * thread run there.
	 */
	Handler mHandler = new Handler();
	MediaPlayer mp;
	Timer mTimer;	
	PowerManager.WakeLock wakelock;
	SoundPoolCtl spc;
	AlertDialog alertDialog;
	/**
	 * Ringer mode read before the alarm forced normal mode; resetRingerMode writes it back.
	 */
	int ringerMode;
	
	/**
	 * SoundPool player for a fixed number of repeats; it owns its pool and sound ID until
	 * soundPoolStop releases them.
	 */
	private class SoundPoolCtl {
		private static final String TAG = "SoundPoolCtl";
		SoundPool sp;
		int id;
		
	    public void loadSound(Context context) {
	    	FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "loadSound()"  );
	    	this.sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);  	
	    	this.id = this.sp.load(context, R.raw.fire_pager , 1);
	    }
	    
	    protected void soundPoolStart(Context context, int alarmLength) {
	    	FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  soundPoolStart()"  );
	    	this.sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
	        this.id = this.sp.load(context, R.raw.fire_pager , 1);
	        int streamID = 0;

	        do {  // 再生できるようになるまで無音で再生を試みます
	               try{ Thread.sleep(10); } catch(Exception e){
	            	   FmaLogger.put(FmaLogger.Level.DEBUG, TAG,   "Exception\n" + FmaStackTrace.getStackTrace(e));
	            	   e.printStackTrace();
	               }
	               // Plays at zero volume with no loop; play returns 0 while the sound is not yet
	               // loaded, so a non-zero stream ID ends the wait.
	               streamID = sp.play(this.id, 0, 0, 0, 0, 1f);
	        } while (streamID == 0);	      	        

	        // E.g. a length of 60 gives loopCount 20 and loopCount2 20 + 2 = 22; integer division
	        // means lengths under 30 add nothing extra.
	        int loopCount = alarmLength / 3;
	        int loopCount2 = loopCount + (loopCount / 10);
	        
	        FmaLogger.put(FmaLogger.Level.DEBUG, TAG,   "  loopCount is  " + loopCount );
	        FmaLogger.put(FmaLogger.Level.DEBUG, TAG,   "  loopCount2 is " + loopCount2 );

	        // The loop argument counts repeats after the first play, so 22 plays the sound 23
	        // times.
	        this.sp.play(this.id, Constants.ALARM_SOUND_VOLUMES, Constants.ALARM_SOUND_VOLUMES, 0, loopCount2, 1f);
	    }
	    
	    /**
	     * After release the pool cannot play again; soundPoolStart builds a new one.
	     */
	    protected void soundPoolStop() {
	    	this.sp.stop(this.id);
	    	this.sp.release();
	    }
	}
	
	static final String TAG = "AlarmSoudActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "onCreate()"  );
		// Shows dialog ID 0 through onCreateDialog, and the activity manages it under that ID.
		showDialog(0);
		// Lets the alarm appear over the lock screen and dismisses a non-secure keyguard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                 | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		// The ringer mode is saved and forced first, before any sound or vibration starts.
		setRingerModeNormal();
		startSound();
		startVibrator();
		setWakelock(this);
        setTimer(Constants.ALARM_TIME_LENGTH);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		return createDialog(id);
	}
	
	private Dialog createDialog(int id) {
	    AlertDialog.Builder builder = new AlertDialog.Builder(this)
	            .setTitle(R.string.app_name)
	            .setMessage(getResources().getString(R.string.alarm_alert_dialog_message))
	            .setIcon(R.drawable.ic_launcher)
	            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                	okOperation(dialog);
	                }
	            });
	    
	    // Cancels a dialog left from an earlier call, so alertDialog always names the one that
	    // resetAlarms cancels.
	    if(alertDialog != null){	
			FmaLogger.put(FmaLogger.Level.WARNING, TAG,   "  alertDialog is not null"  );
	    	alertDialog.cancel();
	    }
	    
	    alertDialog = builder.create();
	    return alertDialog;
	}
	
	private void setWakelock(Context context) {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "setWakelock()"  );
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Dim screen lock that turns the screen on when acquired and keeps it lit briefly after
		// release; only stopWakelock releases it.
		this.wakelock = pm.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK 
				| PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "disableLock");
		this.wakelock.acquire();
	}
	private void stopWakelock() {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "stopWakelock()"  );
		this.wakelock.release();		
	}
	/**
	 * Reached on the main thread through mHandler; it closes the screen without the message
	 * dialog.
	 */
	protected void atTimeout(){
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "atTimeout()"  );
		resetAlarms();
	    finish();
	}
	
	private void messageDialog() {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  messageDialog()"  );
	
	    String intentMessage = getIntent().getStringExtra(Constants.INTENT_KEY_ALARM_MESSAGE);
		// Without a message (no extra, or "") there is nothing more to show, so the screen closes.
		if (intentMessage != null && intentMessage.length() > 0) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
		        .setTitle(R.string.app_name)
		        .setMessage(intentMessage)
		        .setIcon(R.drawable.ic_launcher)
		        .setNeutralButton("OK", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	dialog.cancel();
		        	    finish();
		            }
		        });
		
			AlertDialog messageDialog = builder.create();
	        messageDialog.show();			
		} else {
			finish();
		}
	}

	private void setTimer(int timeOut){	
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "setTimer() " + timeOut  );
		
		// The daemon thread does not keep the process alive; resetAlarms cancels it.
		mTimer = new Timer(true);  // true is as a daemon thread
		// The delay is in milliseconds, so the constant is scaled by 1000, e.g. 60 becomes 60000
		// ms.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer thread, so the UI work is handed to the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						atTimeout();
					}
				});
			}
		}, Constants.ALARM_TIME_LENGTH * 1000 );	

	}
	
	/**
	 * Returns the intent text, or the default dialog message when that text is null or empty.
	 */
	private String makeMessage(String intentMessage) {
		if (intentMessage == null) {
			return getResources().getString(R.string.alarm_alert_dialog_message);
		} else {
			if (intentMessage.length() > 0) {
				return intentMessage;
			} else {
				return getResources().getString(R.string.alarm_alert_dialog_message);
			}
		}	
	}
	
	private void setRingerModeNormal(){
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "setRingerModeNormal()"  );
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		ringerMode = am.getRingerMode();
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  NORMAL  " + AudioManager.RINGER_MODE_NORMAL  );
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  VIBRATE " + AudioManager.RINGER_MODE_VIBRATE  );
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  SILENT  " + AudioManager.RINGER_MODE_SILENT );
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  before ringerMode is " + ringerMode  );
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  set ringerMode is " + AudioManager.RINGER_MODE_NORMAL  );
		am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
	
	private void resetRingerMode(){
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "resetRingerMode()"  );
		
		AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE); 
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  before ringerMode " + am.getRingerMode()  );
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  set ringerMode    " + ringerMode );
		// Writes back the mode saved in setRingerModeNormal.
		am.setRingerMode(ringerMode);		
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  after ringerMode  " + am.getRingerMode()  );
	}	
	
	private void startSound(){	
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "  startSound()"  );
		// The music stream is raised to its maximum before playback starts.
		setMaxVolume();
		mp=MediaPlayer.create(this, R.raw.fire_pager);
		// Looping keeps the sound going until stopSound; the timer bounds how long that is.
		mp.setLooping(true);
		mp.start();
	}
	
	private void startSound2(int alarmLength){	
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "startSound2()"  );
		setMaxVolume();
		
		spc = new SoundPoolCtl();
		spc.soundPoolStart(this, alarmLength);
	}
	
	private void startVibrator(){	
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "startVibrator()"  );
		Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 500 ms and vibrates 2500 ms; repeat index 0 restarts it from the
		// beginning until cancel.
		long pattern[] = {500, 2500};
		vib.vibrate(pattern, 0);
	}
	
	private void stopVibrator() {	
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "stopVibrator()"  );
		Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
		vib.cancel();
	}
	
	private void setMaxVolume() {
		FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "setMaxVolume()"  );
		AudioManager manager = (AudioManager) getSystemService(AUDIO_SERVICE);
		int vol = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Flag 0 changes the volume without showing UI or playing a sound.
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, vol,0);
	}
	
	private void okOperation(DialogInterface dialog) {
    	FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "okOperation()"  );
    	// Everything is stopped first, so the message dialog shows in silence.
    	resetAlarms();
    	messageDialog();
	}
	
	/**
	 * Common end of both exit paths; it relies on onCreate having set mp, the wake lock, the
	 * dialog and the timer.
	 */
	private void resetAlarms() {
    	FmaLogger.put(FmaLogger.Level.DEBUG, TAG,  "resetAlarms()"  );
    	stopSound();
    	stopVibrator();
	    alertDialog.cancel();	        
	    resetRingerMode();
	    stopWakelock();
	    // Cancelling the timer keeps the timeout from running this again after OK.
	    mTimer.cancel();	
	}
	
	private void stopSound() {
		mp.stop();
		mp.release();
	}
	
	private void stopSound2(){
		spc.soundPoolStop();
	}	
	
	
}
