/*
 * Backs the download list: each row shows one VideoTask, in reverse list order, built from the
 * download_item layout with its child views cached in a ViewHolder stored as the row's tag.
 * getView binds the fixed text and the row-position tags, then calls updateItemView, which redraws
 * the parts that depend on state: size or speed text, progress bars, error line, title emphasis,
 * and either the action icons or the selection check box. Row buttons route back to onClick
 * through their position tag. Download and play taps go to the DownloadActionListener, while check
 * taps toggle the task's selected flag in place.
 */
package com.vallebex.video.download;

import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallebex.video.R;
import com.vallebex.video.VallebexApplication;
import com.vallebex.video.cache.ImageLoader;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import java.text.NumberFormat;
import java.util.List;

public final class VideoTaskAdapter extends BaseAdapter implements
		android.view.View.OnClickListener {
	/**
	 * Receives download and play taps; set once by the constructor.
	 */
	DownloadActionListener listener;
	/**
	 * Raw list of VideoTask objects; null shows as an empty list.
	 */
	public List items;
	/**
	 * Shared by every instance and replaced each time an adapter is constructed; getView inflates
	 * rows through it.
	 */
	private static LayoutInflater inflater = null;

	/**
	 * Picks the checked or unchecked box drawable; a null Boolean fails on unboxing.
	 */
	private static void setCheckIcon(ImageView checkIcon, Boolean checked) {
		int icon = checked ? R.drawable.checkbox_check_2
				: R.drawable.checkbox_nor_2;
		checkIcon.setImageResource(icon);
	}

	/**
	 * Refreshes only the parts of an already bound row that depend on state, so it can run on each
	 * task update without a full rebind; a view without a ViewHolder tag is left untouched.
	 */
	public static void updateItemView(VideoTask task, View parentView) {
		ViewHolder viewHolder = (ViewHolder) parentView.getTag();

		if (viewHolder == null)
			return;

		// Progress as a percentage; the int casts below truncate it, so 49.9 shows as 49 on the
		// bars.
		float percent = task.getProgress();

		// Size text: the failure message, the total size once done, the live speed while
		// downloading, or otherwise the percentage.
		if (task.state == TaskState.FAILURE) {
			viewHolder.downloadSize.setText(R.string.failure);
			viewHolder.historyProgress.setProgress((int) percent);
		} else if (task.state == TaskState.DONE) {
			viewHolder.downloadSize.setText(Utils.formatSize(task.video.totalSize));
			viewHolder.historyProgress.setProgress(0);
		} else if (task.state == TaskState.DOWNLOADING)  {
			viewHolder.downloadSize.setText(task.getSpeedText());
			viewHolder.historyProgress.setProgress((int) percent);
		}else {
			// Other states such as pause or pending show the percentage with at most two fraction
			// digits in the default locale, e.g. 12.5 becomes "12.5%".
			NumberFormat percentFormat = NumberFormat.getInstance();
			percentFormat.setMaximumFractionDigits(2);
			viewHolder.downloadSize.setText(percentFormat.format(percent) + "%");
			viewHolder.historyProgress.setProgress((int) percent);
		}

		if (task.state == TaskState.FAILURE) {
			viewHolder.errorMessage.setVisibility(View.VISIBLE);
		} else {
			viewHolder.errorMessage.setVisibility(View.GONE);
		}

		// A finished task that was never played gets a highlight colour and fake bold; every other
		// row is reset to the normal colour, so recycled views lose the emphasis.
		if (task.playCount == 0 && task.state == TaskState.DONE) {
			viewHolder.title.setTextColor(0xFF0066FF);
			viewHolder.title.getPaint().setFakeBoldText(true);
		} else {
			viewHolder.title.setTextColor(0xFF222222);
			viewHolder.title.getPaint().setFakeBoldText(false);
		}

		viewHolder.downloadProgress.setProgress((int) percent);

		// Outside selection mode the row shows its download button or play icon and drops any
		// touch delegate left over from selection mode.
		if (!VallebexApplication.getInstance().getMainActivity().getDownloadPage().isSelectionMode()) {
			viewHolder.checkIcon.setVisibility(View.GONE);
			parentView.setTouchDelegate(null);

			if (task.state == TaskState.DONE
					|| task.state == TaskState.CANCELED) {
				viewHolder.downloadProgress.setVisibility(View.GONE);
				viewHolder.playIcon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.playIcon.setVisibility(View.GONE);
				viewHolder.downloadProgress.setVisibility(View.VISIBLE);

				// Button background by state: paused shows the downloading drawable, pending and
				// downloading the idle one, and failure its own; other states keep the previous
				// background.
				switch (task.state) {
				case PAUSE:
					viewHolder.downloadProgress
							.setBackgroundResource(R.drawable.btn_download_downloading);
					break;
				case PENDING:
				case DOWNLOADING:
					viewHolder.downloadProgress
							.setBackgroundResource(R.drawable.btn_download_idel);
					break;
				case FAILURE:
					viewHolder.downloadProgress
							.setBackgroundResource(R.drawable.btn_download_failure);
					break;
				default:
					break;
				}
			}
		} else {
			viewHolder.downloadProgress.setVisibility(View.GONE);
			viewHolder.playIcon.setVisibility(View.GONE);
			viewHolder.checkIcon.setVisibility(View.VISIBLE);

			// let the whole row forward its touches to the check box
			TouchDelegate delegate = null;
			ImageView checkIcon = viewHolder.checkIcon;
			if (parentView != null && checkIcon != null) {
				// The delegate area covers the whole row from its top-left corner. Before layout
				// the row measures 0, so the width falls back to Settings "w" for match-parent
				// rows or to 100, and the height falls back to 30.
				Rect area = new Rect();
				area.top = 0;
				area.left = 0;
				area.right = parentView.getWidth();
				if (area.right == 0) {
					if (parentView.getLayoutParams() != null
							&& parentView.getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
						area.right = Settings.getInt("w");
					} else {
						area.right = 100;
					}
				}
				area.bottom = parentView.getHeight();
				if (area.bottom == 0) {
					area.bottom = 30;
				}
				delegate = new TouchDelegate(area, checkIcon);
			}
			parentView.setTouchDelegate(delegate);
			setCheckIcon(viewHolder.checkIcon, task.selected);
		}

		// The history bar is hidden once a task is done and shown in every other state.
		viewHolder.historyProgress
				.setVisibility(task.state == TaskState.DONE ? View.GONE
						: View.VISIBLE);
	}

	final void setItems(List tasks) {
		items = tasks;
	}

	public VideoTaskAdapter(final DownloadActionListener listener) {
		super();
		this.listener = listener;
		Context context = VallebexApplication.getInstance();
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public final Object getItem(int pos) {
		// Rows come in reverse list order: with 3 items, position 0 returns items.get(2) and
		// position 2 returns items.get(0).
		return items == null ? null : items.get(items.size() - pos - 1);
	}

	@Override
	public final long getItemId(int pos) {
		// The id is the row position, not the task; the row view's own id is set to the task id in
		// getView.
		return pos;
	}

	@Override
	public final View getView(int pos, View view, ViewGroup container) {
		VideoTask task = (VideoTask) getItem(pos);

		// Recycled rows keep their ViewHolder tag, so the findViewById lookups run only once per
		// inflated view.
		if (view == null) {
			view = inflater.inflate(R.layout.download_item, null);
		}

		ViewHolder holder = (ViewHolder) view.getTag();

		if (holder == null) {
			holder = new ViewHolder(this);

			holder.thumbnail = (ImageView) view.findViewById(R.id.ivVideoThumb);
			holder.title = (TextView) view.findViewById(R.id.tvVideoTitle);
			holder.duration = (TextView) view.findViewById(R.id.tvVideoDuration);
			holder.downloadSize = (TextView) view
					.findViewById(R.id.tvVideoDownloadSize);
			holder.historyProgress = (ProgressBar) view
					.findViewById(R.id.pbVideoHistory);

			holder.lastPlayIcon = (ImageView) view.findViewById(R.id.ivVideoLastPlay);

			holder.downloadProgress = (ProgressBar) view.findViewById(R.id.btnVideoDownload);

			holder.checkIcon = (ImageView) view.findViewById(R.id.btnVideoCheck);

			holder.playIcon = (ImageView) view.findViewById(R.id.btnVideoPlay);

			holder.errorMessage = (TextView) view.findViewById(R.id.tvVideoErrorMsg);
			// Hidden by default; updateItemView shows it only for failed tasks.
			holder.errorMessage.setVisibility(View.GONE);

			view.setTag(holder);
		}

		view.setId(task.taskId);
		holder.title.setText(task.video.title);
		holder.duration.setText(task.video.sourceUrl);

		// Each button carries its row position as a tag, rewritten on every bind so a recycled
		// view points at its current task; onClick maps the tag back through getItem.
		holder.downloadProgress.setTag(pos);
		holder.downloadProgress.setOnClickListener(this);

		holder.checkIcon.setTag(pos);
		holder.checkIcon.setOnClickListener(this);

		holder.playIcon.setTag(pos);
		holder.playIcon.setOnClickListener(this);

		holder.lastPlayIcon.setVisibility(View.INVISIBLE);

		updateItemView(task, view);

		// The thumbnail is loaded by ImageLoader from the video's pid and fid, with a size
		// argument of 120.
		ImageLoader.getInstance().display(task.video.pid,
				task.video.fid, 120, holder.thumbnail);

		return view;
	}

	@Override
	public final void onClick(View view) {
		// Reads back the row position that getView stored as the tag.
		VideoTask task = (VideoTask) getItem(Utils.parseIntOr(view.getTag().toString(), 0));
		switch (view.getId()) {
		case R.id.btnVideoDownload:
		case R.id.btnVideoPlay:
			listener.onDownloadAction(view, task);
			return;
		// The toggle changes the task object directly and redraws only this icon; no data-set
		// change is notified.
		case R.id.btnVideoCheck:
			task.selected = !task.selected;
			if (view instanceof ImageView) {
				ImageView checkIcon = (ImageView) view;
				setCheckIcon(checkIcon, task.selected);
				checkIcon.invalidate();
			}
			return;
		}
	}
}
