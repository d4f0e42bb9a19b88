/*
 * Turns every message it receives, whatever its content, into scheduleDownloads(true) on the
 * handler's thread, which is how scheduleDownloads(false) gets there.
 */
package com.vallebex.video.download.service;

import android.os.Handler;
import android.os.Message;

final class ScheduleHandler extends Handler
{
    
    private final DownloadManager manager;

    ScheduleHandler(DownloadManager _manager)
    {
        manager = _manager;
    }

    @Override
    public final void handleMessage(Message message)
    {
        manager.scheduleDownloads(true);
    }
}
