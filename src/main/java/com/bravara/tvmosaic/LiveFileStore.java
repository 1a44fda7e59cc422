/*
 * Records named markers as empty files in the backup directory. Each file's name is the AES hex
 * encryption of a key mapped from the given name. Create, exists and delete all run the same
 * mapping and encryption before building the path, so they agree on a file. Listing reverses this
 * by decrypting every file name in the directory.
 */
package com.bravara.tvmosaic;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class LiveFileStore {

    public static String appName = "tvmosaic_live_plus";
    private static String keyDefault = "9287ba21-5062-4b56-9626-3175c4331e8a";

    /**
     * Only the app name, compared case-insensitively, maps to the stored key; any other name gives
     * null.
     */
    private static String convertKey(String value) {
        if (value.equalsIgnoreCase(appName))
            return keyDefault;
        return null;
    }

    public static boolean createStoredFile(Context ctx, String name) {
        name = AesStringCipher.encrypt(ctx, convertKey(name));
        File file = storedFile(ctx, name);
        boolean result = false;
        try {
            // Returns false when the file already exists or an IOException occurs.
            result = file.createNewFile();
        } catch (IOException ex) {
        }
        return result;
    }

    private static File storedFile(Context contx, String name) {
        File dir = BackupFolders.getDirectory(contx);
        return new File(dir.getAbsolutePath() + File.separator + name);
    }

    public static boolean storedFileExists(Context ctx, String name) {
        name = AesStringCipher.encrypt(ctx, convertKey(name));
        File file = storedFile(ctx, name);
        return file.exists();
    }

    public static boolean deleteStoredFile(Context ctx, String name) {
        name = AesStringCipher.encrypt(ctx, convertKey(name));
        File file = storedFile(ctx, name);
        boolean result = false;
        try {
            result = file.delete();
        } catch (Exception ex) {
        }
        return result;
    }

    public static ArrayList<String> listStoredNames(Context contx) {
        ArrayList<String> result = new ArrayList<String>();
        File dir = BackupFolders.getDirectory(contx);
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            String encNames = files[i].getName();
            // A name that fails to decrypt is added unchanged, since decrypt returns its input on
            // error.
            String names = AesStringCipher.decrypt(contx, encNames);
            result.add(names);
        }
        return result;
    }
}
