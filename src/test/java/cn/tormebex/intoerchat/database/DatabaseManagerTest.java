/*
 * Exercises DatabaseManager against the app's SQLite store, which each test first creates at
 * version 1 and upgrades through firstStartDatabase. The tests cover the login rows (staff and
 * active user), the staff user's profile, per-number photos, the three circle lists that are
 * upserted by name, and the comment, HRTF and detail tables that append rows until deleted. Each
 * list read is flattened by names into name=content pairs, so one string comparison checks both
 * order and contents.
 */
package cn.tormebex.intoerchat.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.listview.User;
import cn.tormebex.intoerchat.listview.UserDetailMsg;

/** The local store every screen uses. */
public class DatabaseManagerTest extends AppTestBase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager();

    /**
     * Joins each User as name=content followed by a semicolon; for example two rows give
     * 语音导航=小红;读文字=小明; and an empty list gives the empty string, which the delete checks rely on.
     */
    private static String names(List<User> users) {
        StringBuilder sb = new StringBuilder();
        for (User user : users) {
            sb.append(user.getName()).append('=').append(user.getContent()).append(';');
        }
        return sb.toString();
    }

    @Before
    public void firstStart() {
        firstStartDatabase();
    }

    @Test
    public void loginRowsKeepOneStaffAndActiveUser() {
        // The result is 0 for each number written the first time; rewriting a known number below
        // gives 1.
        assertEquals(Long.valueOf(0), db.WriteDatabaseUser(context, "13900000001", "a", "dev", "key"));
        assertEquals(Long.valueOf(0), db.WriteDatabaseUser(context, "13900000002", "b", "dev", "key"));
        // The staff username follows the latest written number, and the stored password is the
        // PasswordDigest of number and password, not the plain text.
        assertEquals("13900000002", db.IsStaffReadUsername(context));
        assertEquals(DatabaseManager.PasswordDigest("13900000002", "b"), db.IsActiveReadUser(context, "password"));

        // Rewriting 13900000001 with a new password returns 1 and makes it the active user again,
        // with its isRevise flag at 0 until WriteUserFlagMessage sets it to 1.
        assertEquals(Long.valueOf(1), db.WriteDatabaseUser(context, "13900000001", "c", "dev", "key"));
        assertEquals("13900000001", db.IsActiveReadUser(context, "userName"));
        assertEquals(0, db.IsActiveReadUserReviseFlag(context, "isRevise"));
        db.WriteUserFlagMessage(context, "isRevise", true);
        assertEquals(1, db.IsActiveReadUserReviseFlag(context, "isRevise"));

        // RegisterWriteDatabaseUser moves the staff username to the registered number but leaves
        // no active user, so the userName read gives null; registering a known number moves staff
        // back to it.
        db.RegisterWriteDatabaseUser(context, "13900000003", "d");
        assertEquals("13900000003", db.IsStaffReadUsername(context));
        assertNull(db.IsActiveReadUser(context, "userName"));
        db.RegisterWriteDatabaseUser(context, "13900000001", "e");
        assertEquals("13900000001", db.IsStaffReadUsername(context));
    }

    @Test
    public void profileOfTheStaffUser() {
        // With no profile stored the int fields read 2, 5, 0 and the string fields three nulls,
        // and registering a number alone does not change that.
        assertArrayEquals(new int[]{2, 5, 0}, db.ReadIntoerChatUserIntMessage(context));
        assertArrayEquals(new String[3], db.ReadIntoerChatUserStringMessage(context));
        db.RegisterWriteDatabaseUser(context, "13900000004", "pw");
        assertArrayEquals(new int[]{2, 5, 0}, db.ReadIntoerChatUserIntMessage(context));
        assertArrayEquals(new String[3], db.ReadIntoerChatUserStringMessage(context));

        // The first single-field write returns 0 and the next 1; once a profile row exists the
        // other int fields read 0 instead of the defaults 5 and 0, so setting userSex to 1 gives
        // 1, 0, 0.
        assertEquals(Long.valueOf(0), db.WriteUserSingleMessage(context, "userAnotherName", "小李"));
        assertEquals(Long.valueOf(1), db.WriteUserSingleMessage(context, "userSex", 1));
        assertArrayEquals(new int[]{1, 0, 0}, db.ReadIntoerChatUserIntMessage(context));
        assertEquals("小李", db.ReadIntoerChatUserStringMessage(context)[0]);

        // WriteUserMessage sets the whole profile at once and returns 1 for the existing row; the
        // ints read back in argument order 0, 3, 2 and the strings as name, address and photo URL.
        assertEquals(Long.valueOf(1), db.WriteUserMessage(context, "13900000004", "老李", "北京市东城区", 0, 3, 2, "http://media.example/intoer/13900000004"));
        assertArrayEquals(new int[]{0, 3, 2}, db.ReadIntoerChatUserIntMessage(context));
        assertArrayEquals(new String[]{"老李", "北京市东城区", "http://media.example/intoer/13900000004"},
                db.ReadIntoerChatUserStringMessage(context));
    }

    @Test
    public void photosAreKeptPerNumber() {
        // An unknown number has no photo, so the read gives null; a second write for the same
        // number returns 1 and replaces the bytes, so only the latest array is read back.
        assertNull(db.readUserPhotoAddress(context, "13900000005"));
        db.WriteUserPhotoAddress(context, new byte[]{1, 2}, "13900000005");
        assertEquals(1, db.WriteUserPhotoAddress(context, new byte[]{3}, "13900000005"));
        assertArrayEquals(new byte[]{3}, db.readUserPhotoAddress(context, "13900000005"));
    }

    @Test
    public void circleListsAreUpsertedByNameAndCleared() {
        // Writing 语音导航 again updates its content in place rather than adding a row, so the list
        // keeps insertion order with 小红 as the new content.
        db.WriteChatFunctionMsg(context, "语音导航", "视氪");
        db.WriteChatFunctionMsg(context, "读文字", "小明");
        db.WriteChatFunctionMsg(context, "语音导航", "小红");
        assertEquals("语音导航=小红;读文字=小明;", names(db.ReadIntoerChatFunctionMessage(context)));
        db.DeleteIntoerChatFunctionMessage(context);
        assertEquals("", names(db.ReadIntoerChatFunctionMessage(context)));

        // The 资讯 and 话题 lists follow the same upsert-by-name and clear-all rules.
        db.WriteChatInfoMsg(context, "新版本发布", "视氪");
        db.WriteChatInfoMsg(context, "新版本发布", "小明");
        assertEquals("新版本发布=小明;", names(db.ReadIntoerChatInfoMessage(context)));
        db.DeleteIntoerChatInfoMessage(context);
        assertEquals("", names(db.ReadIntoerChatInfoMessage(context)));

        db.WriteChatTalkMsg(context, "出行经验分享", "视氪");
        db.WriteChatTalkMsg(context, "出行经验分享", "阿强");
        assertEquals("出行经验分享=阿强;", names(db.ReadIntoerChatTalkMessage(context)));
        db.DeleteIntoerChatTalkMessage(context);
        assertEquals("", names(db.ReadIntoerChatTalkMessage(context)));
    }

    @Test
    public void commentsHrtfAndDetailsAppendUntilDeleted() {
        // Comments append even when identical, so the same pair is listed twice;
        // DeleteChatCommentMsg clears only the named message's comments and leaves those of 语音导航.
        db.WriteChatCommentMsg(context, "读文字", "13900000006", "好用");
        db.WriteChatCommentMsg(context, "读文字", "13900000006", "好用");
        db.WriteChatCommentMsg(context, "语音导航", "13900000007", "不错");
        assertEquals("13900000006=好用;13900000006=好用;", names(db.ReadIntoerChatCommentMessage(context, "读文字")));
        db.DeleteChatCommentMsg(context, "读文字");
        assertEquals("", names(db.ReadIntoerChatCommentMessage(context, "读文字")));
        assertEquals("13900000007=不错;", names(db.ReadIntoerChatCommentMessage(context, "语音导航")));

        // HRTF rows are listed in insertion order and all cleared together.
        db.WriteChatHrtfMsg(context, "1", "http://media.example/hrtf/1.wav");
        db.WriteChatHrtfMsg(context, "2", "http://media.example/hrtf/2.wav");
        assertEquals("1=http://media.example/hrtf/1.wav;2=http://media.example/hrtf/2.wav;", names(db.ReadChatHrtfMessage(context)));
        db.DeleteChatHrtfMsg(context);
        assertEquals("", names(db.ReadChatHrtfMessage(context)));

        db.WriteChatDetailsMessage(context, "读文字", 2, 3, 130, "语音说明", "http://media.example/seed/sound.wav");
        db.WriteChatDetailsMessage(context, "语音导航", 0, 1, 0, "", "文字");
        List<UserDetailMsg> details = db.ReadChatDetailsMessage(context, "读文字");
        assertEquals(1, details.size());
        UserDetailMsg row = details.get(0);
        assertEquals(2, row.getMessageDetailType());
        assertEquals(3, row.getMessageDetailLine());
        assertEquals(130, row.getMessageDetailNumber());
        assertEquals("语音说明", row.getMessageDetailIntroduction());
        assertEquals("http://media.example/seed/sound.wav", row.getMessageDetailContent());
        db.DeleteChatDetailsMessage(context, "读文字");
        assertEquals(0, db.ReadChatDetailsMessage(context, "读文字").size());
        assertEquals(1, db.ReadChatDetailsMessage(context, "语音导航").size());
    }
}
