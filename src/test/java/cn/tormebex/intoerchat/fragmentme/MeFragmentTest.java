/*
 * Robolectric tests of the profile tab held by MeTab. The tab's rows come first from the local
 * store and then from the server, and each row's picker changes its row and uploads it. An avatar
 * picked from the gallery or the camera passes through ClipPictureBase before upload. Log out
 * leaves the IM service and returns to Login only while the server is up. The helpers row, rows,
 * click and popup all act on the field me, so a test that reassigns me redirects them. Server
 * state is read back through serverProfile, and uploads are awaited with waitUntil, not asserted
 * at once.
 */
package cn.tormebex.intoerchat.fragmentme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.channel.event.IWxCallback;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.tormebex.intoerchat.AppTestBase;
import cn.tormebex.intoerchat.R;
import cn.tormebex.intoerchat.clippicture.ClipPictureBase;
import cn.tormebex.intoerchat.common.Constant;
import cn.tormebex.intoerchat.database.DatabaseManager;
import cn.tormebex.intoerchat.maneger.Login;
import cn.tormebex.intoerchat.sample.LoginSampleHelper;

/** The 个人 tab: profile, avatar and log out. */
public class MeFragmentTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DatabaseManager db = new DatabaseManager();
    /**
     * Set by each test; the helpers read it on each call, which lets a test keep one tab aside and
     * switch back to it.
     */
    private MeTab me;

    private String row(int id) {
        return text(me.view, id);
    }

    /**
     * The name, sex, age, address and vision labels joined by spaces, the form the profile
     * assertions compare.
     */
    private String rows() {
        return String.join(" ", row(R.id.add_user_message_name), row(R.id.add_user_message_sex),
                row(R.id.add_user_message_age), row(R.id.add_user_message_address), row(R.id.add_user_message_vision));
    }

    private void click(int id) {
        me.view.findViewById(id).performClick();
    }

    /**
     * The pickers open as popup windows; this gives the content of the latest one the app has
     * shown.
     */
    private View popup() {
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static JSONObject serverProfile(String phone) throws Exception {
        return post("http://api.example/getusermessage/", new JSONObject().put("user_name", phone));
    }

    @Test
    public void showsStoredThenServerProfileAndEachPickerUploadsItsRow() throws Exception {
        String phone = loggedInUser();
        // The stored codes 0, 0, 0 show as 女, 10-20岁 and 全盲 in the assertion below.
        db.WriteUserMessage(app, phone, "旧名", "北京市东城区", 0, 0, 0, null);
        String avatar = "http://media.example/intoer/" + phone;
        // The same object is posted to every upload path below, seeding the server with sex 1, age
        // 2 and eye condition 1, which show as 男, 31-40岁 and 半盲.
        JSONObject p = new JSONObject().put("user_name", phone).put("user_other_name", "新名").put("user_sex", 1)
                .put("user_age", 2).put("user_eye_condition", 1).put("user_address_name", "广东省广州市体验交流群")
                .put("image_url", avatar);
        for (String path : new String[]{"uploadusername", "uploadusersex", "uploaduserage", "uploadusereyecondition",
                "uploaduseraddress", "uploaduserimageurl"}) {
            post("http://api.example/" + path + "/", p);
        }

        me = new MeTab();
        // Checked at once, before the server answers, so the stored profile is what shows first.
        assertEquals("旧名 女 10-20岁 北京市东城区 全盲", rows());
        waitUntil("the server's profile", () -> row(R.id.add_user_message_name).equals("新名"));
        // The server's address 广东省广州市体验交流群 shows without its 体验交流群 ending; uploads add the ending,
        // as with 上海市浦东新区 below.
        assertEquals("新名 男 31-40岁 广东省广州市 半盲", rows());

        // Confirming the name dialog unchanged keeps the name; the second opening edits the
        // dialog's text field before confirming.
        click(R.id.lin_add_user_message_name);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("新名", row(R.id.add_user_message_name));
        click(R.id.lin_add_user_message_name);
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("改名");
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("改名", row(R.id.add_user_message_name));
        // The get path returns the edited name under user_name.
        waitUntil("name on the server", () -> serverProfile(phone).getString("user_name").equals("改名"));
        // Changing the name keeps the server's other rows in the local store: a start with the server down shows them.
        waitUntil("name in the local store", () -> "改名".equals(db.ReadIntoerChatUserStringMessage(app)[0]));
        // Index 2 of the stored strings is the avatar address, which the name change must leave as
        // it was, locally and on the server.
        assertEquals(avatar, db.ReadIntoerChatUserStringMessage(app)[2]);
        assertEquals(avatar, serverProfile(phone).getString("user_head_address"));
        // The online tab is kept aside; a tab built while the server is down must show the profile
        // from the local store, including rows the server gave earlier.
        MeTab online = me;
        serverDown();
        me = new MeTab();
        assertEquals("改名 男 31-40岁 广东省广州市 半盲", rows());
        click(R.id.lin_add_user_message_sex);
        popup().findViewById(R.id.user_two_button2).performClick();
        assertEquals("上传失败，请检查网络连接", waitForDialog());
        // After the failed upload, me returns to the tab built online so the rest of the test
        // works against it.
        serverUp();
        me = online;

        click(R.id.lin_add_user_message_sex);
        // user_two_button2 in the sex popup picks 女, which the server then holds as false.
        popup().findViewById(R.id.user_two_button2).performClick();
        assertEquals("女", row(R.id.add_user_message_sex));
        waitUntil("sex on the server", () -> !serverProfile(phone).getBoolean("user_sex"));

        click(R.id.lin_add_user_message_age);
        shadowOf((ListView) popup().findViewById(R.id.listview_user_age)).clickFirstItemContainingText("51-60岁");
        assertEquals("51-60岁", row(R.id.add_user_message_age));
        // 51-60岁 is uploaded as age code 4, as 31-40岁 was code 2.
        waitUntil("age on the server", () -> serverProfile(phone).getInt("user_age") == 4);

        click(R.id.lin_add_user_message_address);
        // The address list is picked in two steps, province then district, in the same popup list.
        ListView places = popup().findViewById(R.id.listview_user_address);
        shadowOf(places).clickFirstItemContainingText("上海市");
        shadowOf(places).clickFirstItemContainingText("浦东新区");
        assertEquals("上海市浦东新区", row(R.id.add_user_message_address));
        waitUntil("address on the server",
                () -> serverProfile(phone).getString("user_address_name").equals("上海市浦东新区体验交流群"));

        click(R.id.lin_add_user_message_vision);
        // The third vision button picks 其他, uploaded as eye condition 2.
        popup().findViewById(R.id.user_vision_button3).performClick();
        assertEquals("其他", row(R.id.add_user_message_vision));
        waitUntil("vision on the server", () -> serverProfile(phone).getInt("user_eye_condition") == 2);
    }

    /** Reads the picture behind a Uri as Android does; Robolectric's own getBitmap answers a blank bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class DecodingMedia {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
            // The stream is closed after decoding; decodeStream returns null for data it cannot
            // decode.
            try (InputStream in = cr.openInputStream(url)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** Green, not red, at the centre and near each corner. */
    private static void assertGreen(String what, Bitmap bitmap) {
        // Samples the centre and a point one tenth in from each corner, e.g. for 400 by 400 pixels
        // (200,200), (40,40), (359,40), (40,359) and (359,359); the colour bounds allow for
        // resampling and compression.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        for (int[] p : new int[][]{{w / 2, h / 2}, {w / 10, h / 10}, {w - 1 - w / 10, h / 10}, {w / 10, h - 1 - h / 10}, {w - 1 - w / 10, h - 1 - h / 10}}) {
            int c = bitmap.getPixel(p[0], p[1]);
            assertTrue(what + " at " + p[0] + "," + p[1] + ": " + Integer.toHexString(c), Color.green(c) > 200 && Color.red(c) < 60);
        }
    }

    /**
     * NATIVE graphics mode gives real pixel data for the bitmaps checked below, and DecodingMedia
     * lets the tab decode the clipped picture from its Uri.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = DecodingMedia.class)
    public void galleryPictureIsClippedUploadedStoredAndShown() throws Exception {
        String phone = loggedInUser();
        me = new MeTab();
        click(R.id.re_avatar);
        // re_avatar opens the avatar popup, and user_two_button2 takes the gallery route, which
        // asks for permissions first.
        popup().findViewById(R.id.user_two_button2).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(me.tabs).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // Both requested permissions are granted in the result, after which the tab starts an
        // ACTION_PICK intent.
        me.tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(me.tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A tall red picture whose middle square is green: the clip square takes just that middle.
        Bitmap picture = Bitmap.createBitmap(400, 1200, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        Paint green = new Paint();
        green.setColor(Color.GREEN);
        // The green band spans x 0 to 400 and y 400 to 800, which is exactly the 400-pixel square
        // centred in the 400 by 1200 picture.
        new Canvas(picture).drawRect(0, 400, 400, 800, green);
        File png = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picked file's Uri goes back as the pick result, and the tab passes it on as the data
        // of the clip screen's intent.
        shadowOf(me.tabs).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent clipIntent = shadowOf(me.tabs).getNextStartedActivity();
        assertEquals(ClipPictureBase.class.getName(), clipIntent.getComponent().getClassName());
        assertEquals(Uri.fromFile(png), clipIntent.getData());

        ClipPictureBase clip = launch(ClipPictureBase.class, clipIntent);
        // The action bar button confirms the clip; the clip screen finishes with RESULT_OK and the
        // clipped picture's Uri.
        clip.findViewById(R.id.actionbar_first__button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
        Uri clipped = shadowOf(clip).getResultIntent().getData();
        // Robolectric's openInputStream does not read what MediaStore.insertImage wrote; hand it over.
        try (ParcelFileDescriptor.AutoCloseInputStream in = new ParcelFileDescriptor.AutoCloseInputStream(
                app.getContentResolver().openFileDescriptor(clipped, "r"))) {
            shadowOf(app.getContentResolver()).registerInputStream(clipped, new ByteArrayInputStream(in.readAllBytes()));
        }
        // The clip result goes back to the tab, which uploads the picture; the avatar address on
        // the server then becomes the media path for this phone.
        shadowOf(me.tabs).receiveResult(clipIntent, Activity.RESULT_OK, shadowOf(clip).getResultIntent());

        String url = "http://media.example/intoer/" + phone;
        waitUntil("the avatar url on the server", () -> serverProfile(phone).getString("user_head_address").equals(url));
        byte[] uploaded = get(url);
        // The uploaded, stored and shown copies must all be green, so each came from the middle
        // square and none from the red margin.
        assertGreen("uploaded", BitmapFactory.decodeByteArray(uploaded, 0, uploaded.length));
        byte[] stored = db.readUserPhotoAddress(app, phone);
        assertGreen("stored", BitmapFactory.decodeByteArray(stored, 0, stored.length));
        assertGreen("shown", ((BitmapDrawable) ((ImageView) me.view.findViewById(R.id.iv_avatar)).getDrawable()).getBitmap());
    }

    @Test
    public void cameraIsOfferedOnlyWhenPresentAndWritesToANewFile() throws Exception {
        loggedInUser();
        // All three permissions are granted up front; with no camera activity registered yet, the
        // click starts nothing.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        me = new MeTab();
        click(R.id.re_avatar);
        popup().findViewById(R.id.user_two_button1).performClick();
        assertNull(shadowOf(me.tabs).getNextStartedActivity());

        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.name = "Camera";
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.applicationInfo = new ApplicationInfo();
        camera.activityInfo.applicationInfo.packageName = "com.example.camera";
        // Registering an activity for ACTION_IMAGE_CAPTURE makes a camera present, so the same
        // click now starts the capture.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        click(R.id.re_avatar);
        popup().findViewById(R.id.user_two_button1).performClick();
        Intent capture = shadowOf(me.tabs).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri names a new, empty file in Constant.STORE_PATH for the camera to write.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(output.getPath());
        assertTrue(photo.isFile());
        assertEquals(0, photo.length());
        assertEquals(new File(Constant.STORE_PATH), photo.getParentFile());

        // The camera result carries no data, so the clip screen is opened on the output Uri.
        shadowOf(me.tabs).receiveResult(capture, Activity.RESULT_OK, null);
        Intent clipIntent = shadowOf(me.tabs).getNextStartedActivity();
        assertEquals(ClipPictureBase.class.getName(), clipIntent.getComponent().getClassName());
        assertEquals(output, clipIntent.getData());

        // Storage allowed but the camera refused: no camera is started.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        click(R.id.re_avatar);
        popup().findViewById(R.id.user_two_button1).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(me.tabs).getLastRequestedPermission();
        // The first result, a denial, pairs with the first requested permission; every intent
        // started afterwards is drained, and none may be a capture.
        me.tabs.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        for (Intent started; (started = shadowOf(me.tabs).getNextStartedActivity()) != null; ) {
            assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.getAction());
        }
    }

    @Test
    @Config(shadows = DecodingMedia.class)
    public void aPictureThatCannotBeOpenedClosesTheClipScreen() {
        // A Uri to a file never written; the clip screen must finish itself on launch.
        Uri gone = Uri.fromFile(new File(app.getCacheDir(), "gone.png"));
        ClipPictureBase clip = launch(ClipPictureBase.class, new Intent(app, ClipPictureBase.class).setData(gone));
        assertTrue(clip.isFinishing());
    }

    private String imLogin(String phone) {
        // Logs in to the IM service with the key YOUR_APP_KEY and callbacks that do nothing; after
        // the looper runs, the account, made of the key, YWAPI's separator and the phone, must be
        // in YWAPI's login list, and it is returned for the log-out checks.
        LoginSampleHelper.getInstance().login_Sample(phone, "pw", "YOUR_APP_KEY", new IWxCallback() {
            @Override
            public void onSuccess(Object... result) {
            }

            @Override
            public void onError(int code, String info) {
            }

            @Override
            public void onProgress(int progress) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        String account = "YOUR_APP_KEY" + YWAPI.LONG_ID_SEPARATOR + phone;
        assertTrue(YWAPI.getLoginAccountList().contains(account));
        return account;
    }

    @Test
    public void logOutLeavesTheImServiceAndReturnsToLogin() throws Exception {
        String account = imLogin(loggedInUser());
        me = new MeTab();
        // more_logout asks for confirmation first; the positive button starts the log out.
        click(R.id.more_logout);
        assertEquals("是否退出", waitForDialog());
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // A full log out starts Login, removes the account from the IM list, clears the active
        // user and finishes the tab's activity.
        assertEquals(Login.class.getName(), waitForStarted(me.tabs).getComponent().getClassName());
        assertFalse(YWAPI.getLoginAccountList().contains(account));
        assertNull(db.IsActiveReadUser(app, "userName"));
        assertTrue(me.tabs.isFinishing());
    }

    @Test
    public void logOutIsRefusedWhileTheServerIsDown() throws Exception {
        String phone = loggedInUser();
        String account = imLogin(phone);
        serverDown();
        me = new MeTab();
        click(R.id.more_logout);
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);

        // With the server down, log out stops at this dialog, leaving the IM account, the active
        // user and the screen as they were.
        assertEquals("为了保证数据的安全性，在网络正常的时候才会退出！", waitForDialog());
        assertTrue(YWAPI.getLoginAccountList().contains(account));
        assertEquals(phone, db.IsActiveReadUser(app, "userName"));
        assertNull(shadowOf(me.tabs).getNextStartedActivity());
        assertFalse(me.tabs.isFinishing());
    }
}
