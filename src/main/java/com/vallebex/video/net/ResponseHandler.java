/*
 * Takes each posted RequestTask from the message and calls its deliver on this handler's thread.
 */
package com.vallebex.video.net;

import android.os.Handler;
import android.os.Message;

final class ResponseHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
        RequestTask work = (RequestTask) msg.obj;
        work.deliver();
    }
}
