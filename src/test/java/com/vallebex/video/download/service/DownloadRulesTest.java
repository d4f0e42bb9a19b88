/*
 * Checks the rules that downloads depend on. These are the fixed TaskState codes, VideoTask
 * crossing the binder proxies unchanged, MTVideoTask's two-segment split and text form,
 * SpeedCounter's sampling, PartDownloader's Content-Range checks against the StubServer, and the
 * file names Video derives. The tests that need a DownloadManager get one from Host.freshProcess
 * and Host.startService. They end with Host.idle, which runs what the service posted.
 */
package com.vallebex.video.download.service;

import static org.junit.Assert.*;

import com.vallebex.video.Host;
import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.Video;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.resource.VideoInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The rules the download jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadRulesTest {

	@Test
	public void taskStatesHaveFixedCodesAndUnknownCodesReadAsFailure() {
		// Codes are indexed by declaration order, so the first declared state must map to 5.
		int[] codes = { 5, 1, 2, 3, 4, 9 };
		for (TaskState state : TaskState.values()) {
			assertEquals(codes[state.ordinal()], TaskState.toCode(state));
			assertEquals(state, TaskState.fromCode(TaskState.toCode(state)));
		}
		// 0 and 7 are no state's code, and both must read back as FAILURE.
		assertEquals(TaskState.FAILURE, TaskState.fromCode(0));
		assertEquals(TaskState.FAILURE, TaskState.fromCode(7));
	}

	/**
	 * Joins every field of the task and its video into one string, so a single equality compares
	 * them all.
	 */
	private static String describe(VideoTask t) {
		Video v = t.video;
		return Arrays.asList(t.taskId, t.filePath, t.speed, t.downloadedBytes, t.startOffset, t.state, t.playCount, v.fileName,
				v.displayName, v.key, v.sourceUrl, v.thumbUrl, v.formatCode, v.width, v.fid, v.pid, v.searchIndex,
				v.totalSize, v.title, v.subtitle, v.playable, v.note).toString();
	}

	@Test
	public void tasksCrossTheBinderStubsAsParcelsUnchanged() throws Exception {
		Host.freshProcess();
		DownloadService service = Host.startService();
		// The proxy sends each call through the manager's stub, so what the manager stores is
		// rebuilt from the parcel.
		DownloadInterface remote = new DownloadInterfaceProxy(service.manager);
		// A size of 5000000000 and, below, 4000000000 downloaded bytes are above the int range, so
		// a round trip that kept only 32 bits would differ.
		Video video = new Video(new VideoInfo(new JSONObject("{pid:1001,fid:3,name:Clip,hash:k1,note:Site,file_name:clip.mp4,size:5000000000,"
				+ "display_name:Clip,format:2,source_url:'http://src',thumb_url:'http://thumb',width:640,title:Title,subtitle:Sub,m:1}")));
		video.searchIndex = 4;
		VideoTask sent = new VideoTask(video, "/videos/clip.mp4");
		sent.speed = 12.5;
		sent.downloadedBytes = 4000000000L;
		// In a fresh process the first task added gets id 1.
		sent.taskId = (int) remote.addTask(sent);
		assertEquals(1, sent.taskId);
		// The manager holds a different Video object with equal fields, which shows the task was
		// rebuilt, not shared.
		assertNotSame(video, service.manager.activeList.get(0).video);
		assertEquals(describe(sent), describe(service.manager.activeList.get(0)));
		List<VideoTask> back = new ArrayList<>();
		remote.queryTasks(back, false);
		assertEquals(describe(sent), describe(back.get(0)));

		// These fields are changed before the callback so that its parcel must carry the new
		// values.
		sent.state = TaskState.DONE;
		sent.startOffset = 7;
		sent.playCount = 2;
		VideoTask[] received = new VideoTask[1];
		// An anonymous stub behind the callback proxy stores what arrives in received[0].
		new DownloadCallbackProxy(new DownloadCallbackStub() {
			@Override
			public void onTaskUpdated(VideoTask task) {
				received[0] = task;
			}
		}).onTaskUpdated(sent);
		assertEquals(describe(sent), describe(received[0]));

		// The task is deleted using the copy returned by queryTasks.
		remote.deleteTask(back.get(0));
		remote.savePlayCount(sent); // a task that no list holds changes nothing
		back.clear();
		remote.queryTasks(back, false);
		// After the delete, the query finds nothing.
		assertTrue(back.isEmpty());
		Host.idle();
	}

	@Test
	public void segmentsSplitInTwoAndKeepTheirTextForm() {
		MTVideoTask task = new MTVideoTask();
		task.video = new Video();
		task.video.totalSize = 1001;
		// 1001 bytes split at 1001 / 2 = 500, so the second segment takes the odd byte. Each
		// segment prints as position[start-end].
		task.splitIntoSegments();
		assertEquals("0[0-500]500[500-1001]", task.segments.toString());
		task.segments.get(0).position = 500;
		task.segments.get(1).position = 700;
		// A position equal to the segment's end counts as done, so the end is exclusive.
		assertTrue(task.segments.get(0).isDone());

		MTVideoTask loaded = new MTVideoTask();
		loaded.video = task.video;
		loaded.loadSegments(task.segments.toString());
		assertEquals("500[0-500]700[500-1001]", loaded.segments.toString());
		// Downloaded bytes are counted as (500 - 0) + (700 - 500) = 700.
		loaded.recountDownloaded();
		loaded.updateProgress();
		assertEquals(700, loaded.downloadedBytes);
		assertEquals(700, loaded.startOffset);
		// The second segment is at 700 of 1001, so the task is unfinished.
		assertFalse(loaded.isAllSegmentsDone());
		// Splitting a task that already has segments keeps them as loaded.
		loaded.splitIntoSegments();
		assertEquals("500[0-500]700[500-1001]", loaded.segments.toString());

		// loadSegments replaces the current segments, and it keeps values beyond totalSize 1001 as
		// written.
		loaded.loadSegments("400[0-999]1500[1000-1999]");
		assertEquals(2, loaded.segments.size());
		assertEquals(1500, loaded.segments.get(1).position);
		assertEquals(1000, loaded.segments.get(1).start);
		assertEquals(1999, loaded.segments.get(1).end);
	}

	@Test
	public void speedCounterAddsSamplesEvery300msAndAveragesTheLastTwoSeconds() throws Exception {
		SpeedCounter counter = new SpeedCounter();
		long before = System.currentTimeMillis();
		// Within the first 300 ms no sample is recorded. The -5 is not counted, since the bound
		// below uses 1000 + 500 = 1500 bytes.
		assertFalse(counter.addBytes(0));
		assertFalse(counter.addBytes(1000));
		assertFalse(counter.addBytes(-5));
		Thread.sleep(310);
		// After 310 ms the next add records a sample and returns true.
		assertTrue(counter.addBytes(500));
		long elapsed = System.currentTimeMillis() - before;
		// 1500 bytes, and 1 for the unused slot that ends the walk, over the first sample's age
		double speed = counter.getSpeed();
		// With 1501 bytes, the speed lies between 1501 * 1000 / elapsed and 1501 * 1000 / 310,
		// which is about 4841.9 B/s.
		assertTrue(speed + " B/s", speed <= 1501 * 1000.0 / 310 && speed >= 1501 * 1000.0 / elapsed);
		assertFalse(counter.hasEnoughSamples());
		// after a stall of over two seconds the new sample's bytes count over 2000 ms
		Thread.sleep(2010);
		assertTrue(counter.addBytes(400));
		// The 400 bytes plus the unused slot's 1 give 401 * 1000 / 2000 = 200.5 B/s.
		assertEquals(401 * 1000.0 / 2000, counter.getSpeed(), 0);
	}

	/** A PartDownloader for the second part of a catalogue video, to run on a thread of its own. */
	private static PartDownloader part(DownloadManager manager, int pid, int fid, long size, int errors) throws Exception {
		MTVideoTask task = new MTVideoTask();
		task.video = new Video();
		task.video.pid = pid;
		task.video.fid = fid;
		task.video.totalSize = size;
		// Each part writes into its own temporary file, deleted when the JVM exits.
		File file = File.createTempFile("part", ".mp4");
		file.deleteOnExit();
		task.filePath = file.getPath();
		task.state = TaskState.DOWNLOADING;
		// The task is split in two, and the downloader below takes the second segment, so it
		// writes from size / 2 on.
		task.splitIntoSegments();
		PartDownloader downloader = new PartDownloader(new TaskWorker(manager, task));
		downloader.part = task.segments.get(1);
		downloader.errorCount = errors;
		return downloader;
	}

	@Test
	public void contentRangeMustNameThePartStartAndTheVideoSize() throws Exception {
		Host.server();
		Host.freshProcess();
		DownloadManager manager = Host.startService().manager;
		// The real size of catalogue video 1001 fid 1, as the stub serves it.
		long size = StubServer.videoSize(1001, 1);
		PartDownloader good = part(manager, 1001, 1, size, 0);
		// Video 1008 fid 2 is given its own size, but it must still fail with a code different
		// from the size mismatch.
		PartDownloader wrongStart = part(manager, 1008, 2, StubServer.videoSize(1008, 2), 3);
		// The size is one byte off, so the total in the server's Content-Range will not match the
		// task.
		PartDownloader wrongSize = part(manager, 1001, 1, size + 1, 3);
		Thread[] threads = { new Thread(good), new Thread(wrongStart), new Thread(wrongSize) };
		for (Thread t : threads) t.start();
		// join waits for all three downloads to end before any result is read.
		for (Thread t : threads) t.join();

		assertEquals(0, good.errorCount);
		assertEquals(TaskState.DOWNLOADING, good.part.task.state);
		byte[] file = Files.readAllBytes(new File(good.part.task.filePath).toPath());
		byte[] expected = StubServer.videoBytes(1001, 1);
		// Only bytes from size / 2 to size are compared, since the downloader wrote only the
		// second segment.
		assertArrayEquals(Arrays.copyOfRange(expected, (int) (size / 2), (int) size), Arrays.copyOfRange(file, (int) (size / 2), (int) size));
		// Each failing part leaves its own error code and moves its task to FAILURE.
		assertEquals(-2062, wrongStart.errorCode);
		assertEquals(TaskState.FAILURE, wrongStart.part.task.state);
		assertEquals(-2061, wrongSize.errorCode);
		assertEquals(TaskState.FAILURE, wrongSize.part.task.state);
		Host.idle();
	}

	@Test
	public void videoFileNamesGetTheFormatsExtension() throws Exception {
		// Formats 1, 2 and 3 give mp4, 3gp and avi. A trailing dot is not doubled, and an
		// unrecognized extension like xyz gets mp4 appended. An existing AVI is kept even under
		// format 1. An empty file_name falls back to display_name, and then to UnknowVideo. Format
		// 7 leaves only the dot.
		String[][] cases = { // file_name, display_name, format, file name given
				{ "clip", "", "1", "clip.mp4" }, { "clip.", "", "1", "clip.mp4" }, { "clip.xyz", "", "1", "clip.xyz.mp4" },
				{ "clip.AVI", "", "1", "clip.AVI" }, { "", "Shown", "2", "Shown.3gp" }, { "", "", "3", "UnknowVideo.avi" },
				{ "clip", "", "7", "clip." } };
		for (String[] c : cases) {
			// Only the three fields each case varies are put in the JSON.
			JSONObject json = new JSONObject().put("file_name", c[0]).put("display_name", c[1]).put("format", c[2]);
			assertEquals(c[3], new Video(new VideoInfo(json)).fileName);
		}
	}
}
