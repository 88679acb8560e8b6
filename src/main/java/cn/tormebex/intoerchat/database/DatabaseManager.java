/*
 * Stores and reads this app's local SQLite data through DBHelper: the user account with its staff
 * and active flags, that user's profile, photo blobs keyed by phone number, and several
 * name-to-URL lists, comments, and per-message detail rows. Every method builds its own DBHelper,
 * opens the database, runs its queries and closes both before returning, so no connection outlives
 * a call. Most writes are upserts: a count query on the key column picks between insert and
 * update. The profile methods find their row through the staff user's name, so an account must
 * already be written by WriteDatabaseUser or RegisterWriteDatabaseUser. The only state the
 * instance holds across calls is the photo read guard.
 */
package cn.tormebex.intoerchat.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.tormebex.intoerchat.listview.User;
import cn.tormebex.intoerchat.listview.UserDetailMsg;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class DatabaseManager {
    /**
     * Guard used only by readUserPhotoAddress: it is false while a photo read is in progress on
     * this instance, and any call made in that window returns null without querying.
     */
    boolean photo_data_flag = true;

    /**
     * The form in which a password is kept on the device: PBKDF2 of it, salted with the user name,
     * in hex. Nothing on the device reads a password back.
     */
    public static String PasswordDigest(String username, String password) {
        try {
            // The salt is "intoerChat:" followed by the UTF-8 user name, so the same password
            // gives different digests for different users; 10000 iterations produce a 256-bit key.
            PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("intoerChat:" + username).getBytes("UTF-8"), 10000, 256);
            // BigInteger with signum 1 reads the 32 key bytes as a positive number, and
            // toString(16) drops leading zeros, so a key whose first byte is 0x0A gives 63 hex
            // digits rather than 64.
            return new BigInteger(1, SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded()).toString(16);
        } catch (Exception e) {
            // Any failure, including a null password or user name, yields null, and the callers
            // store that null in the password column as it is.
            return null;
        }
    }

    /**
     * Returns the userName of a row whose isStaff is 1, or null when there is none; the loop
     * overwrites on each row, so with several such rows the last one returned by the query wins.
     */
    public String IsStaffReadUsername(Context context) {
        String readusername = null;
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor c = databaseread.rawQuery("select * from intoerChatUser where isStaff = 1",null);
        while (c.moveToNext()){
            readusername = c.getString(c.getColumnIndex("userName"));
        }
        c.close();
        databaseread.close();
        helper.close();
        return readusername;
    }

    /**
     * Reads the caller-named column from the row whose isActive is 1, returning null when no user
     * is active; with several active rows the last one read wins.
     */
    public String IsActiveReadUser(Context context,String column) {
        String readusername = null;
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor c = databaseread.rawQuery("select * from intoerChatUser where isActive = 1",null);
        while (c.moveToNext()){
            readusername = c.getString(c.getColumnIndex(column));
        }
        c.close();
        databaseread.close();
        helper.close();
        return readusername;
    }

    /**
     * Same lookup as IsActiveReadUser but read as an int, so a flag stored from a boolean comes
     * back as 1 or 0, and 0 is also what comes back when no user is active.
     */
    public int IsActiveReadUserReviseFlag(Context context,String column) {
        int flag = 0;
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor c = databaseread.rawQuery("select * from intoerChatUser where isActive = 1",null);
        while (c.moveToNext()){
            flag = c.getInt(c.getColumnIndex(column));
        }
        c.close();
        databaseread.close();
        helper.close();
        return flag;
    }

    /**
     * Sets one caller-named flag column on the active user's row; a boolean from ContentValues is
     * stored by SQLite as 1 or 0, which IsActiveReadUserReviseFlag reads back.
     */
    public void WriteUserFlagMessage(Context context,String column,boolean column_data) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(column, column_data);
        String whereClause = "userName=?";
        // When no user is active, String.valueOf turns the null name into the text "null", so the
        // update matches no row unless a user is literally named that.
        String[] whereArgs = new String[]{String.valueOf(IsActiveReadUser(context, "userName"))};
        dbWrite.update("intoerChatUser", cv, whereClause, whereArgs);
        cv.clear();
        dbWrite.close();
        helper.close();
    }

    /**
     * Saves a signed-in account and makes it the only staff and active user: every row's flags are
     * cleared, then the named user is inserted or updated with both set. Returns how many rows had
     * this user name before the write, so 0 means a new row was inserted.
     */
    public Long WriteDatabaseUser(Context context,String username,String password,String deviceName,String appKey ) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor =databaseread.rawQuery("select count(*) from intoerChatUser where userName = ?", new String[]{username});
        // Clearing both flags on all rows before the write is what keeps IsStaffReadUsername and
        // IsActiveReadUser pointing at this user rather than an earlier one.
        databaseread.execSQL("update intoerChatUser set isStaff = 0,isActive = 0");
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("userName",username);
            // Only the PBKDF2 digest is stored, never the plain password.
            cv.put("password",PasswordDigest(username, password));
            cv.put("userAppKey",appKey);
            cv.put("deviceName",deviceName);
            cv.put("isActive",true);
            cv.put("isStaff",true);
            dbWrite.insert("intoerChatUser", null, cv);
        }else {
            cv.put("password",PasswordDigest(username, password));
            cv.put("userAppKey",appKey);
            cv.put("deviceName",deviceName);
            cv.put("isActive",true);
            cv.put("isStaff",true);
            String whereClause = "userName=?";
            String[] whereArgs = new String[]{String.valueOf(username)};
            dbWrite.update("intoerChatUser", cv, whereClause, whereArgs);
        }
        cv.clear();
        dbWrite.close();
        helper.close();
        return count;
    }


    /**
     * Same flow as WriteDatabaseUser without app key or device name, but the user is left with
     * isStaff 1 and isActive 0. After this call IsStaffReadUsername finds the user while
     * IsActiveReadUser returns null.
     */
    public void RegisterWriteDatabaseUser(Context context,String username,String password ) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor =databaseread.rawQuery("select count(*) from intoerChatUser where userName = ?", new String[]{username});
        // Clears the flags on every row first, so after this call no row is active.
        databaseread.execSQL("update intoerChatUser set isStaff = 0 , isActive = 0");
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("userName",username);
            cv.put("password",PasswordDigest(username, password));
            cv.put("isActive",false);
            cv.put("isStaff",true);
            dbWrite.insert("intoerChatUser", null, cv);
        }else {
            cv.put("password",PasswordDigest(username, password));
            cv.put("isActive",false);
            cv.put("isStaff",true);
            String whereClause = "userName=?";
            String[] whereArgs = new String[]{String.valueOf(username)};
            dbWrite.update("intoerChatUser", cv, whereClause, whereArgs);
        }
        cv.clear();
        dbWrite.close();
        helper.close();
    }

    /**
     * Upserts one caller-named text column of the staff user's profile row, keyed by userID equal
     * to the staff user name. Returns the row count found before writing, 0 meaning a new row with
     * just userID and this column was inserted. IsStaffReadUsername runs again for each use, each
     * time through its own helper.
     */
    public Long WriteUserSingleMessage(Context context, String column, String singleMessage ) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor =databaseread.rawQuery("select count(*) from intoerChatUserMessage where userID = ?", new String[]{IsStaffReadUsername(context)});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("userID", IsStaffReadUsername(context));
            cv.put(column,singleMessage);
            dbWrite.insert("intoerChatUserMessage", null, cv);
        }else {
            cv.put(column,singleMessage);
            String whereClause = "userID=?";
            String[] whereArgs = new String[]{String.valueOf(IsStaffReadUsername(context))};
            dbWrite.update("intoerChatUserMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        dbWrite.close();
        helper.close();
        return count;
    }

    /**
     * Int overload of the method above with the same keying and return value; only the type of the
     * stored value differs.
     */
    public Long WriteUserSingleMessage(Context context, String column, int singleMessage ) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor =databaseread.rawQuery("select count(*) from intoerChatUserMessage where userID = ?", new String[]{IsStaffReadUsername(context)});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0) {
            cv.put("userID", IsStaffReadUsername(context));
            cv.put(column, singleMessage);
            dbWrite.insert("intoerChatUserMessage", null, cv);
        } else {
            cv.put(column, singleMessage);
            String whereClause = "userID=?";
            String[] whereArgs = new String[]{String.valueOf(IsStaffReadUsername(context))};
            dbWrite.update("intoerChatUserMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        dbWrite.close();
        helper.close();
        return count;
    }

    /**
     * Upserts a whole profile row keyed by the given user name rather than the staff user, writing
     * all six fields in either branch. Returns the number of rows found before the write, so 0
     * means an insert happened.
     */
    public Long WriteUserMessage(Context context,String username,String userAnotherName,String userAddressName,int userSex,int userAge,int userVision,String userPhotoUrl) {
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor =databaseread.rawQuery("select count(*) from intoerChatUserMessage where userID = ?", new String[]{username});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        SQLiteDatabase dbWrite = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("userID",username);
            cv.put("userAnotherName",userAnotherName);
            cv.put("userAddressName",userAddressName);
            cv.put("userSex",userSex);
            cv.put("userAge",userAge);
            cv.put("userVision",userVision);
            cv.put("userPhotoUrl",userPhotoUrl);
            dbWrite.insert("intoerChatUserMessage", null, cv);
        }else {
            cv.put("userAnotherName",userAnotherName);
            cv.put("userAddressName",userAddressName);
            cv.put("userSex",userSex);
            cv.put("userAge",userAge);
            cv.put("userVision",userVision);
            cv.put("userPhotoUrl",userPhotoUrl);
            String whereClause = "userID=?";
            String[] whereArgs = new String[]{String.valueOf(username)};
            dbWrite.update("intoerChatUserMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        dbWrite.close();
        helper.close();
        return count;
    }

    /**
     * Returns the staff user's profile as userSex, userAge, userVision in that order.
     */
    public int[] ReadIntoerChatUserIntMessage(Context context) {
        // These values are returned unchanged when there is no staff user or it has no profile row. If a row
        // exists, all three are overwritten from it.
        int arg[] = {2,5,0};
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        // String.valueOf turns a missing staff name into "null", so the query still runs and
        // normally matches nothing, which leaves the defaults in place.
        Cursor cursor = databaseread.rawQuery("select * from intoerChatUserMessage where userID = ?", new String[]{String.valueOf(IsStaffReadUsername(context))});
        // With more than one matching row, the values from the last row read win.
        while (cursor.moveToNext()){
            arg[0] = cursor.getInt(cursor.getColumnIndex("userSex"));
            arg[1] = cursor.getInt(cursor.getColumnIndex("userAge"));
            arg[2] = cursor.getInt(cursor.getColumnIndex("userVision"));
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return arg;
    }

    /**
     * Returns userAnotherName, userAddressName and userPhotoUrl of the staff user's profile in
     * that order, taking the last matching row.
     */
    public String[] ReadIntoerChatUserStringMessage(Context context) {
        // The entries stay null when there is no staff user or it has no profile row.
        String arg[] = new String[3];
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatUserMessage where userID = ?", new String[]{String.valueOf(IsStaffReadUsername(context))});
        while (cursor.moveToNext()){
            arg[0] = cursor.getString(cursor.getColumnIndex("userAnotherName"));
            arg[1] = cursor.getString(cursor.getColumnIndex("userAddressName"));
            arg[2] = cursor.getString(cursor.getColumnIndex("userPhotoUrl"));
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return arg;
    }


    /**
     * Upserts the photo bytes for a phone number in intoerchatuserPicture. The return value means
     * different things per branch: after an insert it is the new row id narrowed to int, for
     * example 3, or -1 if the insert failed; after an update it is the number of rows changed, for
     * example 1.
     */
    public int WriteUserPhotoAddress(Context context, byte[] userPhotoAddress,String userPhoneNumber){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select count(*) from intoerchatuserPicture where userPhoneNumber = ?", new String[]{userPhoneNumber});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        cursor.close();
        databaseread.close();
        int table_row;
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("userPhotoAddress", userPhotoAddress);
            cv.put("userPhoneNumber", userPhoneNumber);;
            table_row = (int)databasewrite.insert("intoerchatuserPicture",null,cv);
        }else {
            cv.put("userPhotoAddress", userPhotoAddress);
            String whereClause = "userPhoneNumber=?";
            String[] whereArgs = new String[]{String.valueOf(userPhoneNumber)};
            table_row = databasewrite.update("intoerchatuserPicture", cv, whereClause, whereArgs);
        }
        cv.clear();
        databasewrite.close();
        helper.close();
        return table_row;
    }

    /**
     * Returns the photo blob stored for the phone number, or null when there is none or when
     * another read on this instance is in progress; with several rows for one number the last one
     * read wins.
     */
    public byte[] readUserPhotoAddress(Context context,String userPhoneNumber){
        byte user_photo_address[] = null;
        // The flag is cleared for the span of the query and set back after the helper closes, so a
        // second call during that span skips the query and returns null.
        if (photo_data_flag){
            photo_data_flag = false;
            DBHelper helper = new DBHelper(context);
            SQLiteDatabase databaseread = helper.getReadableDatabase();
            Cursor cursor = databaseread.rawQuery("select * from intoerchatuserPicture where userPhoneNumber = ?", new String[]{userPhoneNumber});
            while (cursor.moveToNext()){
                user_photo_address = cursor.getBlob(cursor.getColumnIndex("userPhotoAddress"));
            }
            cursor.close();
            databaseread.close();
            helper.close();
            photo_data_flag = true;
        }
        return user_photo_address;
    }

    /**
     * Upserts a name-to-URL pair in intoerChatFunctionMessage keyed by FunctionName: a new name is
     * inserted, an existing name gets its URL replaced, so names stay unique when only this method
     * writes them.
     */
    public void WriteChatFunctionMsg(Context context,String functionName,String functionUrl){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select count(*) from intoerChatFunctionMessage where FunctionName = ?", new String[]{functionName});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        // Prints the match count to standard output before choosing insert or update.
        System.out.println("count = " + count);
        cursor.close();
        databaseread.close();
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("FunctionName", functionName);
            cv.put("FunctionUrl", functionUrl);;
            databasewrite.insert("intoerChatFunctionMessage",null,cv);
        }else {
            cv.put("FunctionUrl", functionUrl);
            String whereClause = "FunctionName =?";
            String[] whereArgs = new String[]{functionName};
            databasewrite.update("intoerChatFunctionMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns every row of intoerChatFunctionMessage as a User built from the name and the URL, in
     * whatever order SQLite returns them since the query has no ORDER BY; an empty table gives an
     * empty list.
     */
    public List<User> ReadIntoerChatFunctionMessage(Context context){
        List<User> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatFunctionMessage", null);
        while (cursor.moveToNext()){
            String function_name = cursor.getString(cursor.getColumnIndex("FunctionName"));
            String function_content = cursor.getString(cursor.getColumnIndex("FunctionUrl"));
            User m_user = new User(function_name,function_content);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }

    /**
     * Removes all rows of intoerChatFunctionMessage, which lets callers clear the list before
     * writing a fresh set with WriteChatFunctionMsg.
     */
    public void DeleteIntoerChatFunctionMessage(Context context){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatFunctionMessage",null,null);
        databaseread.close();
        helper.close();
    }

    /**
     * Same upsert as WriteChatFunctionMsg, applied to intoerChatInfoMessage and keyed by InfoName.
     */
    public void WriteChatInfoMsg(Context context,String infoName,String infoUrl){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select count(*) from intoerChatInfoMessage where InfoName = ?", new String[]{infoName});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        System.out.println("count = " + count);
        cursor.close();
        databaseread.close();
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("InfoName", infoName);
            cv.put("InfoUrl", infoUrl);;
            databasewrite.insert("intoerChatInfoMessage",null,cv);
        }else {
            cv.put("InfoUrl", infoUrl);
            String whereClause = "InfoName =?";
            String[] whereArgs = new String[]{infoName};
            databasewrite.update("intoerChatInfoMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns every InfoName and InfoUrl pair as a User; an empty table gives an empty list.
     */
    public List<User> ReadIntoerChatInfoMessage(Context context){
        List<User> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatInfoMessage", null);
        while (cursor.moveToNext()){
            String info_name = cursor.getString(cursor.getColumnIndex("InfoName"));
            String info_content = cursor.getString(cursor.getColumnIndex("InfoUrl"));
            User m_user = new User(info_name,info_content);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }

    /**
     * Removes all rows of intoerChatInfoMessage.
     */
    public void DeleteIntoerChatInfoMessage(Context context){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatInfoMessage",null,null);
        databaseread.close();
        helper.close();
    }
    /**
     * Same upsert as WriteChatFunctionMsg; the talk arguments go into intoerChatTopicMessage,
     * keyed by TopicName.
     */
    public void WriteChatTalkMsg(Context context,String talkName,String talkUrl){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select count(*) from intoerChatTopicMessage where TopicName = ?", new String[]{talkName});
        cursor.moveToFirst();
        Long count = cursor.getLong(0);
        System.out.println("count = " + count);
        cursor.close();
        databaseread.close();
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        if (count == 0){
            cv.put("TopicName", talkName);
            cv.put("TopicUrl", talkUrl);;
            databasewrite.insert("intoerChatTopicMessage",null,cv);
        }else {
            cv.put("TopicUrl", talkUrl);
            String whereClause = "TopicName =?";
            String[] whereArgs = new String[]{talkName};
            databasewrite.update("intoerChatTopicMessage", cv, whereClause, whereArgs);
        }
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns every TopicName and TopicUrl pair from intoerChatTopicMessage as a User; an empty
     * table gives an empty list.
     */
    public List<User> ReadIntoerChatTalkMessage(Context context){
        List<User> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatTopicMessage", null);
        while (cursor.moveToNext()){
            String talk_name = cursor.getString(cursor.getColumnIndex("TopicName"));
            String talk_content = cursor.getString(cursor.getColumnIndex("TopicUrl"));
            User m_user = new User(talk_name,talk_content);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }

    /**
     * Removes all rows of intoerChatTopicMessage.
     */
    public void DeleteIntoerChatTalkMessage(Context context){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatTopicMessage",null,null);
        databaseread.close();
        helper.close();
    }


    /**
     * Removes only the comments attached to the given MessageName and leaves other messages'
     * comments in place.
     */
    public void DeleteChatCommentMsg(Context context,String MessageName){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatCommentMessage","MessageName = ?",new String[]{MessageName});
        databaseread.close();
        helper.close();
    }

    /**
     * Appends a comment row without any existence check, so writing the same comment twice stores
     * two rows; deleting by MessageName first is how a caller replaces a message's comments.
     */
    public void WriteChatCommentMsg(Context context,String MessageName,String UserName,String CommentMessage){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("MessageName", MessageName);
        cv.put("UserName", UserName);;
        cv.put("CommentMessage",CommentMessage);
        databasewrite.insert("intoerChatCommentMessage",null,cv);
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns the comments for one MessageName as User objects holding the commenter name and
     * comment text; a name with no comments gives an empty list.
     */
    public List<User> ReadIntoerChatCommentMessage(Context context,String MessageName){
        List<User> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatCommentMessage where MessageName = ?", new String[]{MessageName});
        while (cursor.moveToNext()){
            String user_name = cursor.getString(cursor.getColumnIndex("UserName"));
            String comment_message = cursor.getString(cursor.getColumnIndex("CommentMessage"));
            User m_user = new User(user_name,comment_message);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }


    /**
     * Removes all rows of intoerChatHRTFMessage.
     */
    public void DeleteChatHrtfMsg(Context context){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatHRTFMessage",null,null);
        databaseread.close();
        helper.close();
    }

    /**
     * Appends an id and URL pair to intoerChatHRTFMessage with no duplicate check, so repeated ids
     * accumulate until DeleteChatHrtfMsg clears the table.
     */
    public void WriteChatHrtfMsg(Context context,String HtrfId,String HrtfUrl){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("HtrfId", HtrfId);
        cv.put("HrtfUrl", HrtfUrl);;
        databasewrite.insert("intoerChatHRTFMessage",null,cv);
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns every HtrfId and HrtfUrl pair as a User; an empty table gives an empty list.
     */
    public List<User> ReadChatHrtfMessage(Context context){
        List<User> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatHRTFMessage", null);
        while (cursor.moveToNext()){
            String hrtf_id = cursor.getString(cursor.getColumnIndex("HtrfId"));
            String hrtf_url = cursor.getString(cursor.getColumnIndex("HrtfUrl"));
            User m_user = new User(hrtf_id,hrtf_url);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }

    /**
     * Removes every detail row belonging to the given message name.
     */
    public void DeleteChatDetailsMessage(Context context,String messageName){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        databaseread.delete("intoerChatDetailsMessage","MessageName = ?",new String[]{messageName});
        databaseread.close();
        helper.close();
    }

    /**
     * Appends one detail row for a message with no duplicate check, so a full rewrite of a
     * message's details needs DeleteChatDetailsMessage first.
     */
    public void WriteChatDetailsMessage(Context context,String MessageName,int MessageDetailType,int MessageDetailLine,int MessageDetailNumber,String MessageDetailIntroduction,String MessageDetailContent){
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databasewrite = helper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("MessageName", MessageName);
        cv.put("MessageDetailType", MessageDetailType);;
        cv.put("MessageDetailLine",MessageDetailLine);
        cv.put("MessageDetailNumber",MessageDetailNumber);
        cv.put("MessageDetailIntroduction",MessageDetailIntroduction);
        cv.put("MessageDetailContent",MessageDetailContent);
        databasewrite.insert("intoerChatDetailsMessage",null,cv);
        cv.clear();
        databasewrite.close();
        helper.close();
    }

    /**
     * Returns the detail rows of one message in the order SQLite yields them, as the query has no
     * ORDER BY; a message with no details gives an empty list.
     */
    public List<UserDetailMsg> ReadChatDetailsMessage(Context context,String messageName){
        List<UserDetailMsg> return_list = new ArrayList<>();
        DBHelper helper = new DBHelper(context);
        SQLiteDatabase databaseread = helper.getReadableDatabase();
        Cursor cursor = databaseread.rawQuery("select * from intoerChatDetailsMessage where MessageName = ?", new String[]{messageName});
        while (cursor.moveToNext()){
            int message_detail_type = cursor.getInt(cursor.getColumnIndex("MessageDetailType"));
            int message_detail_line = cursor.getInt(cursor.getColumnIndex("MessageDetailLine"));
            int message_detail_number = cursor.getInt(cursor.getColumnIndex("MessageDetailNumber"));
            String message_detail_introduction = cursor.getString(cursor.getColumnIndex("MessageDetailIntroduction"));
            String message_detail_content = cursor.getString(cursor.getColumnIndex("MessageDetailContent"));
            // The constructor takes introduction and content first and then type, line and number,
            // which is a different order from the columns read just above.
            UserDetailMsg m_user = new UserDetailMsg(message_detail_introduction,message_detail_content,message_detail_type,message_detail_line,message_detail_number);
            return_list.add(m_user);
        }
        cursor.close();
        databaseread.close();
        helper.close();
        return return_list;
    }

}
