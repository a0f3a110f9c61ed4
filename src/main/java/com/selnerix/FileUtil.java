/*
 * File helpers for raw paths, the app's private files directory and bundled assets. Failures are
 * logged through Debug and reported by the return value: null for reads and false for writes, so
 * callers check the result instead of catching. It also formats byte counts into the largest
 * fitting unit and strips filename extensions.
 */
package com.selnerix;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtil {

    /**
     * Sizes the buffer from File.length, so files over Integer.MAX_VALUE bytes truncate the cast.
     * Returns null after logging an IOException.
     */
    public static byte[] readBytes(String filePath)
    {
        try {
            File file = new File(filePath);
            byte[] bytes = new byte[(int) file.length()];
            DataInputStream dataInputStream = new DataInputStream(new FileInputStream(file));
            try {
                // readFully blocks until the whole buffer is filled. If the file ends early it
                // throws EOFException, which the IOException handler below catches.
                dataInputStream.readFully(bytes);
            } finally {
                dataInputStream.close();
            }
            return bytes;
        } catch (IOException e) {
            Debug.ex(e);
            return null;
        }
    }

    public static boolean writeBytes(String filePath, byte[] bytes)
    {
        // Null or empty data returns false without opening the file, so an existing file is left
        // untouched.
        if (bytes == null || bytes.length == 0){
            return false;
        }

        try {
            // Opening a FileOutputStream on a path replaces any existing contents of that file.
            FileOutputStream fileOutputStream = new FileOutputStream(filePath);
            try {
                fileOutputStream.write(bytes, 0, bytes.length);
            } finally {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            Debug.ex(e);
            return false;
        }
        return true;
    }

    public static boolean writeString(Context a, String filename, String content) {
        if (content == null || content.length() == 0) {
            return false;
        }
        try {
            // The name is resolved inside the app's private files directory, and MODE_PRIVATE
            // overwrites an existing file.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(a.openFileOutput(filename, Context.MODE_PRIVATE));
            try {
                outputStreamWriter.write(content);
            } finally {
                outputStreamWriter.close();
            }
        }
        catch (IOException e) {
            Debug.ex(e);
            return false;
        }
        return true;
    }

    public static boolean deleteFile(Context a, String FilePath_) {
        boolean res = a.deleteFile(FilePath_);
        return res;
    }

    public static String readFromFile(Context a, String filename) {
        String res = null;
        try {
            // A missing file throws FileNotFoundException, which is caught below and logged only
            // as a debug line.
            InputStream inputStream = a.openFileInput(filename);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String     receiveString   = "";
                StringBuilder stringBuilder = new StringBuilder();
                try {
                    while ( (receiveString = bufferedReader.readLine()) != null ) {
                        stringBuilder.append(receiveString);
                        // A newline follows every line, including the last, so a file holding
                        // "a\nb" comes back as "a\nb\n".
                        stringBuilder.append("\n");
                    }
                } finally {
                    inputStream.close();
                }
                res = stringBuilder.toString();
            }
        }
        catch (Exception e) {
            String errMessage = e.toString();
            // Checks the exception's text, not its type: a missing file gets the short message and
            // any other error gets a full exception log.
            if (errMessage != null && errMessage.contains("java.io.FileNotFoundException"))
                Debug.d("java.io.FileNotFoundException " + filename);
            else
                Debug.ex(e);
        }
        return res;
    }


    public static String readFromAssets(Context context, String filename) {

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));

            // do reading, usually loop until end of file reading
            StringBuilder sb = new StringBuilder();
            try {
                String line = reader.readLine();
                while (line != null) {
                    // Lines are joined with no separator, so "a\nb" becomes "ab"; unlike
                    // readFromFile, line breaks are dropped.
                    sb.append(line);
                    line = reader.readLine();
                }
            } finally {
                reader.close();
            }
            return sb.toString();
        } catch (Exception e) {
            Debug.ex(e);
        }
        // Reached only when opening or reading the asset failed.
        return null;
    }



    public static File getRootPath(Context context) {
        return context.getFilesDir();
    }

    public static FileSizePretty formatFileSizePretty(long sizeBytes) {
        long size = sizeBytes;
        String unit = "B";

        // Each step divides by 1024, with integer division, only when the size is strictly above
        // 1024. So 1024 stays "1024 B", 1536 becomes "1 KB", and 3000000 becomes 2929 KB and then
        // "2 MB".
        if (size > 1024) {
            size /= 1024L;
            unit = "KB";
        }
        if (size > 1024) {
            size /= 1024L;
            unit = "MB";
        }
        if (size > 1024) {
            size /= 1024L;
            unit = "GB";
        }
        if (size > 1024) {
            size /= 1024L;
            unit = "TB";
        }
        // There is no unit above TB, so sizes over 1024 TB stay in TB.
        return new FileSizePretty(size, unit);
    }

    public static class FileSizePretty {
        public long size;
        public String unit;

        public FileSizePretty(long size_, String unit_) {
            this.size = size_; this.unit = unit_;
        }

        @Override
        public String toString() {
            return  this.size +  " " + this.unit;
        }
    }

    public static String removeExtension(String s) {

        String filename;

        // Only names with a dot after the first character have an extension to strip.
        int firstDotIndex = s.indexOf(".");
        if (firstDotIndex > 0) {
            // Cuts at the last dot, so "archive.tar.gz" gives "archive.tar". ".profile" keeps its
            // name because its only dot is at index 0.
            filename = s.substring(0, s.lastIndexOf("."));
        } else {
            filename = s;
        }

        return filename;
    }

}
