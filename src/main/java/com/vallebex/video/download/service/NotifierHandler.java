/*
 * Applies the values DownloadNotifier stored to its progress notification on the handler's thread,
 * setting speed and size text, drawing the bar on a 0-100 scale and re-posting under id 0.
 */
package com.vallebex.video.download.service;

import android.os.Handler;
import android.os.Message;

import com.vallebex.video.R;

final class NotifierHandler extends  Handler
{
  
    private final  DownloadNotifier notifier;

    NotifierHandler(DownloadNotifier _notifier)
    {
        notifier = _notifier;
    }


    @Override
    public final  void handleMessage(Message message)
    {
        super.handleMessage(message);        
        // Other message codes are ignored. progress is truncated, e.g. 42.7 shows as 42.
        if (message.what == 0)
        {
        	
            //set the data in the remote view and show the notification
        	 notifier.notification.contentView.setTextViewText(R.id.notifyProgressSpeed, notifier.speedText);
        	 notifier.notification.contentView.setTextViewText(R.id.notifyProgressTxt,notifier.progressText);        
        	 notifier.notification.contentView.setProgressBar(R.id.notifyProgress, 100, (int) notifier.progress, false);
            notifier.notificationManager.notify(0, notifier.notification);
        }
    }
}
