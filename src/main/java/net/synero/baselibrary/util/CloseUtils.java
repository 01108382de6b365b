/*
 * Closes each given stream in turn, skipping nulls. It logs an IOException and goes on, so one
 * failing close does not stop the rest.
 */
package net.synero.baselibrary.util;

import java.io.Closeable;
import java.io.IOException;

/**
 * 关闭IO流，忽略null
 */
public class CloseUtils {

    public static void closeIO(Closeable... closeables) {
        // A null array is accepted and does nothing.
        if (closeables == null) return;
        for (Closeable closeable : closeables) {
            if (closeable == null) continue;
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
