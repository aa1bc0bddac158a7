/*
 * Writes files beneath a base path that defaults to the external storage root with a trailing
 * slash. Every method builds its target by plain string concatenation of that base and the given
 * name, and inputSD combines the directory and file helpers to copy an input stream into a freshly
 * created file.
 */
package com.cms.iermu;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Must end with a separator, because names are appended directly and setSDPath does not add
     * one.
     */
    private String SDPath;

    public FileUtils() {
        SDPath = Environment.getExternalStorageDirectory() + "/";
    }

    public String getSDPath() {
        return SDPath;
    }

    public void setSDPath(String path) {
        SDPath = path;
    }

    /**
     * An existing file of that name is deleted first, so the caller gets a new empty file;
     * createNewFile throws IOException if the parent directory is missing.
     */
    public File createSDFile(String fileName) throws IOException {
        File file = new File(SDPath + fileName);

        if(file.exists()) file.delete();
        file.createNewFile();
        return file;
    }

    /**
     * mkdir creates only the last path element, so a nested directory whose parents are absent is
     * not made, and the return value does not tell whether creation succeeded.
     */
    public File createSDDir(String dirName) {
        File file = new File(SDPath + dirName);
        if(!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    public boolean isFileExist(String fileName) {
        File file = new File(SDPath + fileName);
        return file.exists();
    }

    /**
     * path is joined to fileName without a separator, so it should end with one. Copy errors are
     * printed, not thrown: the returned file may be partial, or null if it could not be created.
     * The input stream is left open for the caller.
     */
    public File inputSD(String path, String fileName,  InputStream input) {
        File file = null;
        OutputStream output;
        byte buffer[] = new byte[4096];
        output = null;
        try {
            createSDDir(path);
            file = createSDFile(path + fileName);
            output = new FileOutputStream(file);
            int count;
            // read returns -1 at end of stream, which ends the loop.
            while((count = input.read(buffer)) > 0) {
                output.write(buffer, 0, count);
            }
            output.flush();
        }
        catch(IOException e) {
            e.printStackTrace();
        } finally {
            if(output != null) {
                try {
                    output.close();
                }
                catch(IOException closeException) {
                    closeException.printStackTrace();
                }
            }
        }
        return file;
    }
}
