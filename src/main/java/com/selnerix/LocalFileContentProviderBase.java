package com.selnerix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * This provider allows to grant permissions in order to other applications to access files from
 * the internal storage of our own application.
 */
public class LocalFileContentProviderBase extends ContentProvider {

    /*
     * Prefix for the URIs that this ContentProvider will handle, it's good to have this
     * match the authority declared in your Manifest
     */
    private static final String URI_PREFIX = "content://com.dex.localfile";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // There are no records to delete in this provider
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public String getType(Uri uri) {
        // We are not using mime types
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // There are no records to insert in this provider
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The file is always opened read-only, whatever mode was requested.
        return ParcelFileDescriptor.open(resolveFile(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    /**
     * Canonicalizes the path, which resolves ".." and symlinks, and accepts it only if it lies
     * strictly inside the files directory. The trailing separator stops a sibling such as "files2"
     * from matching and refuses the directory itself.
     */
    private File resolveFile(Uri uri) throws FileNotFoundException {
        String path = uri.getPath();
        if (path == null) {
            throw new FileNotFoundException("No path in " + uri);
        }
        try {
            String basePath = getContext().getFilesDir().getCanonicalPath();
            File file = new File(path).getCanonicalFile();
            String filePath = file.getPath();
            if (!filePath.startsWith(basePath + File.separator)) {
                throw new FileNotFoundException("File not available: " + path);
            }
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException("File not available: " + path);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // There are no records to search for in this provider
        throw new UnsupportedOperationException("Not supported by this provider");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // There are no records to update in this provider
        throw new UnsupportedOperationException("Not supported by this provider");
    }


    /**
     * Absolute URIs, those that have a scheme, pass through unchanged; others are appended to the
     * prefix, so they need a leading "/".
     */
    public static String constructUri(String resourceUri) {
        if (Uri.parse(resourceUri).isAbsolute()) {
            // IS an URL
            return resourceUri;
        } else {
            return URI_PREFIX + resourceUri;
        }
    }
}
