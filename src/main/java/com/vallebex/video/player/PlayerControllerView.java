/*
 * Overlay of playback controls bound to a PlayerManager. attachTo records the container and
 * inflates the control layout once; showWithTimeout adds this view to that container, sends a
 * SHOW_PROGRESS message and schedules FADE_OUT through ControllerHandler; hide removes it. Clicks
 * are handled here for play/pause, skip and lock and are then forwarded to clickListener. Locking
 * hides the top and bottom bars and shows only the unlock button, and dispatchTouchEvent passes
 * only touches on the bars to the children while unlocked.
 */
package com.vallebex.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vallebex.video.R;
import com.vallebex.video.support.Utils;

/**
 *<h3>A View containing controls for a MediaPlayer.
 *<p> Typically contains the buttons like "Play/Pause", 
 * a progressbar, text, Rewind, Fast Forward, Lock/Unlock. 
 * If playing a live stream, 
 * the progressbar and rewind/fast-forward disabled.
 *<p> It takes care of synchronizing the controls with the state
 * of the MediaPlayer.<br>
 */
public class PlayerControllerView extends FrameLayout implements android.view.View.OnClickListener {
	
	/**
	 * Must be set through setPlayer before attachTo, because bindViews and setPosition dereference
	 * it without a null check.
	 */
	PlayerManager player = null;
	boolean locked;
	boolean showing;
	/**
	 * While true, updateProgress returns 0 without touching the bar or the times.
	 */
	boolean seeking;
	/**
	 * Set by PlayerActivity for the length of each touch gesture.
	 */
	boolean touching = false;
	private View controlView = null;
    private ProgressBar progressBar;
	TextView currentTimeText;
	private TextView totalTimeText,clockText;
	private ImageButton pauseButton,unlockButton;
	private ViewGroup container; 
	private Context context;
	/**
	 * Receives every click after this view's own handling.
	 */
	View.OnClickListener clickListener;
	Handler handler = new ControllerHandler(this);
    private SeekBar.OnSeekBarChangeListener seekListener = new ProgressSeekListener(this);

    PlayerControllerView(Context ctx){
    	super(ctx);
    	this.context = ctx;
    }

    public PlayerControllerView(Context ctx,AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
    }

    /**
     * Wires each control to onClick, fills the title and note from player.currentTask.video, and
     * disables the progress bar and hides the skip buttons for streams.
     */
    private void bindViews(View v) {
        pauseButton = (ImageButton) v.findViewById(R.id.pause);
        if (pauseButton != null){
            pauseButton.requestFocus();
            pauseButton.setOnClickListener(this);
        }
        
        v.findViewById(R.id.fullsc).setOnClickListener(this);
        v.findViewById(R.id.ffwd).setOnClickListener(this);
        v.findViewById(R.id.rew).setOnClickListener(this);
        v.findViewById(R.id.btnBack).setOnClickListener(this);
        v.findViewById(R.id.btnFeedBack).setOnClickListener(this);
        v.findViewById(R.id.btnShare).setOnClickListener(this);
        v.findViewById(R.id.lock).setOnClickListener(this);
        unlockButton = (ImageButton) v.findViewById(R.id.unlock);
        unlockButton.setOnClickListener(this);
        TextView textView =(TextView)v.findViewById(R.id.txtTitle);
        textView.setText(player.currentTask.video.title); // title
        textView =(TextView)v.findViewById(R.id.txtFrom);
        textView.setText(player.currentTask.video.note);
        
        clockText = (TextView) v.findViewById(R.id.sysTime);
        clockText.setText(Utils.currentTime());
        progressBar = (ProgressBar) v.findViewById(R.id.mediacontroller_progress);
        if (progressBar != null) {
            if (progressBar instanceof SeekBar) {
                ((SeekBar)progressBar).setOnSeekBarChangeListener(seekListener);
            }
            // Progress is kept in thousandths, so position/duration maps onto 0..1000 and the
            // buffered percent onto the same scale by multiplying by 10.
            progressBar.setMax(1000);
        }
        if (player.isStreaming()) {
        	progressBar.setEnabled(false);
       	    v.findViewById(R.id.ffwd).setVisibility(View.INVISIBLE);
       	    v.findViewById(R.id.rew).setVisibility(View.INVISIBLE);
        }
        totalTimeText = (TextView) v.findViewById(R.id.textTime);
        currentTimeText = (TextView) v.findViewById(R.id.time_current);
        // setLocked looks views up through controlView, which attachTo assigns before calling
        // bindViews.
        setLocked(false);
    }
    
    /**
     * Locked hides the top and bottom bars and shows only the unlock button; unlocked does the
     * reverse.
     */
    private void setLocked(boolean lock){
    	locked = lock;
    	View top = this.controlView.findViewById(R.id.top);
    	View bottom = this.controlView.findViewById(R.id.bottom);
    	top.setVisibility(locked?View.GONE:View.VISIBLE);
    	bottom.setVisibility(locked?View.GONE:View.VISIBLE);
    	this.controlView.findViewById(R.id.unlock).setVisibility(!locked?View.GONE:View.VISIBLE);
    }
    
 // We need update the valve of progress.
	final int updateProgress() {
        // A position of 90000 of 600000 ms gives 1000 * 90000 / 600000 = 150, and 45% buffered
        // gives 450. With a duration of 0 or less the main progress is left as it is, but the
        // texts are still set.
        if (player == null || seeking) {
            return 0;
        }
        int position = this.player.getPosition();
        int duration = this.player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress( (int) pos);
            }
            int percent = this.player.getBufferedPercent();
            progressBar.setSecondaryProgress(percent * 10);
        }
        if (totalTimeText != null)
            totalTimeText.setText(Utils.formatDuration(duration));
        if (currentTimeText != null)
            currentTimeText.setText(Utils.formatDuration(position));
        return position;
	}
		
   // we need update Play/Pause icon of the controlView
	final void updatePlayIcon(){
		if (controlView == null || pauseButton == null || player == null)
			return;
        if (this.player.isPlaying()) {
            pauseButton.setImageResource(R.drawable.ic_media_pause);
        } else {
            pauseButton.setImageResource(R.drawable.ic_media_play);
        }
	}
	
	/**
	 * The icon is refreshed after every toggle so it matches the player's new playing state.
	 */
	private void togglePlayPause(){
        if (player != null) {
            if (this.player.isPlaying()) {
                this.player.pause();
            } else {
                this.player.play();
            }
            updatePlayIcon();
        }
	}
	
	/** Show the controller on screen with a timeout of 3 seconds.
     */
    public final void show() {
        showWithTimeout(3000);
    }
    
    public final void showWithTimeout(int timeout) {
    	if (clockText != null)
    		clockText.setText(Utils.currentTime());
    	// Until attachTo sets container, this only refreshes the clock and icon and posts
    	// messages. The getParent check keeps the view from being added twice.
    	if (!showing && container != null) {
            updateProgress();
        	if (pauseButton != null)
        		pauseButton.requestFocus();
        	
            LayoutParams tlp = new FrameLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, 
                    LayoutParams.FILL_PARENT, Gravity.BOTTOM);
        	if (this.getParent() != container)
        		container.addView(this,tlp);
            showing = true;
        }
        updatePlayIcon();
        handler.sendEmptyMessage(ControllerHandler.SHOW_PROGRESS);
        Message msg = handler.obtainMessage(ControllerHandler.FADE_OUT);
        // FADE_OUT is removed before it is re-sent, so repeated calls push the deadline out; a
        // timeout of 0 leaves any pending one untouched.
        if (timeout != 0) {
        	handler.removeMessages(ControllerHandler.FADE_OUT);
            handler.sendMessageDelayed(msg, timeout);
        }
	}
    
    public final void attachTo(ViewGroup cntView){
    	// unlockButton is assigned in bindViews, so it marks the layout as already inflated: only
    	// the first call inflates and adds it, and later calls just switch container.
    	this.container = cntView;
    	LayoutParams cLP = new FrameLayout.LayoutParams(
                       LayoutParams.FILL_PARENT, 
                       LayoutParams.FILL_PARENT);
        if (this.unlockButton == null){
 	        // Inflated with no root, so the layout params come from the addView call that follows.
 	        this.controlView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.player_controller, null);
 	        bindViews(controlView);
 	        addView(controlView,cLP); 
        }
    }
    
    public final void setPlayer(PlayerManager playback){
    	this.player = playback;
    	updatePlayIcon();
    }
    
    public final void setPosition(int position){
        // Uses the same mapping as updateProgress but for a given position, so PlayerActivity's
        // seek gesture can move the bar without the player reporting the new position; the time
        // texts are not updated.
        int duration = this.player.getDuration();
        if (progressBar != null) {
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                progressBar.setProgress( (int) pos);
            }
            int percent = this.player.getBufferedPercent();
            progressBar.setSecondaryProgress(percent * 10);
        }
    }
    
    public final boolean  isShowing(){
    	return showing;
    }
	
    public final void hide() {
        if (container != null) {
            // An IllegalArgumentException from removeView is only logged, and showing is reset
            // either way.
            try {
            	container.removeView(this);
            	handler.removeMessages(ControllerHandler.SHOW_PROGRESS);
            } catch (IllegalArgumentException ex) {
                Log.w("MediaController", "already removed");
            }
            showing = false;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Without a player every key is consumed. Media keys act only on the first ACTION_DOWN
        // with a repeat count of 0 but are also consumed on repeats and on release. Volume keys
        // pass straight through, back and menu hide the controller, and any other key shows it
        // before normal dispatch.
        if (player == null) {
            return true;
        }

        int keyCode = event.getKeyCode();
        boolean uniqueDown = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (keyCode ==  KeyEvent.KEYCODE_HEADSETHOOK
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_SPACE) {
            if (uniqueDown) {
                togglePlayPause();
                show();
                if (pauseButton != null) {
                    pauseButton.requestFocus();
                }
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
            if (uniqueDown && !this.player.isPlaying()) {
            	this.player.play();
                updatePlayIcon();
                show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP
                || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
            if (uniqueDown && this.player.isPlaying()) {
            	this.player.pause();
                updatePlayIcon();
                show();
            }
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN 
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP
                || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            if (uniqueDown) {
                hide();
            }
            return true;
        }
        show();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch the children leave unhandled restarts the 3 s timeout and is consumed here.
        showWithTimeout(3000);
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent ev) {
        showWithTimeout(3000);
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
    	// While locked, every touch goes through normal dispatch, and onTouchEvent consumes
    	// whatever the unlock button does not take, so the activity's gestures do not run.
    	if (this.locked)
    		return super.dispatchTouchEvent(ev);
    	
    	float y = ev.getY();
    	View topView = this.findViewById(R.id.top);
    	float top = topView.getHeight();
    	View bottomView = this.findViewById(R.id.bottom);
    	float bottom = bottomView.getTop();
    	// only touches on the top or bottom bar are dispatched
    	if (y < top)
    		return super.dispatchTouchEvent(ev);
    	
    	if (y > bottom)
    		return super.dispatchTouchEvent(ev);
    	
        // With a top bar 60 high and a bottom bar starting at 420, touches at y=30 or y=450 reach
        // the children. A touch at y=200 returns false, so it falls through to the activity's
        // gesture handling.
        return false;
    }
    
	@Override
	public void onClick(View v) {
         int id = v.getId();
         if (id == R.id.pause) {
             this.togglePlayPause();
             this.showWithTimeout(3000);
         } else if (id == R.id.fullscreen) {
             this.showWithTimeout(3000);
         } else if (R.id.rew == id) {
             if (player == null) {
                 return;
             }
             int pos = player.getPosition() - 5000; // milliseconds
             this.player.seekTo(pos);
             this.updateProgress();
             this.showWithTimeout(3000);
         } else if (R.id.ffwd == id) {
             if (player == null) {
                 return;
             }
             int pos = player.getPosition() + 15000; // milliseconds
             this.player.seekTo(pos);
             this.updateProgress();
             this.showWithTimeout(3000);
         } else if (R.id.lock == id) {
             this.setLocked(true);
         } else if (R.id.unlock == id) {
             this.setLocked(false);
         }
         if (this.clickListener != null)
        	 clickListener.onClick(v);
	}
	
    /**
     * finishInflate attatch the controls's eventListener.
     */
	@Override
    public void onFinishInflate() {
        if (controlView != null) {
            bindViews(controlView);
        }
    }
}
