/*
 * Defines the schema of the app's SQLite file intoerChat.db through SQLiteOpenHelper. When the
 * file does not exist, onCreate builds the user, profile, picture, group, friend and HRTF test
 * tables, plus several name/url/flag tables. When an existing file below version 3 is opened,
 * onUpgrade adds intoerChatDetailsMessage. Several tables tie rows to a user through a userID
 * column that references intoerChatUser.userName with ON UPDATE CASCADE. SQLite enforces that
 * reference and its cascade only when foreign keys are switched on for the connection, and this
 * class does not switch them on. The constructors do not open the file; the inherited
 * getReadableDatabase and getWritableDatabase open it and run these callbacks first.
 */
package cn.tormebex.intoerchat.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DBHelper extends SQLiteOpenHelper{
	/**
	 * File name handed to SQLiteOpenHelper, which keeps the file in the app's database directory.
	 * Other code that looks the file up by name must use the same string.
	 */
	private final static String IntoerChat_db = "intoerChat.db";
	/**
	 * version is handed to SQLiteOpenHelper as the schema version; opening with a number above the
	 * stored one runs onUpgrade.
	 */
	public DBHelper(Context context,int version) {
		super(context,IntoerChat_db,null,version);	
	}

	public DBHelper(Context context) {
		// Opens at schema version 3. A new file runs onCreate, and a file stored at version 1 or 2
		// runs onUpgrade with oldVersion below 3.
		super(context,IntoerChat_db,null,3);	
	}
	
	//创建用户密码表，创建个人信息表，创建好友名单表，创建群聊名单表
	@Override
	public void onCreate(SQLiteDatabase db) {
		//用户名
		//密码
		//设备号
		//设备密钥
		//是否连接成功过
		//是否被激活过	
		db.execSQL("CREATE TABLE intoerChatUser"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"userName TEXT UNIQUE,"+
				"password TEXT,"+
				"deviceName TEXT,"+
				"userAppKey TEXT,"+
				"isRevise BOOL,"+
				"isActive BOOL,"+
				"isStaff BOOL)");	
		
		//_id，userAnotherName，userAddressName，userSex，userAge,userVision,userPhotoUrl,userID
		//建立个人信息表，包括，别名，住址，性别，年龄，视力程度，个人头像
		db.execSQL("CREATE TABLE intoerChatUserMessage "+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			    "userAnotherName TEXT," +
			    "userAddressName TEXT,"+
			    "userSex BOOL," + 
			    "userAge INTEGER,"+
			    "userVision INTEGER,"+
			    "userPhotoUrl INTEGER,"+
			    "userID TEXT REFERENCES intoerChatUser(userName)"+
			    " ON UPDATE CASCADE)");
		
		//建立个人头像保存路径表
		db.execSQL("CREATE TABLE intoerchatuserPicture"+
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "userPhoneNumber TEXT UNIQUE,"+
                "userPhotoAddress TEXT)");
		
		//_id,groupName,groupID,groupIconUrl
		//建立群聊信息表，用于管理群组信息，包括，群别名，群id，群头像
		db.execSQL("CREATE TABLE intoerChatGroupMessage"+ 
			    "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
			    "groupName TEXT," +
			    "groupID TEXT," +
			    "groupIconUrl TEXT," +
			    "userID TEXT REFERENCES intoerChatUser(userName)"+
			    " ON UPDATE CASCADE)");
				
	    //建立朋友信息表，用于管理朋友的信息
		db.execSQL("CREATE TABLE intoerChatfriendMessage" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"friendAnotherName TEXT,"+
				"friendPhoneNumber TEXT,"+
				"friendImageUrl TEXT,"+
				"friendPetStatus TEXT,"+
				"friendTotalScores TEXT,"+
				"friendSex BOOL,"+
				"friendDeviceOwner BOOL,"+
				"userID TEXT REFERENCES intoerChatUser(userName)"+
                " ON UPDATE CASCADE)");
		
		//用于管理用户HRTF测试结果
		db.execSQL("CREATE TABLE intoerChatHRTFTest"+
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"HRTFNum TEXT,"+
				"HRTFNumLeft TEXT,"+
				"HRTFNumLeftFront TEXT,"+
				"HRTFNumFront TEXT,"+
				"HRTFNumRightFront TEXT,"+
				"HRTFNumRight TEXT,"+
				"userID TEXT REFERENCES intoerChatUser(userName)"+
                " ON UPDATE CASCADE)");
		
		// Columns declared String get NUMERIC affinity under SQLite's type rules, unlike the
		// Text/TEXT columns, so text that looks like a number can be stored as a number. This
		// applies to this table and the ones below it.
		db.execSQL("CREATE TABLE intoerChatHRTFMessage " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"HtrfId Text," +
				"HrtfUrl String," +
				"HrtfFlag BOOL)");
		
		db.execSQL("CREATE TABLE intoerChatFunctionMessage " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"FunctionName String," +
				"FunctionUrl String," +
				"ListenFunctionFlag BOOL)");
		
		db.execSQL("CREATE TABLE intoerChatInfoMessage " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"InfoName String," +
				"InfoUrl String," +
				"ListenInfoFlag BOOL)");
		
		db.execSQL("CREATE TABLE intoerChatTopicMessage " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"TopicName String," +
				"TopicUrl String," +
				"ListenTopicFlag BOOL)");
		
		db.execSQL("CREATE TABLE intoerChatCommentMessage " +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"MessageName String," +
				"UserName String," +
				"CommentMessage String," +
				"ListenTopicFlag BOOL)");
	}

	/**
	 * SQLiteOpenHelper calls this inside its own transaction when the stored version is lower than
	 * the version passed to the constructor. oldVersion is the stored value, for example 2 when a
	 * version-2 file is opened at version 3.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A file at version 1 or 2 gets the new table and a file already at 3 skips it. Files
		// built by onCreate start at the constructor's version and never pass through this branch.
		if (oldVersion < 3) {
			db.execSQL("CREATE TABLE intoerChatDetailsMessage " +
					"(_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
					"MessageDetailNumber Text," + 
					"MessageDetailIntroduction String," +
					"MessageDetailLine Text," +
					"MessageDetailContent String," +
					"MessageDetailType Text," +
					"MessageName String," +
					"ListenTopicFlag BOOL)");
					// Logs once at error level, with a fixed tag, each time this upgrade step
					// runs.
					Log.e("sunnn", "数据库升级。。。。。。。。。。。。。。。。");
		    }
	}
}
