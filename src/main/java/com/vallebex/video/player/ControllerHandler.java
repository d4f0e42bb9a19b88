/*
 * Runs the controller overlay's timed work on the handler's thread. FADE_OUT hides the controls
 * unless a finger is down, and SHOW_PROGRESS refreshes the progress display about once a second.
 * The view is held only weakly, and a message that arrives after the view is gone, or before it
 * has a player, is dropped.
 */
package com.vallebex.video.player;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

final class ControllerHandler extends Handler {
	static final int FADE_OUT = 1;
    static final int SHOW_PROGRESS = 2;

	private final WeakReference viewRef;
	
	ControllerHandler(PlayerControllerView view) {
		viewRef = new WeakReference(view);
	}

	public final void handleMessage(Message msg) {
		final PlayerControllerView view = (PlayerControllerView) viewRef.get();
		if (view == null || view.player == null) {
		    return;
		}
		int pos;
		Message message;
		switch (msg.what) {
            case FADE_OUT:
            	if (view.touching){
	            	message = obtainMessage(FADE_OUT);
	                // Removing any pending FADE_OUT first keeps a single fade timer; while the
	                // finger stays down the check repeats every 3 s.
	                removeMessages(FADE_OUT);
	                sendMessageDelayed(message, 3000);
            	}
            	else
            		view.hide();
            break;
            case SHOW_PROGRESS:
            	pos = view.updateProgress();
            	if (!view.seeking && view.showing && view.player.isPlaying()) {
            		message = obtainMessage(SHOW_PROGRESS);
            		// Aligns the next tick with the next whole second of playback: at pos 2350 ms
            		// the delay is 650 ms. The chain stops while seeking, when the controls are
            		// hidden or when playback stops.
            		sendMessageDelayed(message, 1000 - (pos % 1000));
            	}
            	break;
        }
	}
}
