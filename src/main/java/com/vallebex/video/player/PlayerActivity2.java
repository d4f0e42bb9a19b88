/*
 * Extends PlayerActivity to prepare the player asynchronously and to recover from player errors.
 * surfaceCreated requests prepareAsync instead of the blocking prepare, and onPrepared restores
 * the saved position before starting. onError saves the position, resets the shared player,
 * re-registers the listeners and prepares again. onTaskUpdated shows the formatted download speed
 * when sizeText is set.
 */
package com.vallebex.video.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.widget.TextView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.TaskUpdateListener;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.Utils;

/**
 * <h3>PlayerActivity2</h3>
 * it extend PlayerActivity to support play a video wile download
 *  1. Use callback to support play while downding.
 *  2. play a video in asynch.
 */
public class PlayerActivity2 extends PlayerActivity implements MediaPlayer.OnErrorListener, TaskUpdateListener {
	private TextView sizeText = null;

	@Override
	protected final void initPlayer(){
		super.initPlayer();
		MediaPlayer mp = playback.getPlayer();
		mp.setOnErrorListener(this);	
	}
	
	@Override
	public final void onTaskUpdated(VideoTask info){
		String s = Utils.formatSpeed(info.speed);
        if (sizeText != null)
        	sizeText.setText(s);	
	}
	
	@Override
	public void onDestroy(){
		// Unregisters only when this instance is still the DownloadClient listener, so a listener
		// set by another screen is left in place.
		if (DownloadClient.getInstance().updateListener == this)
			DownloadClient.getInstance().updateListener = null;
		super.onDestroy();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		try {
			// The position is saved before stop and reset so that onPrepared's restorePosition can
			// return to it after the asynchronous re-prepare.
			playback.savePosition();
			playback.stop();
			playback.reset();
			MediaPlayer mp2 = playback.getPlayer();		
	        mp2.setScreenOnWhilePlaying(true);
	        mp2.setOnPreparedListener(this);
	        mp2.setOnInfoListener(this);
		    mp2.setOnBufferingUpdateListener(this);
		    mp2.setOnCompletionListener(this);
            // A second callback is added to the same holder, so each surface event is delivered to
            // this activity once for every registration.
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        	surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
			MediaPlayer mediaPlayer = playback.getPlayer();
			if (mediaPlayer != null){
				mediaPlayer.setDisplay(this.surfaceView.getHolder());
				playback.mediaPlayer.prepareAsync();
			}
		} catch (Exception e) {
			// A recovery that fails tells the user, and false lets onCompletion close the player.
			e.printStackTrace();
			Toast.makeText(this, R.string.player_unknow_error, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true; //avoid call MediaPlayer.OnCompletionListener
	}
	
	@Override
	public void onPrepared(MediaPlayer player){
        playback.setState(4);
        this.adjustLayout();
        playback.restorePosition();
		playback.play();
    	if (playback.isPaused())
    		playback.pause();
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder){
		MediaPlayer mediaPlayer = playback.getPlayer();
		if (mediaPlayer != null){
			mediaPlayer.setDisplay(this.surfaceView.getHolder());	
			int state = playback.getState();
			if (state == 2 ){
				mediaPlayer.prepareAsync();
				// State is still 2 at this point, so adjustLayout does nothing. The layout is
				// applied from onPrepared once preparation finishes.
				adjustLayout();
				playback.setState(4);
			}
			else if (state == 6 || state == 5){
				adjustLayout();
				if (state == 6 && !playback.isPaused())
					playback.play();
			}
		}
	}
}
