package com.vallebex.video.player;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.support.Analytics;

import java.io.File;

public final class PlayerManager {
	static PlayerManager instance = null;
	/**
	 * One server object serves the whole process and is started on each streaming play.
	 */
	static LocalHttpServer httpServer = new LocalHttpServer();
	ExtrudeMode extrudeMode = ExtrudeMode.ExtrudeX;
	int videoWidth = 100;
	int videoHeight = 100;
	MediaPlayer mediaPlayer = null;
	String dataSource = null;
	/**
	 * Numeric playback state: setDataSource and reset set 2, play sets 5, pause 6, stop 8 and
	 * release 9; any other value comes only through setState.
	 */
	private int state = 1;
	boolean isPaused = false;
	private int lastPosition = 0;
	long startTime = 0;
	long pendingTime = 0;
	int bufferedPercent = 0;
	VideoTask currentTask;
	boolean statReported;
	boolean isStreaming;
	
	/**
	 * Looks the task up in DownloadClient and plays it as a local file; returns false when the id
	 * is unknown or the file is not on disk.
	 */
	public static boolean playTaskById(Context context, int taskId) {
		DownloadClient client = DownloadClient.getInstance();
		VideoTask task = client.findTaskById(taskId);
		if (task != null) {
			return playLocalTask(context, task);
		}
		return false;
	}
	
	public static boolean playLocalTask(Context context, VideoTask task) {
		File file = new File(task.filePath);
		// Needs an existing regular file; a missing path or a directory returns false and leaves
		// the shared state unchanged.
		if (file.isFile()) {
			PlayerManager.getInstance().currentTask = task;
			PlayerManager.getInstance().statReported = false;
			PlayerManager.getInstance().isStreaming = false;
			Analytics.getInstance().logVideo(6, task.video);
			Intent intent = new Intent(context, PlayerActivity.class);
			intent.putExtra("url", file.getAbsolutePath());
	    	context.startActivity(intent);
	    	return true;
		}
		return false;
	}

	public static boolean playStreamTask(Context context, VideoTask task) {
		File file = new File(task.filePath);
		// The file only has to exist, so a partly downloaded file is enough; FileRequestHandler
		// serves its bytes as they arrive.
		if (file.isFile()) {
			PlayerManager.getInstance().currentTask = task;
			PlayerManager.getInstance().statReported = false;
			PlayerManager.getInstance().isStreaming = true;
			Analytics.getInstance().logVideo(15, task.video);
			Intent intent = new Intent(context, PlayerActivity2.class);
			String url = "http://127.0.0.1:9003" + file.getAbsolutePath();
			httpServer.start();

			intent.putExtra("url", url);
	    	context.startActivity(intent);
	    	return true;
		}
		return false;
	}
	
	public static PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}
	
	public final void setState(int s) {
		state = s;
	}
	
	final boolean isStreaming() {
		return isStreaming;
	}
	
	/**
	 * Builds a new MediaPlayer without releasing the old one, and clears the saved position and
	 * the buffered percentage. The state becomes 2 only if the source is accepted; otherwise it
	 * keeps its old value and false is returned.
	 */
	public final boolean setDataSource(String filePath) {
		bufferedPercent = 0;
		boolean success = false;
		mediaPlayer = new MediaPlayer();
       	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		lastPosition = 0;
		isPaused = false;
		try {
			mediaPlayer.setDataSource(filePath);
			dataSource = filePath;
			state = 2;
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public final void seekTo(int msec) {
		if ((state == 5 || state == 6) && mediaPlayer != null)
			mediaPlayer.seekTo(msec);
	}
	
	final boolean hasPlayer() {
		return mediaPlayer != null;
	}
	
	final void savePosition() {
		if (mediaPlayer != null)
			lastPosition = mediaPlayer.getCurrentPosition();
	}
	
	/**
	 * Expects a player to exist. lastPosition is 0 after setDataSource, so in that case this seeks
	 * to the start.
	 */
	final void restorePosition() {
		if (lastPosition != -1) {
    		mediaPlayer.seekTo(lastPosition);
    	}
	}
	
	public final MediaPlayer getPlayer() {
		// A player left in state 9 is also replaced. The new one gets no audio stream type, and
		// the state code is not changed.
		if (mediaPlayer == null || 9 == state) {
			mediaPlayer = new MediaPlayer();
			isPaused = false;
		}
		return mediaPlayer;
	}
	
	/**
	 * Reuses the last source given to setDataSource, after releasing the previous player. On
	 * failure it returns false and the state stays as it was.
	 */
	public final boolean reset() {
		bufferedPercent = 0;
		boolean success = false;
		if (mediaPlayer != null)
			mediaPlayer.release();
	
		mediaPlayer = new MediaPlayer();
       	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
       	try {
			mediaPlayer.setDataSource(dataSource);
			state = 2;
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}
	
	public final int getState() {
		return state;
	}
	
    public final boolean isPaused() {
		return isPaused;
	}
    
    public final void play() {
    	if (mediaPlayer != null) {
    		// Playback starts only from state 4, 6 or 7, but isPaused is cleared even when the
    		// state does not allow a start.
    		if (state == 4 || state == 6 || state == 7) {
    			mediaPlayer.start();
    			state = 5;
    		}
    		isPaused = false;
    	}
    }
    
    public final void pause() {
    	if (mediaPlayer != null) {
    		if (state == 5) {
    			mediaPlayer.pause();
    			state = 6;
    		}
    		isPaused = true;
    	}
    }
    
    public final void stop() {
    	if (mediaPlayer != null) {
    		mediaPlayer.stop();
    		state = 8;
    	}
    }
    
    public final void release() {
    	if (mediaPlayer != null) {
			mediaPlayer.release();
			state = 9;
			mediaPlayer.setOnPreparedListener(null);
			mediaPlayer.setOnInfoListener(null);
			mediaPlayer.setOnBufferingUpdateListener(null);
			mediaPlayer.setOnCompletionListener(null);
			mediaPlayer = null;
		}
    }
    
    final int getPosition() {
        // The position is read only in states 5 and 6; in any other state 0 is returned.
        if (mediaPlayer != null && state > 4 && state < 7) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }
    
    public final int getDuration() {
        // The duration is read only in states 4 through 7; in any other state 0 is returned.
        if (mediaPlayer != null && state > 3 && state < 8) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }
    
    public final boolean isPlaying() {
    	if (mediaPlayer != null)
    		return mediaPlayer.isPlaying();
    	else
    		return	false;
    }
    
    public final int getBufferedPercent() {
        return bufferedPercent;
    }

	/**
	 * Logs the playback start once per task, because playLocalTask and playStreamTask clear
	 * statReported. The event code differs for streaming, and currentTask must already be set.
	 */
	public final void reportStart() {
		if (!statReported) {
			statReported = true;
			if (isStreaming) {
				Analytics.getInstance().logVideo(16, currentTask.video);
			} else {
				Analytics.getInstance().logVideo(12, currentTask.video);
			}
		}
	}
}
