package com.bravara.tvmosaic;

import android.content.Context;

import java.io.File;

/**
 * The app's folders, each created when missing: private (internal storage), shared (app storage
 * on external storage, or internal when there is none), backups (inside shared) and the licence
 * markers kept by LiveFileStore (inside private).
 */
public class BackupFolders {

    public static File getPrivateFolder(Context context) {
        return folder(context.getFilesDir(), "private");
    }

    public static File getSharedFolder(Context context) {
        File external = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable, hence the fallback
        // to internal storage.
        return folder(external != null ? external : context.getFilesDir(), "shared");
    }

    public static File getBackupFolder(Context context) {
        return folder(getSharedFolder(context), "backup");
    }

    public static File getDirectory(Context context) {
        return folder(getPrivateFolder(context), "licence");
    }

    private static File folder(File parent, String name) {
        File dir = new File(parent, name);
        // The result of mkdirs is not checked; the File is returned either way, and any failure
        // shows up in the caller's later file operations.
        if (!dir.exists())
            dir.mkdirs();
        return dir;
    }
}
