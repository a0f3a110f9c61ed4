/*
 * Writes a zip archive at a destination path from either a single file or a whole folder tree. For
 * a folder, the recursive helper walks every subfolder and stores each file under its path with
 * the parent folder's prefix cut off, so entries begin with the folder's own name. Files whose
 * name matches the skip list are left out. Any exception during the walk is rethrown up to zip,
 * which closes the stream and returns false.
 */
package com.selnerix;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

    /**
     * Returns false on any error, including a file inside a folder that cannot be read.
     */
    public static boolean zip(String sourcePath, String destinationPath, 
            final ArrayList<String> dontZipThoseSubStrings) {
        
        ZipOutputStream out = null;
        try
        {
            File sourceFile = new File(sourcePath);
            FileOutputStream dest = new FileOutputStream(destinationPath);

            out = new ZipOutputStream(new BufferedOutputStream(dest));
            
            // zipping multiple files
            if (sourceFile.isDirectory()) {
                // Cutting the parent's length from each path keeps the folder's own name: for
                // /sdcard/data/logs the parent /sdcard/data has 12 characters, so
                // /sdcard/data/logs/a.txt becomes /logs/a.txt; a folder with no parent gives null
                // and the length call throws, so zip returns false.
                String folderName = sourceFile.getParent();
                
                _zipFolder(dontZipThoseSubStrings, out, sourceFile, 
                        folderName.length());
                
            } else {
                // pass one file for zipping
                int BUFFER = 20 * 1024;

                byte[] data = new byte[BUFFER];
                FileInputStream fi = new FileInputStream(sourcePath);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);

                // A single file is stored under its bare name, with no folders, and keeps its own
                // modification time.
                ZipEntry entry = new ZipEntry(_getLastPathComponent(sourcePath));
                entry.setTime(sourceFile.lastModified());
                out.putNextEntry(entry);

                int c;
                try {
                    while ((c = origin.read(data, 0, BUFFER)) != -1)
                    {
                        out.write(data, 0, c);
                    }
                } finally {
                    origin.close();
                }
            }
            
            // Closing writes the zip's central directory, without which the archive cannot be
            // read, and also closes the file stream opened above through the chain.
            out.close();
            
        } catch(Exception e) {
            Debug.ex(e);
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e1) {
                    Debug.ex(e1);
                }
            }
            return false;
        }
        
        return true;
    }
    
    /** 
     * Add to zip file all files in folder
     */
    private static void _zipFolder(
            final ArrayList<String> dontZipThoseSubStrings,
            ZipOutputStream zipOutputStream, File sourceFile, int sourcePathLen) {

        try {
            // listFiles returns null for an unreadable folder, which throws and stops the zip.
            for(File f:sourceFile.listFiles()) {
                if (f.isDirectory()) {
                    
                    _zipFolder(dontZipThoseSubStrings, zipOutputStream, f, 
                            sourcePathLen);
                } else {
                    
                    String lastPathComp = _getLastPathComponent(f.getPath());
                    
                    // Matching is whole-name equality, not substring search, and applies only to
                    // files; folders are always descended into.
                    if (dontZipThoseSubStrings != null 
                            && dontZipThoseSubStrings.contains(lastPathComp)) {
                    
                        Debug.d("ZipUtil.zip Will not zip " + lastPathComp);
                    } else {
                        int BUFFER = 20 * 1024;

                        byte[] data = new byte[BUFFER];
                        
                        String path = f.getPath();
                        String subFolders = path.substring(sourcePathLen);
                        FileInputStream fi = new FileInputStream(path);
                        BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
    
                        ZipEntry entry = new ZipEntry(subFolders);
                        
                        entry.setTime(f.lastModified());
                        zipOutputStream.putNextEntry(entry);
    
                        int c;
                        try {
                            while ((c = origin.read(data, 0, BUFFER)) != -1)
                            {
                                zipOutputStream.write(data, 0, c);
                            }
                        } finally {
                            origin.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // One failing file ends the zip, which then reports failure.
            Debug.ex(e);
            throw new RuntimeException(e);
        }
    }

    /** 
     * Return the last component of a path divided in '/'
     */
    private static String _getLastPathComponent(String filePath) {
        
        String imgName = "";
        String[] segments = filePath.split("/");

        // A path made only of slashes splits into an empty array, giving an empty name; a path
        // ending in '/' drops its trailing empty parts, so "a/b/" gives "b".
        if (segments.length == 0) {
            imgName = "";
        } else {
            imgName = segments[segments.length - 1];
        }
        return imgName;
    }    
    
}
