// Stand-in for the live-stream player library the video view plays through (not served; of it only
// com.dalsabex.mcrsdk.util.CLog is left in the tree). It carries no RTSP traffic and decodes nothing:
// opening checks that the URL names a stream (rtsp or http scheme, with a host), and playing paints a
// solid frame (its colour taken from the URL) on the surface when the surface can be drawn on.
package com.dalsabex.mcrsdk;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import java.net.URI;
import java.net.URISyntaxException;

public class StreamPlayer {

    private String url;

    /**
     * Opens the stream at {@code url} with the device login (the stand-in does not check the login).
     * Returns false when the URL names no stream.
     */
    public synchronized boolean open(String url, String userName, String password) {
        this.url = null;
        if (url == null) {
            return false;
        }
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!"rtsp".equalsIgnoreCase(scheme) && !"http".equalsIgnoreCase(scheme)) {
            return false;
        }
        if (uri.getHost() == null || uri.getHost().isEmpty()) {
            return false;
        }
        this.url = url;
        return true;
    }

    /** Shows the open stream on {@code holder}'s surface; false when no stream is open. */
    public synchronized boolean play(SurfaceHolder holder) {
        if (url == null || holder == null) {
            return false;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            canvas.drawColor(0xFF000000 | (url.hashCode() & 0x7F7F7F));
            holder.unlockCanvasAndPost(canvas);
        }
        return true;
    }

    /** Closes the stream. */
    public synchronized void close() {
        url = null;
    }
}
