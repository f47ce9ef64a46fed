/*
 * Holds static download counters and the external-storage paths for the store package; the paths
 * are computed once when the class loads.
 */
package com.dravario.update;

import android.os.Environment;

import java.io.File;

public class UpdateConfig {

    public static int updateCount = 0;
    public static int failCount = 0;

    public final static String storageDir =
            Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +
                    "SampleStore";
    public final static String apkPath = storageDir + "SampleStore.apk";
}
