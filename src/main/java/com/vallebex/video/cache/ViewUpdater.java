/*
 * Applies an ImageLoadTask's result to its view on the UI thread, rechecking staleness because the
 * view may have been rebound after posting.
 */
package com.vallebex.video.cache;

import android.widget.ImageView;

import com.vallebex.video.R;

final class ViewUpdater implements Runnable {
	final ImageLoadTask task;
	
	ViewUpdater(ImageLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		if (!task.isStale()) {
			ImageView v = (ImageView) task.viewRef.get();
			if (v != null) {
				if (task.bitmap != null) {
					v.setImageBitmap(task.bitmap);
				} else {
					v.setImageResource(R.drawable.category_video);
	    		}	      	
			}
		}		
	}
}
