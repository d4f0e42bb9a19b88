/*
 * Full-screen landscape video screen that drives the MediaPlayer held by the shared PlayerManager.
 * onCreate hands the intent's "url" extra to the manager and, only when already in landscape,
 * calls initPlayer to register this activity as the player's listener and surface callback.
 * Playback begins once the surface exists: surfaceCreated prepares synchronously or resumes,
 * depending on the manager's state. adjustLayout sizes the SurfaceView by the manager's
 * extrudeMode and attaches the PlayerControllerView overlay, which forwards its clicks back here.
 * Touch drags set brightness, volume or seek position, and a tap toggles the controller.
 */
package com.vallebex.video.player;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.support.Utils;

import java.io.File;
import java.io.IOException;

/**
 * <h3>PlayerActivity</h3>
 * This is a BasePlayer Activity
 * 1. Support playing a url passed in the intent
 * 2. Support seeking by a horizontal gesture
 * 3. Support adjust brightness by gesture
 * 4. Support adjust volume by gesture
 * 5. Support video size scale by the fullscreen button
 * 
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, 
MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, SurfaceHolder.Callback, View.OnClickListener{
	
	private ViewGroup bufferLayout = null;
	private TextView bufferText = null;
	private TextView notifyText = null;
	private PlayerControllerView controllerView;
	private AudioManager audioManager;
	private float volume; // this is a rate of the maxVolume.
	private int	maxVolume;
	/**
	 * Recreated on each ACTION_DOWN and cleared on ACTION_UP or ACTION_CANCEL, so moves that
	 * arrive without a preceding down are ignored.
	 */
	TouchGestureHandler gesture = null;
	protected SurfaceView surfaceView;
	/**
	 * Extrude mode, saved position, state and buffered percent are read from and written to this
	 * shared manager rather than kept in the activity.
	 */
	protected PlayerManager playback = PlayerManager.getInstance();
	
	/**
	 * Must run after the window features are requested in onCreate, because it calls
	 * setContentView. Registering the surface callback here is what later starts playback in
	 * surfaceCreated.
	 */
	protected void initPlayer(){

		MediaPlayer mp = playback.getPlayer();
        mp.setScreenOnWhilePlaying(true);
        mp.setOnPreparedListener(this);
        mp.setOnInfoListener(this);
	    mp.setOnBufferingUpdateListener(this);
	    mp.setOnCompletionListener(this);
        setContentView(R.layout.palyer_activity);
        surfaceView = (SurfaceView)this.findViewById(R.id.videoSurface);
        	SurfaceHolder surfaceHolder = surfaceView.getHolder();
        	surfaceHolder.addCallback(this);
        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    controllerView = new PlayerControllerView(this);

        bufferLayout = (ViewGroup)findViewById(R.id.layoutBuffer);
        bufferText = (TextView)findViewById(R.id.textViewBuffer);
        notifyText = (TextView)findViewById(R.id.notify);
        notifyText.setVisibility(View.GONE);
        // The controller calls this after handling its own buttons, so fullscreen, back, share and
        // feedback are handled in onClick below.
        controllerView.clickListener = this;
	    audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
	    maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	    volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	    // Turns the stream level into a 0..1 fraction, e.g. 6 of 15 gives 0.4; volume is a float,
	    // so nothing is truncated.
	    volume /= maxVolume;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		MediaPlayer mediaPlayer = playback.getPlayer();
		if (mediaPlayer != null){
			mediaPlayer.setDisplay(this.surfaceView.getHolder());
			int state = playback.getState();
			if (state == 2){
				try {
					mediaPlayer.prepare(); // Synchronization! 
					playback.setState(4);
					adjustLayout();
					playback.play();
					bufferLayout.setVisibility(View.INVISIBLE);
					playback.restorePosition();
				} catch (IOException e) {
					// On failure the player is released and dataSource is checked as a local path:
					// a missing file gets the not-found text plus the path, anything else gets the
					// generic error.
					playback.release();
					String errString = getString(R.string.player_unknow_error);
					File file = new File(playback.dataSource);
					if(!file.exists()) {
						errString = getString(R.string.player_file_not_found);
						errString += "\n"+playback.dataSource;
					}
					Toast.makeText(PlayerActivity.this, errString, Toast.LENGTH_SHORT).show();
					playback.reportStart();
				} 
			}
			else if (state == 6 || state == 5){
				adjustLayout();
				if (state == 6 && !playback.isPaused())
					playback.play();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (surfaceView != null){
			// The position is saved before pausing so that restorePosition can return to it later.
			playback.savePosition();
			playback.getPlayer().pause();
		}
	}	

	@Override
	public void onClick(View v){
		int id = v.getId();
		if (id == R.id.fullsc) {
			if (playback.extrudeMode == ExtrudeMode.ExtrudeX)
				playback.extrudeMode = ExtrudeMode.ExtrudeY;
			else if (playback.extrudeMode == ExtrudeMode.ExtrudeY)
				playback.extrudeMode = ExtrudeMode.ExtrudeXY;
			else
				playback.extrudeMode = ExtrudeMode.ExtrudeX;
			adjustLayout();
		}
		else if (id == R.id.btnBack) {
			this.finish(); // back to lastActivity
		}
        else if (id == R.id.btnShare) {
         	SharePanel sharePop =  new SharePanel(playback.currentTask,PlayerActivity.this,VallebexApplication.getInstance());
         	sharePop.showSharePopup(this.findViewById(R.id.btnShare));
        }
        else if (id == R.id.btnFeedBack) {
         	FeedbackPopup feedbackPop =  new FeedbackPopup(playback.currentTask,PlayerActivity.this);
         	View anchor = this.findViewById(R.id.video_container);
         	// The popup is full height and wrap width and pinned to the right of the video
         	// container. The background drawable is set so that outside touches can dismiss it.
         	feedbackPop.popupWindow = new PopupWindow(feedbackPop.view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
         	feedbackPop.popupWindow.setFocusable(true);
         	feedbackPop.popupWindow.setOutsideTouchable(true);
         	feedbackPop.popupWindow.setBackgroundDrawable(new BitmapDrawable());
         	feedbackPop.popupWindow.setFocusable(true);
         	feedbackPop.popupWindow.update();
         	feedbackPop.popupWindow.showAtLocation(anchor, Gravity.RIGHT, 0, 0);
        }
	}
	
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		String loading = getString(R.string.player_loading);
		// Shows the loading text followed by the percentage, e.g. 45%.
		bufferText.setText(loading+percent+"%");
		// The controller draws the buffered percent as its secondary progress.
		playback.bufferedPercent = percent;
	}

	@Override
	public void onCompletion(MediaPlayer player) {
		// finish leads to onDestroy, where isFinishing() is true, so the player is stopped and
		// released there.
		playback.setState(7);
		this.finish(); // Will call onDestroy.
	} 

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			// requestWindowFeature must come before setContentView, which initPlayer calls later.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 
			super.onCreate(savedInstanceState);
			Intent intent = getIntent();
			String dataSource = null;
			if (intent != null)
				dataSource = intent.getStringExtra("url"); 
			// Without a url extra the manager is reset instead of being given a source.
			if (dataSource != null)
				playback.setDataSource(dataSource);
			else 
				playback.reset();

			// A portrait configuration skips initPlayer, leaving surfaceView null, so the surface,
			// destroy and restart paths that check it do nothing.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				initPlayer(); // do player Initialize.
				// Sends a pause command to the platform music service so that other music playback
				// stops.
				Intent i = new Intent("com.android.music.musicservicecommand");       
				i.putExtra("command", "pause");
				this.sendBroadcast(i);
            }
			
		} catch (Exception e) {
			//do nothing.
		}
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (surfaceView != null) {
			if (this.isFinishing() || Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
				playback.stop();
				playback.release();
			}
		}
	}

	// Events on Buffering...
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START: 	
            	bufferLayout.setVisibility(View.VISIBLE);
            	break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            	bufferLayout.setVisibility(View.INVISIBLE);
            	break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
				bufferLayout.setVisibility(View.INVISIBLE);
        		break;
            default:  
            	return false;
        }
        return true;
	}
	
    @Override
	public void onPrepared(MediaPlayer player) {
    	playback.setState(4);
    	adjustLayout();
    	playback.play();
    	if (playback.isPaused())
    		playback.pause();
    	bufferLayout.setVisibility(View.INVISIBLE);
	}
    
    /**
     * Does nothing below state 4 or without a player. For a 1280x720 video on an 800x480 display,
     * ExtrudeX gives 800x450, ExtrudeY gives 853x480 centered, and ExtrudeXY stretches to 800x480.
     * The controller is then bound to the manager and attached to the container.
     */
    protected final void adjustLayout(){
        MediaPlayer mp = playback.getPlayer();
        int state = playback.getState();
        if (state >= 4 && mp != null ) {
	        int vWidth = mp.getVideoWidth();
	        int vHeight = mp.getVideoHeight();
	        
	        int w = this.getWindowManager().getDefaultDisplay().getWidth();
	        int h = this.getWindowManager().getDefaultDisplay().getHeight();
	        
	        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
	        // The cast requires the SurfaceView's parent to be a FrameLayout.
	        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)params;
	        // video =vWidth x vHeight , screen size = w x h
	        switch (playback.extrudeMode){
		        case ExtrudeX: // fill width
		        	lp.width = w;
		        	lp.height = (int)(((float)vHeight/(float)vWidth) * w);
		        	break;
		        case ExtrudeY: // fill height
		        	lp.width =  (int)(((float)vWidth/(float)vHeight) * h);
		        	lp.height = h;
		        	// Gravity is set only in this branch, so after ExtrudeY has been used once,
		        	// CENTER stays in effect for the other modes too.
		        	lp.gravity = Gravity.CENTER;
		        	break;
		        case ExtrudeXY: 
		        default:
		        	lp.width = w;
		        	lp.height = h;
			}
			surfaceView.setLayoutParams(lp);
			
	        controllerView.setPlayer(this.playback);
	        FrameLayout container = (FrameLayout)findViewById(R.id.videoSurfaceContainer);
	        // attachTo inflates the controls only on its first call, so repeated layouts reuse
	        // them.
	        controllerView.attachTo(container);
        }
    }
    
	@Override
    protected void onRestart() {
    	super.onRestart();
	    if (surfaceView != null) {
	    	surfaceView = null;
	    	this.finish();
    		Intent intent = new Intent(this, this.getClass());
    		startActivity(intent);
	    }
    }
	
	@Override
    public boolean  onTouchEvent(MotionEvent event) {
		try{
	        if (event.getAction() == MotionEvent.ACTION_DOWN){
	        	gesture = new TouchGestureHandler();
	        	controllerView.touching = true;
	        }
	        if (gesture != null){
		        gesture.onTouchEvent(event);
		        switch (gesture.state){
		        case UpDown: // adjust the brightness (left side) or the volume.
		        	notifyText.setVisibility(View.VISIBLE);
		        	if (gesture.isLeftSide){
		        		float hsbValue = getWindow().getAttributes().screenBrightness;
		        		// A negative screenBrightness means the window follows the system setting,
		        		// so the adjustment starts from full brightness.
		        		if (hsbValue < 0)
		        			hsbValue = 1.0f;
		        		hsbValue += gesture.getOffsetRatio();
		        		// Clamped to the range 0.15..1.0: 0.9 + 0.2 becomes 1.0, and 0.2 - 0.1
		        		// becomes 0.15.
		        		if (hsbValue > 1.0f)
		        			hsbValue = 1.0f;
		        		else if (hsbValue < 0.15f)
		        			hsbValue = 0.15f;
			        	WindowManager.LayoutParams lp = getWindow().getAttributes();
			    		lp.screenBrightness = hsbValue;
			    		getWindow().setAttributes(lp);
			    		notifyText.setText(String.format("Brightness:%d%%", (int)(hsbValue*100)));
		        	}
		        	else {
		        		// Clamped to the range 0..1 and then scaled: with a fraction of 0.4 + 0.1
		        		// = 0.5 and a maximum of 15, the stream is set to 7 and the text shows
		        		// 50%.
		        		volume += gesture.getOffsetRatio();
		        		if (volume > 1.0f)
		        			volume = 1.0f;
		        		else if (volume < 0.0f)
		        			volume = 0.0f;
		        		int v = (int)(volume*maxVolume);
		        		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,v,0);
		        		notifyText.setText(String.format("Voice:%d%%", (int)(volume*100)));
		        	}
		        	break;
		        case LeftRight:
		        	// Seeking is disabled for streams, matching the disabled progress bar in the
		        	// controller.
		        	if (!playback.isStreaming()) {
		            	//seekTo
		        		notifyText.setVisibility(View.VISIBLE);
			        	float v = gesture.getOffsetRatio();
			        	if (v != 0){
				        	float total = playback.getDuration();
				        	int  pos = playback.getPosition();
				        	// The negated drag ratio times 85% of the duration: a ratio of -0.1 on
				        	// a 600000 ms video moves 51000 ms forward.
				        	int offset = (int)(-v*0.85f*total);
				        	pos += offset;
				        	if (pos < 0)
				        		pos = 0;
				        	// A target past the end is pulled back to 10 s before the end, or to 0
				        	// for videos shorter than 10 s.
				        	if (pos > (int)total)
				        		pos = Math.max((int)total - 10000, 0);
				        	playback.seekTo(pos);
				        	controllerView.setPosition(pos);
				        	notifyText.setText(String.format("timee:%s",Utils.formatDuration(pos)));
			        	}
		        	}
		        	break;
		        case Click:
		        	if (controllerView.isShowing())
		        		controllerView.hide();
		        	else
		        		controllerView.show();
		        	break;
		        default:
		        	break;
		        }
	        }
	        if((event.getAction() == MotionEvent.ACTION_UP) || (event.getAction() == MotionEvent.ACTION_CANCEL)){
	        	notifyText.setVisibility(View.INVISIBLE);
	        	gesture = null;
	        	controllerView.touching = false;
	        }
		} catch (Exception e) {
			// do nothing.
		}
		return false;
    }
}
