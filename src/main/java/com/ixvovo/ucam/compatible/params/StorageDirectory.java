package com.ixvovo.ucam.compatible.params;

import android.os.Environment;

/**
 * Where downloaded files (APKs) are written: the root of the shared external storage.
 */
public class StorageDirectory {

    private static final StorageDirectory sInstance = new StorageDirectory();

    private StorageDirectory() {
    }

    public static StorageDirectory instance() {
        return sInstance;
    }

    public String getSystemExternalStorageDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
