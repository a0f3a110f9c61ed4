package com.ir;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.selnerix.FileUtil;
import com.selnerix.Out;
import com.selnerix.UserAgentString;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One download from the content server (Downloader.baseDownloadUrl + file name). Only a 200 reply
 * is saved, into the pictures folder; a picture the game waits for is also shown when it arrives.
 */
public class DownloadImageOkHttp3 {

    /**
     * The last picture downloaded for the game; the full-screen view shows it from here.
     */
    public static Bitmap cachedImageFromInternet;

    /**
     * Why the last download for the game failed (a reply other than 200 included).
     */
    public static Exception lastException;

    private static final OkHttpClient client = new OkHttpClient();

    private volatile Call call;
    private volatile boolean isCancelled = false;

    /**
     * Downloads a picture on its own thread, saves it without its extension and shows it in
     * imageView through handler.
     */
    public void startDownload(Context context, Handler handler, String fileName, ImageView imageView) {
        startDownload(context, handler, fileName, imageView, true, true, true);
    }

    /**
     * @param runInBackground false: runs on the caller's thread and returns when done
     * @param isImage the body is a picture: when imageView is given it is kept in
     *                cachedImageFromInternet and shown there, and a failure goes to lastException
     * @param removeExtension saves under fileName without its extension (how pictures are kept)
     */
    public void startDownload(final Context context, final Handler handler, final String fileName, final ImageView imageView,
                              boolean runInBackground, final boolean isImage, final boolean removeExtension) {
        if (runInBackground) {
            new Thread(() -> download(context, handler, fileName, imageView, isImage, removeExtension)).start();
        } else {
            download(context, handler, fileName, imageView, isImage, removeExtension);
        }
    }

    /**
     * Stops a download under way; nothing is saved or shown after this.
     */
    public void cancel() {
        isCancelled = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
    }

    private void download(Context context, final Handler handler, String fileName, final ImageView imageView,
                          boolean isImage, boolean removeExtension) {
        final boolean show = isImage && imageView != null;
        String url = Downloader.baseDownloadUrl + fileName;
        try {
            Request request = new Request.Builder()
                    .url(url)
                    .header("User-Agent", UserAgentString.getUserAgent(context, UserAgentTitle.TITLE))
                    .build();
            call = client.newCall(request);
            if (isCancelled) return;

            try (Response response = call.execute()) {
                if (response.code() != 200) {
                    throw new IOException("HTTP " + response.code() + " " + url);
                }
                byte[] bytes = response.body().bytes();
                if (isCancelled) return;

                String name = removeExtension ? FileUtil.removeExtension(fileName) : fileName;
                FileUtil.writeBytes(new Downloader(context).getFileUsingPath(name).getAbsolutePath(), bytes);
                Out.d("DownloadImageOkHttp3 -> saved " + name + " (" + bytes.length + " bytes)");

                if (show) {
                    final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    cachedImageFromInternet = bitmap;
                    handler.post(() -> {
                        if (!isCancelled) imageView.setImageBitmap(bitmap);
                    });
                }
            }
        } catch (Exception e) {
            if (isCancelled) return;
            if (show) lastException = e;
            Out.ex("DownloadImageOkHttp3 -> " + fileName, e, false);
        }
    }
}
