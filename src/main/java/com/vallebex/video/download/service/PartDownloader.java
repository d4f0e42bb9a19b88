/*
 * Downloads one FilePart on its own thread: each round builds a resource URL from the task's video
 * and settings, requests the part's remaining byte range and writes what arrives through
 * TaskWorker.writeData. A failed round records a code and message that the next round's URL
 * reports, sleeps 3 s and retries, and more than three errors without a valid partial response
 * mark the task FAILURE. The loop ends when the part is done, the worker is stopped or the task
 * leaves DOWNLOADING, and the worker is then told through onPartFinished.
 */
package com.vallebex.video.download.service;

import android.util.Log;

import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.Video;
import com.vallebex.video.support.QueryParams;
import com.vallebex.video.support.Settings;
import com.vallebex.video.support.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;

/*
 * downloader thread
 */
final class PartDownloader implements Runnable
{   
    private final TaskWorker worker;
    FilePart part;	
    URL url;
    HttpURLConnection connection;
    InputStream input;
    /**
     * Errors since the last valid 206 response; above 3 the task fails.
     */
    int errorCount;
    /**
     * Last error code and text, sent as ec and em in the next request and then cleared.
     */
    int errorCode;
    String errorMessage;

    PartDownloader(TaskWorker worker)
    {
        super();
        this.worker = worker;
        this.errorCount = 0; // first value
        errorCode = 0;
        errorMessage = null;
        url = null;
        connection = null;
    }

    private void downloadRange()
    {
        // The range runs from the current position, so a retry resumes where writes stopped;
        // position 500 and end 1000 request "bytes=500-1000".
        int startPos = (int)part.position; // beginning position
        int endPos = (int)part.end;// end position
        Log.w("MTDownloadTask", "openConnection:"+part);
        int retCode, contentLen;
        try {
        	
	        connection = (HttpURLConnection)url.openConnection();//open the connection of HTTP stream 
	        connection.setRequestMethod("GET");
	        connection.setDoInput(true);// can be used to read data from the connection
	        connection.setUseCaches(false);// don't use caches
	        connection.setRequestProperty("Range", "bytes="+startPos+"-"+endPos);// request the byte range of this part
	        // Connection failures and error statuses throw here; each exception type maps to its
	        // own negative code.
	        input = connection.getInputStream();
	        contentLen = connection.getContentLength();
	        retCode = connection.getResponseCode();
        } catch (UnknownHostException e) {
            recordError(-9000, e);
            return;
        } catch (SocketTimeoutException e) {
            recordError(-9001, e);
            return;
        } catch (FileNotFoundException e) {
            recordError(-9002, e);
            return;
        } catch (IOException e) {
            recordError(-9004, e);
            return;
        }
        Log.w("MTDownloadTask", "retCode:"+retCode);
        if (retCode == 200) { // server response HTTP 200 Normally
            // A 200 carries the whole file from byte 0, so its length must equal the video's total
            // size.
            if (contentLen != worker.task.video.totalSize) { // to verify the length returned
                recordError(-2000, new Exception("contentLen="+contentLen+" video.size="+worker.task.video.totalSize));
                return;
            }
            // A full response to a request for a later position cannot be written there, so
            // nothing is read and the round counts as an error; the first time just retries, later
            // times also reset downloadedBytes to 0.
            if (startPos != 0) {
                errorCode = -2001;
                Log.w("MTDownloadTask", "startPos:startPos!=0,mErrorCount="+errorCount);
                if (errorCount == 0) {
                    // we will retry rather than change status to failure
                    errorCount++;
                    return;
                } else {
                    // server ignored the range - restart from zero
                    worker.task.downloadedBytes = 0;
                    errorCount++;
                    return;
                }
            }
        } else if (retCode == 206) { // 206: partial content
            // Content-Range looks like "bytes 500-1000/2000": the start is the text between "bytes
            // " (6 characters) and the first "-", the total follows "/"; unparsable numbers become
            // 0.
            String contentRange = connection.getHeaderField("Content-Range");
            Log.w("MTDownloadTask", "contentRange:"+contentRange);
            // get start position
            int paraCount = 6;
            int bseek = contentRange.indexOf("bytes ");
            int i2seek = contentRange.indexOf("-");
            int dseek = contentRange.indexOf("/");
            if (bseek < 0 || i2seek < 0 || dseek < 0) {
                recordError(-2063, new Exception("rangeStart!=startPos"));
                return;
            }
            String rangeStart = contentRange.substring(bseek + paraCount, i2seek);
            int _rangeStart = Utils.parseIntOr(rangeStart, 0);

            // get range length
            String rangeSize = contentRange.substring(dseek + 1);
            int _rangeSize = Utils.parseIntOr(rangeSize, 0);
            // The server's file must match the expected size and start exactly at the requested
            // byte, or the data would land at the wrong offset.
            if (_rangeSize != worker.task.video.totalSize) {
                recordError(-2061, new Exception("rangeLen!=mTask.video.size"));
                return;
            }
            if (_rangeStart != startPos) {
                recordError(-2062, new Exception("rangeStart!=startPos"));
                return;
            }

            // A valid partial response clears the count, so failures before it no longer count
            // toward the limit.
            errorCount = 0; // no error, reset
        } else {
            // Any other status is recorded negated, e.g. 503 becomes -503.
            recordError(-retCode, new Exception(""));
            return;
        }
    
        
        int byteCount = 0;
        int bytesPerRead = 8192; // per read every 8 kb
        byte[] bytes = new byte[bytesPerRead];
        // Touches the speed counter with zero bytes so the first sample gets its start time before
        // data flows.
        worker.speedCounter.addBytes(0);
        // Reads 8 KB at a time; writeData advances part.position, so the loop ends when the part
        // is full, the stream ends, the task leaves DOWNLOADING or the worker stops.
        while (!part.isDone()) {
            try {
                byteCount = input.read(bytes);//return all the bytes read through the network
            } catch (IOException e) {
                recordError(-9007, e);
                break;
            }
            // read returns -1 at end of stream; the run loop then reconnects if the part is not
            // yet done.
            if (byteCount <= 0) break; // complete
            if (worker.task.state != TaskState.DOWNLOADING) break;
            if (worker.stopped) break;
            try {
                worker.writeData(part, bytes, byteCount);
            } catch (IOException e) {
                recordError(-9010, e);
                break;
            }
        }

    }

    /**
     * Keeps the message for the next request's em parameter and counts toward the failure limit.
     */
    private void recordError(int code, Exception ex) {
        errorCode = code;
        errorCount++;
        errorMessage = ex.toString();
        Log.w("MTDownloadTask", ex.toString());
    }

    @Override
    public final void run() {
        Log.w("MTDownloadTask", "doInBackground:"+worker.task.video.key);
        worker.onStart();

        // main loop - retry until the part is done, stopped or failed too often
        while (true) {
            // A null part, a finished part or a stopped worker ends the thread without connecting.
            if (part == null || part.isDone() || worker.stopped) {
                Log.w("MTDownloadTask", "part.done:"+worker.task.video.key);
                break;
            }

            try {
                // build the resource url with its parameters
                Video video = worker.task.video;
                QueryParams params = new QueryParams();
                {
                	params.put("pid", video.pid);
                	params.put("fid", video.fid);
                	params.put("m", video.playable);
                	params.put("type", "resource");
                    // The previous round's error goes out once: the message is cut to 512
                    // characters and URL-encoded, then both are cleared.
                    if (errorCode != 0) {
                        params.put("ec", errorCode);
                        if (errorMessage != null) {
                            if (errorMessage.length() > 512) errorMessage = errorMessage.substring(0, 512);
                            errorMessage = URLEncoder.encode(errorMessage);
                            params.put("em", errorMessage);
                            errorMessage = null;
                        }
                        errorCode = 0;
                    }  
                    // The "cid" setting is sent when present, otherwise "iei", next to "ver" and
                    // "net".
                    if(Settings.getSetting("cid" )!=null){
                    	params.putFromSettings("ver", "net", "cid");
                    }else{
                    	params.putFromSettings("ver", "net", "iei");
                    }                   
                }
                String paramStr = params.toPathQuery();

                // The query is appended to the "res_url" setting; a malformed result throws and is
                // counted as -9009 below.
                String baseUrl = Settings.getSetting("res_url");
                String videoUrl = baseUrl + paramStr;
                url = new URL(videoUrl);// convert String to URL

                // A pause or delete between rounds ends the loop before connecting.
                if (worker.task.state != TaskState.DOWNLOADING) break;

                downloadRange();
                // Any error count above zero, including one left from an earlier round, delays the
                // next try by 3 s.
                if (errorCount > 0) {
                    Thread.sleep(3000); // sleep 3s
                }
            } catch (Exception e) {
                // This also catches an InterruptedException from the sleep.
                errorCode = -9009;
                errorCount++;
                errorMessage = e.toString();
            }

            // The connection and stream are closed every round so the next one opens fresh.
            if (connection != null) connection.disconnect();
            try {
                if (input != null) input.close();
            } catch (Exception e) {
            	e.printStackTrace();
            }
            input = null;

            // Example: three failed rounds retry; the fourth sets FAILURE, which onPartFinished
            // passes on to the manager.
            if (errorCount > 3) {
                // more than 3 errors - give up
                worker.task.state = TaskState.FAILURE;
                break;
            }
        } // main loop

        // Reached on every exit from the loop, so the worker always learns that the part thread
        // ended.
        worker.onPartFinished(this);
    }
}
