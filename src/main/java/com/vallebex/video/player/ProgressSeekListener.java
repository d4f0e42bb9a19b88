/*
 * Connects the controller's seek bar to the player. Dragging seeks at once and updates the time
 * label. Touch start and touch stop pause and then resume the controller's timed hiding and its
 * SHOW_PROGRESS updates.
 */
package com.vallebex.video.player;

import android.widget.SeekBar;

import com.vallebex.video.support.Utils;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
	final PlayerControllerView controller;
	
	ProgressSeekListener(PlayerControllerView c) {
		controller = c;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (controller.player == null || !fromUser) {
		    // We're not interested in programmatically generated changes to
		    // the progress bar's position.
		    return;
		}

		long duration = controller.player.getDuration();
		// Progress runs on a 0 to 1000 scale: a 120000 ms video at progress 250 seeks to 30000 ms.
		// Doing the math in long keeps duration * progress from overflowing an int on long videos.
		long newposition = (duration * progress) / 1000L;
		controller.player.seekTo((int) newposition);
		if (controller.currentTimeText != null)
		    controller.currentTimeText.setText(Utils.formatDuration((int) newposition));
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar bar) {
		// Keeps the controls up for an hour during the drag. Setting seeking also stops
		// ControllerHandler from scheduling more progress ticks.
		controller.showWithTimeout(3600000);
		controller.seeking = true;
	    controller.handler.removeMessages(ControllerHandler.SHOW_PROGRESS);
	}
	
	@Override
	public final void onStopTrackingTouch(SeekBar bar) {
		controller.seeking = false;
		controller.updateProgress();
		controller.updatePlayIcon();
	    controller.showWithTimeout(3000);

	    // Ensure that progress is properly updated in the future
	    controller.handler.sendEmptyMessage(ControllerHandler.SHOW_PROGRESS);
	}
}
