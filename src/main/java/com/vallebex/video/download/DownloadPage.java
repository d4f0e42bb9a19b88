/*
 * Shows the download list with a done tab and a downloading tab, backed by the shared
 * DownloadClient. The page registers as the client's list listener, and each list change or tab
 * tap rebinds the adapter to client.getVisibleTasks. Row buttons play, pause or resume a task, and
 * row taps open it. In selection mode, marked by a visible cancel button, a bottom bar appears
 * whose delete button removes the chosen tasks behind a blocking spinner.
 */
package com.vallebex.video.download;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.vallebex.video.R;
import com.vallebex.video.page.BasePage;
import com.vallebex.video.page.PageType;
import com.vallebex.video.player.PlayerManager;
import com.vallebex.video.support.Analytics;

import java.util.Iterator;

public final class DownloadPage extends BasePage implements View.OnClickListener, TaskListener, 
DownloadActionListener {
    /**
     * EmptyStateObserver and ItemClickListener read this too.
     */
    VideoTaskAdapter adapter;

    DownloadClient client;

    private ListView listView;

    private Button doneTabButton;

    private Button downloadingTabButton;

    private ImageView operationButton;

    private ImageView cancelButton;

    public DownloadPage(Context context) {
        super(context, R.layout.download_page);
        this.title = "Videos";
        this.pageType = PageType.FILE;
        this.client = DownloadClient.getInstance();
        // The client holds one listener, so the most recently built page receives list events.
        this.client.setListListener(this);
        findView(R.id.btnDelete).setOnClickListener(this);
        findView(R.id.btnHeatSearch).setOnClickListener(this);

        this.listView = (ListView) findView(R.id.lvTasklist);
        this.adapter = new VideoTaskAdapter(this);
        // The observer updates the empty-list message on every notifyDataSetChanged.
        this.adapter.registerDataSetObserver(new EmptyStateObserver(this));

        this.listView.setAdapter(this.adapter);
        this.listView.setOnItemClickListener(new ItemClickListener(this));
        this.operationButton = (ImageView) findView(R.id.btnOperation);
        this.cancelButton = (ImageView) findView(R.id.btnCancel);
        this.operationButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        findView(R.id.btnTaskListSlideMenu).setOnClickListener(this);

        this.doneTabButton = (Button) findView(R.id.btnDownloadDone);
        this.downloadingTabButton = (Button) findView(R.id.btnDownloading);
        this.doneTabButton.setOnClickListener(this);
        this.downloadingTabButton.setOnClickListener(this);

        this.setBottomBarVisible(false);
        adapter.notifyDataSetChanged();
    }

    /**
     * true enters selection mode: the bottom bar and cancel button are shown and the operation
     * button is hidden. false reverses this. isSelectionMode reads the cancel button, so these
     * visibilities are the mode's only record.
     */
    private void setBottomBarVisible(boolean show) {
        if (show) {
            findView(R.id.lineBottomFile).setVisibility(View.VISIBLE);
            operationButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.VISIBLE);
        } else {
            findView(R.id.lineBottomFile).setVisibility(View.GONE);
            operationButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * showPending true means the pending list, so showDone is set to its opposite before the
     * adapter receives the matching list.
     */
    private void updateListMode(boolean showPending) {
        client.showDone = !showPending;
        adapter.setItems(client.getVisibleTasks());
        adapter.notifyDataSetChanged();
    }

    /**
     * The download button toggles the task: DOWNLOADING or PENDING is paused, and any other state
     * is resumed. The row is then redrawn in place, found by a view id equal to taskId; if no such
     * row exists, the redraw is skipped and logged.
     */
    @Override
    public final void onDownloadAction(View view, VideoTask task) {
        if (view.getId() == R.id.btnVideoPlay) {
            openTask(task);
        } else if (view.getId() == R.id.btnVideoDownload) {
            if (task.state != TaskState.DOWNLOADING && task.state != TaskState.PENDING) {
                Analytics.getInstance().logVideo(127, task.video);
                client.resumeTask(task);
                Log.w("VideoTaskAdapter", "continueTask");
            } else {
                Analytics.getInstance().logVideo(128, task.video);
                client.pauseTask(task);
                Log.w("VideoTaskAdapter", "pauseTask");
            }

            View itemView = listView.findViewById(task.taskId);
            if (itemView != null) {
                VideoTaskAdapter.updateItemView(task, itemView);
            } else {
                Log.w("VideoTaskAdapter", "view1 == null");
            }
        }
    }

    /**
     * Redraws only this task's row. A DONE task also refreshes the whole list, because the client
     * moves it out of the pending list.
     */
    @Override
    public final void onTaskUpdated(VideoTask task) {
        View itemView = listView.findViewById(task.taskId);
        if (itemView != null) {
            VideoTaskAdapter.updateItemView(task, itemView);
        }

        if (task.state == TaskState.DONE) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebinds only when the changed list is the one on screen; for example, a pending-list change
     * while the done tab is shown is ignored.
     */
    @Override
    public final void onListChanged(boolean doneListUpdated) {
        if (client.showDone == doneListUpdated) {
            switchTab(doneListUpdated);
        }
    }

    final boolean isSelectionMode() {
        return this.cancelButton.getVisibility() == View.VISIBLE;
    }

    /**
     * In selection mode, back leaves that mode and reports the press as handled.
     */
    @Override
    public final Boolean onBackPressed() {
        Boolean ret = true;
        if (isSelectionMode()) {
            setBottomBarVisible(false);
        } else {
            ret = super.onBackPressed();
        }
        return ret;
    }

    /**
     * A DONE task plays from its file with playCount set to 1, shows a toast if the player rejects
     * the type, and saves the count through the client. An unfinished task streams only when
     * video.playable is 1; otherwise nothing happens.
     */
    final void openTask(VideoTask task) {
        if (task.state == TaskState.DONE) {
            task.playCount = 1;
            boolean playable = PlayerManager.playLocalTask(mainActivity, task);
            if (!playable) {
                Toast.makeText(mainActivity, R.string.info_unsupport_type, Toast.LENGTH_LONG).show();
            }
            View itemView = listView.findViewById(task.taskId);
            if (itemView != null) {
                VideoTaskAdapter.updateItemView(task, itemView);
            }
            client.savePlayCount(task);
        } else if (task.video.playable == 1) {
            PlayerManager.playStreamTask(mainActivity, task);
        }
    }

    /**
     * The current tab's button gets the selected background and stops taking clicks.
     * updateListMode takes showPending, hence the inverted argument.
     */
    public final void switchTab(boolean showDoneList) {
        if (showDoneList) {
            this.doneTabButton.setBackgroundResource(R.drawable.page_btn_sel);
            this.doneTabButton.setClickable(false);
            this.downloadingTabButton.setBackgroundResource(R.drawable.page_btn);
            this.downloadingTabButton.setClickable(true);
            updateListMode(false);
        } else {
            this.doneTabButton.setBackgroundResource(R.drawable.page_btn);
            this.doneTabButton.setClickable(true);
            this.downloadingTabButton.setBackgroundResource(R.drawable.page_btn_sel);
            this.downloadingTabButton.setClickable(false);
            updateListMode(true);
        }
    }

    public final void onClick(View v) {
        int id = v.getId();
        // Clearing every selected flag first means selection mode starts with nothing chosen.
        if (id == R.id.btnOperation) {
            Iterator iterator = client.getVisibleTasks().iterator();
            while (iterator.hasNext()) {
                VideoTask t = (VideoTask) iterator.next();
                t.selected = false;
            }
            setBottomBarVisible(true);
        } else if (id == R.id.btnCancel) {
            setBottomBarVisible(false);
        } else if (id == R.id.btnTaskListSlideMenu) {
            mainActivity.getSlidingMenu().toggle();
        } else if (id == R.id.btnDownloadDone) {
            switchTab(true);
        } else if (id == R.id.btnDownloading) {
            switchTab(false);
        } else if (id == R.id.btnDelete) {
            // The spinner cannot be cancelled. A background thread waits briefly, then signals a
            // handler built here on the UI thread, which deletes and closes the spinner. Selection
            // mode ends at once, but the selected flags stay set for the deletion.
            ProgressDialog dialog = new ProgressDialog(mainActivity);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setMessage("Deleting the chosen videos. Please wait. ");
            dialog.setIndeterminate(false);
            dialog.setCancelable(false);
            dialog.show();
            DeleteHandler handler = new DeleteHandler(this, dialog);
            new Thread(new DeleteRunnable(this, handler)).start();
            setBottomBarVisible(false);
        } else if (id == R.id.btnHeatSearch) {
            setBottomBarVisible(false);
            mainActivity.openSearch("videos").pushPage();
        }
    }
}
