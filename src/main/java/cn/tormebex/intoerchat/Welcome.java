/*
 * Shows a splash screen, checks the local user table for a logged-in user, and after a two-second
 * pause opens either the main tabs or the login screen. onCreate runs intiLogin on the main thread
 * to set isActiveFlag, then starts a background thread that sleeps and posts message 1 (active
 * user) or 2 (none) to the handler, which starts the chosen activity and finishes this one.
 */
package cn.tormebex.intoerchat;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.tormebex.intoerchat.database.DBHelper;
import cn.tormebex.intoerchat.database.fileClass;
import cn.tormebex.intoerchat.fragmenttabs.FragmentTabs;
import cn.tormebex.intoerchat.maneger.Login;

public class Welcome extends Activity {
    /**
     * Written by intiLogin before the delay thread starts, so the thread sees the final value; it
     * stays false when no active row is found or the storage check fails.
     */
    boolean isActiveFlag = false;
    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may start activities.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    startActivity(new Intent().setClass(Welcome.this, FragmentTabs.class));
                    System.gc();
                    Welcome.this.finish();
                    break;
                case 2:
                    startActivity(new Intent().setClass(Welcome.this, Login.class));
                    System.gc();
                    Welcome.this.finish();
                    break;
            }
        }
    };

    Runnable delay_runnable = new Runnable() {
        public void run() {
            int i = 0;
            // Runs exactly once, as a single 2000 ms sleep; an interrupt cuts the wait short but
            // still falls through to send a message.
            while (i < 1) {
                try {
                    Thread.sleep(2000);
                    i++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (isActiveFlag) {
                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);
            } else {
                Message message = new Message();
                message.what = 2;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        intiLogin();
        Thread delay = new Thread(delay_runnable);
        delay.start();

    }

    public void intiLogin(){
        boolean file_exist = false;
        fileClass myfiles = new fileClass();
        if(myfiles.fileIsExists(file_exist)){
            DBHelper helper = new DBHelper(this);
            SQLiteDatabase databaseread = helper.getReadableDatabase();
            //sdcard存在
            String findSQL = "select * from intoerChatUser where isActive = 1";
            Cursor c = databaseread.rawQuery(findSQL,null);
            // One or more matching rows set the flag; zero rows leave it false.
            while(c.moveToNext()){
                this.isActiveFlag = true;
            }
            c.close();
            databaseread.close();
        }else{
            //sdcard不存在
            DBHelper helper = new DBHelper(this,1);
            SQLiteDatabase dbRead = helper.getReadableDatabase();
            dbRead.getPath();
            dbRead.close();
            helper.close();
        }
    }

}
