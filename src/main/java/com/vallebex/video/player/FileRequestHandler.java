/*
 * Answers the local streaming server's requests by serving the file of the task being played, so a
 * media player can read a video while it downloads. The request URI is URL-decoded and used as a
 * file path, and that file must be the current task's file; any other path gets a 403. GET, HEAD
 * and POST are answered from the bytes already on disk. A Range start gives a 206, and no start
 * gives a 200 from the beginning. A request past the downloaded data blocks its worker thread and
 * polls until data arrives, the download stops or the player is gone.
 */
package com.vallebex.video.player;

import com.vallebex.video.download.TaskState;
import com.vallebex.video.download.VideoTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.MethodNotSupportedException;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.util.EntityUtils;

final class FileRequestHandler implements HttpRequestHandler {
    /**
     * Comparing canonical paths lets two spellings of one file match, for example with '..' or a
     * symlink. Without a task or a task path, no file is allowed.
     */
    private static boolean isTaskFile(File file, VideoTask task) throws IOException {
        return task != null && task.filePath != null
                && file.getCanonicalPath().equals(new File(task.filePath).getCanonicalPath());
    }
    public void handle(HttpRequest request, HttpResponse response, HttpContext context) throws HttpException, IOException {
        // The method is upper-cased with a fixed locale, so the check does not depend on the
        // device language. Any other method leaves as a MethodNotSupportedException for
        // HttpService to answer.
        String method = request.getRequestLine().getMethod().toUpperCase(Locale.ENGLISH);
        if (!method.equals("GET") && !method.equals("HEAD") && !method.equals("POST")) {
            throw new MethodNotSupportedException(method + " method not supported");
        } else {
            String target = request.getRequestLine().getUri();
            // A POST body is read in full and thrown away; only its length is logged.
            if (request instanceof HttpEntityEnclosingRequest) {
                HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
                byte[] content = EntityUtils.toByteArray(entity);
                LocalHttpServer.logWarning("Incoming entity content (bytes): " + content.length);
            }
            // The decoded URI is itself the absolute path, because PlayerManager.playStreamTask
            // builds the URL by appending the file's absolute path to the server address.
            String path = URLDecoder.decode(target, "UTF-8");
            File file = new File(path);
            long p = 0L;

            final PlayerManager playerManager = PlayerManager.getInstance();
            VideoTask videoTask = playerManager.currentTask;
            // The full expected video size, not the number of bytes on disk so far.
            LocalHttpServer.videoSize = videoTask == null ? 0 : videoTask.video.totalSize;

            if (!isTaskFile(file, videoTask)) {
                response.setStatusCode(HttpStatus.SC_FORBIDDEN);
                StringEntity stringEntity = new StringEntity("<html><body><h1>Access denied</h1></body></html>", "UTF-8");
                stringEntity.setContentType("text/html;charset=UTF-8");
                response.setEntity(stringEntity);
                LocalHttpServer.logWarning("Cannot read file " + file.getPath());
                return;
            }

            // give the download a chance to create the file
            if (!file.exists()) {
                try {
                    // This blocks the worker once for 150 s. An interrupt ends the wait early, and
                    // the file is then checked again.
                    Thread.sleep(150000L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }
            if (file.exists()) {
                if (!file.canRead() || file.isDirectory()) {
                    response.setStatusCode(HttpStatus.SC_FORBIDDEN);
                    StringEntity stringEntity = new StringEntity("<html><body><h1>Access denied</h1></body></html>", "UTF-8");
                    stringEntity.setContentType("text/html;charset=UTF-8");
                    response.setEntity(stringEntity);
                    LocalHttpServer.logWarning("Cannot read file " + file.getPath());
                } else {
                    Header[] headers = request.getHeaders("Range");
                    if (headers != null) {
                        for (int i = 0; i < headers.length; ++i) {
                            if (!"Range".equals(headers[i].getName())) {
                                continue;
                            }
                            String value = headers[i].getValue();
                            if (value != null && value.length() > 0) {
                                String bytes = null;
                                // "bytes=N-" becomes N by stripping "bytes=" and everything from the
                                // '-', e.g. "bytes=1048576-" and "bytes=1048576-2097151" give
                                // p = 1048576; the end is not used. A non-numeric value makes
                                // Long.valueOf throw NumberFormatException out of handle.
                                if (value.replaceAll("bytes=", "") != null && value.replaceAll("bytes=", "").length() > 0) {
                                    bytes = value.replaceAll("bytes=", "").replaceAll("-.*", "");
                                }
                                if (bytes != null && bytes.length() > 0) {
                                    p = Long.valueOf(bytes);
                                }
                            }
                            // only the first Range header is used
                            break;
                        }
                    }

                    // videoTask is not null here because isTaskFile passed. Each poll sleeps 20 s.
                    // The wait ends when startOffset reaches p, the task leaves DOWNLOADING or the
                    // player is released, and the branch below then picks 200 or 206.
                    while (p > videoTask.startOffset && videoTask.state == TaskState.DOWNLOADING && playerManager.hasPlayer()) {
                        try {
                            Thread.sleep(20000l);
                        } catch (InterruptedException ex1) {
                            ex1.printStackTrace();
                        }
                        LocalHttpServer.logWarning("wait for data:" + p + "-" + videoTask.startOffset);
                    }
                    // The entity length, and the range declared for it, is at most the bytes already
                    // on disk, not the full video size.
                    long size = videoTask.startOffset;
                    // A start equal to the on-disk size also lands here: p 3000000 with 3000000
                    // bytes on disk gives a 200.
                    if (p <= 0 || size - p<=0) {
                        response.setStatusCode(HttpStatus.SC_OK);
                        LocalHttpServer.logWarning("code :200 " + LocalHttpServer.videoSize);
                    } else {
                        response.setHeader("Accept-Ranges", "bytes");
                        response.setHeader("Content-Length", (size - p) + "");
                        response.setHeader("Content-Range", ("bytes " + p + "-" + (size - 1) + "/*"));

                        response.setStatusCode(HttpStatus.SC_PARTIAL_CONTENT);
                        LocalHttpServer.logWarning("code :206 range: " + p + "bytes " + p + "-" + (size - 1) + "/*");
                    }
                    FileInputStream instream = new FileInputStream(file);
                    // Skips to p only when p lies inside the bytes on disk. E.g. size 3000000 and
                    // p 1000000 send 2000000 bytes. Otherwise the answer is a 200 from 0 with the
                    // full on-disk size.
                    if (p > 0 && size - p>0) {
                        instream.skip(p);
                        size = size - p;
                    } else {
                        instream.skip(0);
                    }
                    LocalHttpServer.logWarning("ret size:" + size);
                    // With a known length, the entity sends exactly size bytes, so a file that is
                    // still growing is cut at the on-disk length read above.
                    InputStreamEntity inputEntity = new InputStreamEntity(instream, size);

                    response.setEntity(inputEntity);
                }
            } else {
                // The file is still missing after the wait: the answer is a 404 that names the
                // path in its body.
                response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                StringEntity stringEntity = new StringEntity("<html><body><h1>File" + file.getPath() + " not found</h1></body></html>", "UTF-8");
                response.setEntity(stringEntity);
                LocalHttpServer.logWarning("File " + file.getPath() + " not found");
            }

        }
    }
}
