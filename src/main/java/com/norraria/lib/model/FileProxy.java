/*
 * Returns the app-private uploads, cache and downloads subfolders of the files directory, creating
 * each one on access.
 */
package com.norraria.lib.model;

import com.norraria.GridApplication;

import java.io.File;

public class FileProxy {

    private static File folder(String name) {
        // GridApplication.onCreate must have run first, since the context comes from its static
        // field.
        File f = new File(GridApplication.getGlobalContext().getFilesDir(), name);
        f.mkdirs();
        return f;
    }

    public static File getUploadsFolder() {
        return folder("uploads");
    }

    public static File getCacheRoot() {
        return folder("cache");
    }

    public static File getDownloadsFolder() {
        return folder("downloads");
    }
}
