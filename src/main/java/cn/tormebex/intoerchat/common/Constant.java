/*
 * Shared constants: the key name for a tribe id, and the external-storage folder that caches
 * posted images.
 */
package cn.tormebex.intoerchat.common;

import android.os.Environment;

public class Constant {
	public static final String TRIBE_ID = "tribe_id";//群id
	//sns发表的图片在本地的缓存文件夹
	public static final String STORE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()+"/openim/images/";
}
