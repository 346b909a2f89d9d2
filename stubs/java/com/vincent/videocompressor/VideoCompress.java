// Stand-in for the library com.vincent.videocompressor, which no registry here serves (nor any other library
// that compresses video): it does NOT compress; it copies the source file to the destination unchanged.
package com.vincent.videocompressor;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * "Compresses" a video by copying it on a background thread; the listener hears onStart, onProgress (percent of
 * the bytes copied), then onSuccess, or onFail on an IO error, all on the main thread.
 */
public class VideoCompress {

    public interface CompressListener {
        void onStart();

        void onSuccess();

        void onFail();

        void onProgress(float percent);
    }

    public static void compressVideoLow(final String srcPath, final String destPath, final CompressListener listener) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean copied = copy(srcPath, destPath, mainThread, listener);
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (copied)
                            listener.onSuccess();
                        else
                            listener.onFail();
                    }
                });
            }
        }, "VideoCompress").start();
    }

    private static boolean copy(String srcPath, String destPath, Handler mainThread, final CompressListener listener) {
        File src = new File(srcPath);
        long total = src.length();
        long done = 0;
        int reported = -1;
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(destPath)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                final int percent = total > 0 ? (int) (done * 100 / total) : 100;
                if (percent != reported) {
                    reported = percent;
                    mainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(percent);
                        }
                    });
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
