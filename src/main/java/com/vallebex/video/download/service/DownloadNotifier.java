/*
 * Shows one ongoing download notification under id 0 with the download_notify layout, opening
 * MainActivity with "fource" set to "vidaos.Tasks". updateNotification only copies speed, percent
 * and size text into fields and posts message 0 to NotifierHandler, which writes them into the
 * RemoteViews and re-posts on its own thread. The handler reads notification, so showNotification
 * has to run before any update; cancelNotification removes the id 0 notification.
 */
package com.vallebex.video.download.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RemoteViews;

import com.vallebex.video.MainActivity;
import com.vallebex.video.R;

/*
 * downloading notification
 */
public final class DownloadNotifier
{
    NotificationManager notificationManager;
    /**
     * Set by showNotification and reused by every later update.
     */
    Notification notification;   

    public DownloadNotifier(Context _context)
    {
        context = _context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
    
    final void cancelNotification() {
        notificationManager.cancel(0);
    }

    public final void showNotification(MTVideoTask task)
    {
        // Any failure while building or posting is printed and dropped; the caller is not told.
        try
        {
            //create an intent that will be triggered when user clicks on notification
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fource","vidaos.Tasks");
            PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //create and show the notification
            notification = new Notification();
            notification.icon = R.drawable.ic_launcher;
            notification.tickerText = "KVOD";
            
       
			notification.contentView = new RemoteViews(context.getPackageName(), R.layout.download_notify);
            notification.contentIntent = pendingIntent;
            notificationManager.notify(0, notification);            

            // Fills in the current progress right away instead of waiting for the next write.
            updateNotification(task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final  void updateNotification(MTVideoTask task) {
    	speedText = task.getSpeedText();
    	progress = task.getProgress();
    	progressText = String.format("%s/%s", task.getDownloadedSizeText(), task.getTotalSizeText());
    	// Fields are set on the caller's thread and read by the handler; the message only signals.
    	uiHandler.sendEmptyMessage(0);
    }
    
    Context context;
    String speedText;
    float progress;
    String progressText;
    
    /**
     * Bound to the looper of the thread that builds the notifier.
     */
    Handler uiHandler = new NotifierHandler(this);
}
