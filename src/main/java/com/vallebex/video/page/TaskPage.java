/*
 * Detail page for one video. bindTask fills the image, name and description from a VideoInfo and
 * looks up an existing download by the video's hash. updateButton then sets the action button from
 * that task's state. A click on the button starts a download, plays a finished one or resumes a
 * paused or failed one. Other buttons go back one page, show the download page as root or return
 * to the root page.
 */
package com.vallebex.video.page;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.cache.ImageLoader;
import com.vallebex.video.download.DownloadClient;
import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.Video;
import com.vallebex.video.download.VideoTask;
import com.vallebex.video.resource.VideoInfo;
import com.vallebex.video.player.PlayerManager;
import com.vallebex.video.support.Analytics;

/**
 * task info & action
 */
public final class TaskPage extends BasePage implements View.OnClickListener {

	public TaskPage(Context context) {
		super(context, R.layout.page_task);
		this.pageType = PageType.TASK;
		this.title = "Detail";
		this.downloadClient = DownloadClient.getInstance();
		this.imageLoader = ImageLoader.getInstance();
		this.actionButton = (Button) this.findView(R.id.btnTask);
		this.actionButton.setOnClickListener(this);
		this.findView(R.id.btnBackIndex).setOnClickListener(this);
		this.findView(R.id.btnVidaos).setOnClickListener(this);
		this.findView(R.id.btnHome).setOnClickListener(this);
	}

	private void updateButton() {
		// With no task the page acts as if the download was canceled, so the button offers
		// "download".
		TaskState state = this.task != null ? this.task.state : TaskState.CANCELED;
		int textId = 0;
		boolean enabled = false;
		switch (state) {
		case DOWNLOADING:
		case PENDING:
			textId = R.string.downloading;
			enabled = false;
			break;

		case PAUSE:
		case FAILURE:
		case CANCELED:
			textId = R.string.download;
			enabled = true;
			break;

		case DONE:
			textId = R.string.play;
			enabled = true;
			break;
		// Any other state clears the label and leaves the button's enabled flag as it was.
		default:
			this.actionButton.setText("");
			return;
		}

		if (textId > 0) {
			this.actionButton.setText(textId);
		}

		this.actionButton.setEnabled(enabled);
	}

	public final void bindTask(VideoInfo videoInfo) {
		taskItem = videoInfo;
		String videoHash = taskItem.getHash();
		String note =  taskItem.getNote();
		String text = taskItem.getName();
		String category = taskItem.getCategory();
		// Logged on every bind, even when the same item is shown again.
		Analytics.getInstance().logVideoItem(taskItem);
		// Cleared before the lookup below, so the previous item's task never lingers if the lookup
		// finds none.
		task = null;
		
		ImageView image = (ImageView) findView(R.id.task_image);
		int width = 240;
		imageLoader.requestThumbnail(taskItem, width, image);

		TextView nameText = (TextView) findView(R.id.task_name);
		nameText.setText(text);

		TextView description = (TextView) findView(R.id.task_desc);
		String desc = taskItem.getSummary();
		
		// Empty values and the literal text "null" are skipped. Example: summary "Clip", category
		// "Music" and note "HD" gives "Clip\t( Music )\nHD".
		if (category != null && category.length() > 0 && !category.equals("null")) {
			desc = desc + "\t( " + category + " )";
		}
		if(note != null && note.length() > 0 && !note.equals("null")){
			desc = desc + "\n" + note;
		}
		description.setText(desc);

		// Matched by the video's hash; null when this video was never queued.
		task = downloadClient.findTaskByKey(videoHash);
		updateButton();
	}

	@Override
	public final Boolean onBackPressed() {
		goBack(true);
		return true;
	}

	@Override
	public final void onClick(View view) {
		int id = view.getId();
		if (id == R.id.btnTask) {
			// No task yet: creates and starts a download for this item, then refreshes the button.
			if (task == null) {
				Video saveVideo = new Video(taskItem);
				task = downloadClient.createTask(saveVideo);
				Toast.makeText(mainActivity, "Video is downloading now.", Toast.LENGTH_SHORT).show();
				updateButton();
			} else {
				switch (task.state) {
				case DONE:
					boolean canPlay = PlayerManager.playLocalTask(mainActivity, task);
					if (!canPlay) {
						Toast.makeText(mainActivity, R.string.info_unsupport_type, Toast.LENGTH_LONG).show();
					}
					break;

				case PAUSE:
				case FAILURE:
					downloadClient.resumeTask(task);
					updateButton();
					break;
				// Any other state is ignored; while downloading or pending the button is disabled
				// anyway.
				default:
					break;
				}
			}
		} else if (id == R.id.btnBackIndex) {
			goBack(true);
		} else if (id == R.id.btnVidaos) {
			// Shows the download page as the only page, clearing every page stacked above it.
			mainActivity.getDownloadPage().showAsRoot();
		} else if (id == R.id.btnHome) {
			backToRoot();
		}
	}

	private Button actionButton;
	DownloadClient downloadClient;
	private ImageLoader imageLoader;
	private VideoInfo taskItem;
	/**
	 * Null when no download exists for the bound video; set by bindTask or by a click that creates
	 * one.
	 */
	private VideoTask task = null;
}
