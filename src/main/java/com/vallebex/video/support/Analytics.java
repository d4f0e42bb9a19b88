/*
 * Builds action-log lines and sends each one either to the current sink or to the shared queue.
 * The queue also serves as the lock for the sink field. Each method copies what it needs under
 * that lock and sends outside it. The uploader posts itself again after every run, so a single
 * startUploader call keeps uploads going.
 */
package com.vallebex.video.support;

import android.os.Handler;
import android.os.Looper;

import com.vallebex.video.download.Video;
import com.vallebex.video.net.RequestClient;
import com.vallebex.video.resource.VideoInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The app's action log. Each log call makes one line of "|"-separated values ending with the time.
 * On the UI side a sink (DownloadClient) carries the lines through the binder to the service,
 * where dispatch queues them; without a sink they are queued here until one is set. The uploader
 * posts the queued lines to "actionlog_url" every UPLOAD_INTERVAL ms.
 */
public final class Analytics implements Runnable {
	static final long UPLOAD_INTERVAL = 30000L;
	/**
	 * Created lazily by the synchronized getInstance, so every thread shares one instance.
	 */
	private static Analytics instance = null;
	private final ArrayList<String> queue = new ArrayList<String>();
	/**
	 * Null until setListener is called, and while it is null new lines go to the queue.
	 */
	private AnalyticsSink sink;
	private Handler uploader;

	public static synchronized Analytics getInstance() {
		if (instance == null) instance = new Analytics();
		return instance;
	}

	/**
	 * Lines queued while there was no sink go to the new sink at once.
	 */
	public final void setListener(AnalyticsSink listener) {
		ArrayList<String> waiting;
		synchronized (queue) {
			sink = listener;
			// Copying and clearing under the lock means a line logged at the same moment either
			// lands in this copy or goes straight to the new sink, never both.
			waiting = new ArrayList<String>(queue);
			queue.clear();
		}
		if (!waiting.isEmpty()) listener.send(waiting);
	}

	/**
	 * Takes lines that came through a sink; they wait in the queue until the next run.
	 */
	public final void dispatch(java.util.List lines) {
		synchronized (queue) {
			queue.addAll(lines);
		}
	}

	private void add(Object... values) {
		StringBuilder line = new StringBuilder();
		// For example, add("launch") at time 1000 gives "launch|1000"; a null value prints as
		// "null".
		for (Object v : values) line.append(v).append('|');
		line.append(System.currentTimeMillis());
		AnalyticsSink target;
		synchronized (queue) {
			target = sink;
			if (target == null) queue.add(line.toString());
		}
		if (target != null) {
			ArrayList<String> lines = new ArrayList<String>();
			lines.add(line.toString());
			target.send(lines);
		}
	}

	public final void logLaunch() {
		add("launch");
	}

	public final void logPlayback(int pid, int fid, int timeUsed, int size, int code, String message) {
		add("playback", pid, fid, timeUsed, size, code, message);
	}

	public final void logVideo(int event, Video video) {
		add("video", event, video.pid, video.fid, video.key, video.fileName);
	}

	public final void logProgress(Video video, double speed, int running, int percent) {
		add("progress", video.pid, video.fid, (long) speed, running, percent);
	}

	/**
	 * The action log's own uploads are not logged, or each upload would queue the next one.
	 */
	public final void logRequestError(String url, int timeUsed, int code, String message) {
		if (!"actionlog_url".equals(url)) add("request", url, timeUsed, code, message);
	}

	public final void logVideoItem(VideoInfo item) {
		add("item", item.getPid(), item.getFid(), item.getHash(), item.position);
	}

	public final void logMessage(String text) {
		add("message", text);
	}

	/**
	 * Started by the download service when it is created; a second start restarts the interval.
	 */
	public final void startUploader() {
		// Posts to the main looper, so run executes on the UI thread whichever thread calls this.
		if (uploader == null) uploader = new Handler(Looper.getMainLooper());
		// Removing the pending post before posting again keeps a single timer, so a second call
		// does not double the upload rate.
		uploader.removeCallbacks(this);
		uploader.postDelayed(this, UPLOAD_INTERVAL);
	}

	@Override
	public final void run() {
		ArrayList<String> lines;
		synchronized (queue) {
			// Takes a snapshot and clears the queue, so lines logged during the upload wait for
			// the next run.
			lines = new ArrayList<String>(queue);
			queue.clear();
		}
		if (!lines.isEmpty()) {
			RequestClient request = new RequestClient(null, 0L, "actionlog_url");
			// For example, the lines "a|1" and "b|2" become the single value "a%7C1%0Ab%7C2".
			request.params.put("log", URLEncoder.encode(android.text.TextUtils.join("\n", lines)));
			request.execute();
		}
		// Posted again on every run, even when there was nothing to send, so the timer never
		// stops.
		uploader.postDelayed(this, UPLOAD_INTERVAL);
	}
}
