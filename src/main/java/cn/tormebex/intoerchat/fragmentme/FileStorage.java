package cn.tormebex.intoerchat.fragmentme;

import android.util.Log;

import cn.tormebex.intoerchat.common.Constant;

import java.io.File;
import java.io.IOException;

/**
 * Makes the file the camera writes a new avatar photo to, in Constant.STORE_PATH.
 */
public class FileStorage {

    /**
     * Returns a new empty image file, creating the folder first, or null when either can't be
     * made.
     */
    public File createIconFile() {
        File dir = new File(Constant.STORE_PATH);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            if (file.createNewFile()) {
                return file;
            }
        } catch (IOException e) {
            Log.e("FileStorage", "createIconFile failed", e);
        }
        return null;
    }
}
