/*
 * Compresses a list of image files one at a time on whichever thread executes run(), then reports
 * the resulting paths to a listener.
 */
package net.synero.waterpolicy;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.synero.baselibrary.util.ImageCompressUtil;

public class ImageCompressRunnable implements Runnable {
    private Context context;
    private List<String> imagePaths;
    private ImageCompressFinishListener listener;

    public ImageCompressRunnable(Context context, List<String> imagePaths, ImageCompressFinishListener listener) {
        this.imagePaths = imagePaths;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        List<String> paths = new ArrayList<>();
        try {
            // A null or empty input still reports completion, with an empty list.
            if (this.imagePaths == null || this.imagePaths.size() == 0) {
                if (this.listener != null) {
                    this.listener.onCompressFinished(paths);
                }
                return;
            }
            for (int i = 0, count = this.imagePaths.size(); i < count; i++) {
                // Paths whose files no longer exist are skipped, so the result can be shorter than
                // the input.
                if (new File(this.imagePaths.get(i)).exists()) {
                    String path = ImageCompressUtil.compressImage(this.context, this.imagePaths.get(i));
                    paths.add(path);
                }
            }
            if (this.listener != null) {
                this.listener.onCompressFinished(paths);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.listener != null) {
                this.listener.onCompressFailed(this.imagePaths);
            }
        }
    }

    /**
     * Package-private, so only classes in this package can implement it.
     */
    interface ImageCompressFinishListener {
        void onCompressFinished(List<String> paths);

        void onCompressFailed(List<String> paths);
    }

}
