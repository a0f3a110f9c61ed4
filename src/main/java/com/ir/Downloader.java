package com.ir;

import android.content.Context;
import android.os.AsyncTask;

import com.selnerix.UserAgentString;

import java.io.File;

/**
 * Keeps the question pictures in the "images" folder of the app's files and starts or stops their
 * sync with the content server (NetworkTaskLocal).
 */
public class Downloader {

    /**
     * The content server's address for pictures and the picture list; tests point it at a local
     * server.
     */
    public static String baseDownloadUrl = "https://content-services.example/istoria/images/";

    private static final String imagesListFileName = "images3.xml";

    private final Context context;
    private NetworkTaskLocal task;

    public Downloader(Context context) {
        this.context = context;
    }

    /**
     * Starts the sync in the background: the list first when absent, then every missing picture.
     */
    public void startDownloading() {
        task = new NetworkTaskLocal();
        task.context = context;
        task.userAgent = UserAgentString.getUserAgent(context, UserAgentTitle.TITLE);
        task.imagesFolder = getImagesFolder().getAbsolutePath();
        task.imagesListFileName = imagesListFileName;
        task.imagesListFileNameAndPath = getFileUsingPath(imagesListFileName).getAbsolutePath();
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The sync stops at its next check; a download under way still finishes.
     */
    public void stopDownloading() {
        if (task != null) {
            task.isRunning = false;
        }
    }

    /**
     * The file of that name in the pictures folder; it may not exist.
     */
    public File getFileUsingPath(String name) {
        return new File(getImagesFolder(), name);
    }

    private File getImagesFolder() {
        File folder = new File(context.getFilesDir(), "images");
        folder.mkdirs();
        return folder;
    }
}
