package com.daldaria.tiantianneihantunew.utils;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/** Downloads a share image into the app's cache folder, in a file named after its URL. */
public class DownloadWebImgTask extends AsyncTask<String, Void, File> {
    private Context context;

    public DownloadWebImgTask(Context context) {
        this.context = context;
    }

    /**
     * The name is "img_" plus the hex of the URL's hashCode, so a hash of 255 gives "img_ff" and a
     * hash of -1 gives "img_ffffffff". isExist and doInBackground both build it here, so they
     * always look at the same file.
     */
    private static File cacheFile(Context context, String url) {
        return new File(context.getCacheDir(), "img_" + Integer.toHexString(url.hashCode()));
    }

    /** The cached image of this URL, or null while it is not there. */
    public static File isExist(Context context, String url) {
        File file = cacheFile(context, url);
        return file.exists() ? file : null;
    }

    @Override
    protected File doInBackground(String... urls) {
        // Only the first URL is fetched; any further arguments are ignored.
        File file = cacheFile(context, urls[0]);
        try (InputStream in = new URL(urls[0]).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return file;
        } catch (IOException e) {
            // A failed download removes the partly written file, so isExist does not report a
            // broken image.
            file.delete();
            return null;
        }
    }
}
