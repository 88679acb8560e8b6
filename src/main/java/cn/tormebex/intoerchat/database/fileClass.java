package cn.tormebex.intoerchat.database;

import java.io.File;

public class fileClass {
	/**
	 * exists is a local copy of the caller's value; the result reaches the caller only through the
	 * return value.
	 */
	public boolean fileIsExists(boolean exists){
		try{
			// This is the app's default database location for the name DBHelper uses.
			File f=cn.tormebex.intoerchat.alibaichuan.application.MainApplication.getContext().getDatabasePath("intoerChat.db");
            if(!f.exists()){
            	exists = false;
            	return false;
                }else{
                	exists = true;
                }
		}catch (Exception e) {
			exists=false;
        }
		return exists;
	}
}
