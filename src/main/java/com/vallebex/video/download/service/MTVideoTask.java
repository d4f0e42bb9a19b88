/*
 * Download task whose byte range is divided into parts (FilePart entries in a PartList), created
 * by splitting the total size or parsed from a saved string. The part positions give the
 * downloaded byte count, the offset to resume from, and whether the whole download is done.
 */
package com.vallebex.video.download.service;

import com.vallebex.video.download.VideoTask;

import java.util.Iterator;

public class MTVideoTask extends VideoTask {
	PartList segments = null;
	long startTime = System.currentTimeMillis();

	MTVideoTask() {
		super();
	}

	MTVideoTask(VideoTask task) {
		super(task);
	}

	/**
	 * Replaces any existing segments with a fresh PartList parsed from parts, as saved by
	 * TaskStore.saveExtraInfo.
	 */
	final void loadSegments(String parts) {
		segments = new PartList(this);
		segments.parseParts(parts);
	}

	final void recountDownloaded() {
		if (segments == null) {
			downloadedBytes = 0;
			return;
		}
		// Adds each part's fetched bytes, position minus start; a part starting at 500 with
		// position 700 adds 200.
		for (FilePart part : segments) {
			downloadedBytes += (part.position - part.start);
		}
	}

	public final void splitIntoSegments() {
		// Existing segments are kept, so a repeated call does nothing.
		if (segments == null) {
			segments = new PartList(this);
			final int partCount = 2;
			// With totalSize 1001 the length is 500, giving parts 0–500 and 500–1001; the last
			// part absorbs the remainder of the division.
			long segmentLength = video.totalSize / partCount;
			long startPosition = 0;
			int i = 0;
			while (i < partCount) {
				FilePart fp = new FilePart(this);
				fp.position = fp.start = startPosition;
				fp.end = startPosition + segmentLength;
				startPosition += segmentLength;
				if (i == partCount - 1)
					fp.end = video.totalSize;
				segments.add(fp);
				++i;
			}
		}
	}

	public final void updateProgress() {
		if (segments != null) {
			// The resume offset is the position of the first unfinished part; if all parts are
			// done it is the downloaded byte count, and with no parts it is 0.
			Iterator iterator = segments.iterator();
			while (iterator.hasNext()) {
				FilePart part = (FilePart) iterator.next();
				if (!part.isDone()) {
					startOffset = part.position;
					return;
				}
			}
			startOffset = downloadedBytes;
		} else {
			startOffset = 0;
		}
	}

	final boolean isAllSegmentsDone() {
		// segments must be non-null here; an empty list counts as done.
		for (FilePart part : segments) {
			if (!part.isDone()) {
				return false;
			}
		}
		return true;
	}
}
