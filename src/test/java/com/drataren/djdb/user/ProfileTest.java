/*
 * Tests the profile and address screens reached from the Me tab: renaming, replacing the avatar
 * and saving a shipping address. Each test registers, opens the Me tab and walks the screens by
 * clicking. next consumes each launch, and start builds the launched activity. back or
 * receiveResult then hands a finished screen's result to the activity that started it, so each
 * screen sees the results in the order the app would. Outside intents, the gallery, camera and
 * crop steps, are answered by hand. The upload is exercised once succeeding and twice failing, and
 * the cached login is checked after each outcome.
 */
package com.drataren.djdb.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drataren.djdb.Gallery;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.AdressActivity;
import com.drataren.djdb.activity.MainActivity;
import com.drataren.djdb.activity.Me_informationActivity;
import com.drataren.djdb.activity.RectActivity;
import com.drataren.djdb.activity.Update_nichengActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile (nickname, avatar) and the shipping address, from the Me tab. */
public class ProfileTest extends UserTest {

    @Test
    public void nicknameChangeIsConfirmedAndTheNameReturnsToTheMeTab() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        main.findViewById(R.id.me_img_head).performClick();
        Intent profile = next(main, Me_informationActivity.class);
        Me_informationActivity info = start(Me_informationActivity.class, profile);
        assertEquals(PHONE, text(info, R.id.me_info_nicheng));
        info.findViewById(R.id.me_info_rl_nicheng).performClick();
        Intent rename = next(info, Update_nichengActivity.class);
        Update_nichengActivity nick = start(Update_nichengActivity.class, rename);
        // The new nickname is typed straight into the field; saving sends it to the server.
        type(nick, R.id.update_nicheng_ed, "阿明");
        nick.findViewById(R.id.update_nicheng_save).performClick();
        // The success dialog is awaited because the save answers asynchronously; its toast is
        // already shown by then.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        confirm(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(nick.isFinishing());
        // The rename screen's result goes back under the request that opened it; without this the
        // profile would still show the old nickname.
        back(info, rename, nick);
        assertEquals("阿明", text(info, R.id.me_info_nicheng));
        // The header's back control finishes the profile screen with a result that back then
        // passes to the Me tab.
        info.findViewById(R.id.header_re).performClick();
        back(main, profile, info);
        assertEquals("阿明", text(main, R.id.me_tv_name));
        // The cached login carries the new nickname too, not only the screens.
        assertEquals("阿明", ((LoginWrapper) ACache.get(main).getAsObject("login")).getMsg().getNickname());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarFromCameraOrGalleryIsCroppedUploadedShownAndCached() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        main.findViewById(R.id.me_img_head).performClick();
        Me_informationActivity info = start(Me_informationActivity.class, next(main, Me_informationActivity.class));
        File photo = new File(info.getCacheDir(), "photo.png");
        save(photo);

        // the gallery answers a content URI; its file goes to the crop screen
        Gallery.path = photo.getPath();
        // Gallery.path is set before the provider is created under the authority "gallery". The
        // content URI handed back below must resolve to the photo, as the path check on the crop
        // intent requires.
        Robolectric.buildContentProvider(Gallery.class).create("gallery");
        pick(info, R.id.albums);
        // started and not next, because this launch is an action intent with no component, which
        // next's class-name check could not read.
        Intent album = started(info);
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        shadowOf(info).receiveResult(album, RESULT_OK, new Intent().setData(Uri.parse("content://gallery/images/1")));
        assertEquals(photo.getPath(), next(info, RectActivity.class).getStringExtra("path"));

        // the camera writes into the file the screen names
        pick(info, R.id.photograph);
        Intent camera = started(info);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // As a camera app would, a picture is written to the file named in EXTRA_OUTPUT, and the
        // result carries no data intent.
        save(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(info).receiveResult(camera, RESULT_OK, null);
        Intent crop = next(info, RectActivity.class);
        RectActivity rect = start(RectActivity.class, crop);
        rect.findViewById(R.id.id_action_xuanqu).performClick();
        // The crop finishes asynchronously, so its closing is awaited before its result is handed
        // back.
        waitFor(rect::isFinishing);
        back(info, crop, rect);
        toast("更换头像成功");
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.me_info_img)).getDrawable()).getBitmap();
        // save wrote a 40 x 30 picture and 30 x 30 comes back, so the view shows the cropped image
        // and not the original.
        assertEquals(30, shown.getWidth());
        assertEquals(30, shown.getHeight());
        String head = ((LoginWrapper) ACache.get(info).getAsObject("login")).getMsg().getHead_picture();
        // The cached head picture becomes a URL under the test server's upload path.
        assertTrue(head, head.startsWith(server.url() + "/upload/"));
    }

    @Test
    public void aRefusedOrFailedAvatarUploadIsToldClosesItsDialogAndKeepsThePicture() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        main.findViewById(R.id.me_img_head).performClick();
        Intent profile = next(main, Me_informationActivity.class);
        Me_informationActivity info = start(Me_informationActivity.class, profile);
        // The head picture passed into the profile screen is kept to prove that neither failure
        // replaces it.
        String head = profile.getStringExtra("head_picture");
        File photo = new File(info.getCacheDir(), "photo.png");
        save(photo);

        // the session ended on the server meanwhile: the upload is refused
        post(MyUtils.getCookie(info), "/logout");
        upload(info, photo);
        toast("更换头像失败");
        // After a failure, the progress dialog is closed and not left up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // the server cannot be reached: the upload fails
        MyURL.HostAPI = "http://127.0.0.1:1";
        upload(info, photo);
        toast("更换头像失败");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        info.findViewById(R.id.header_re).performClick();
        // Leaving the profile returns the original picture as "head_img", and the cache still
        // holds it.
        assertEquals(head, shadowOf(info).getResultIntent().getStringExtra("head_img"));
        assertEquals(head, ((LoginWrapper) ACache.get(info).getAsObject("login")).getMsg().getHead_picture());
    }

    @Test
    public void addressLoadsPicksARegionFromCityJsonAndSaves() throws Exception {
        register(PHONE, PASS);
        MainActivity main = meTab();
        main.findViewById(R.id.me_address).performClick();
        Intent request = next(main, AdressActivity.class);
        AdressActivity address = start(AdressActivity.class, request);
        // The address screen loads the saved address first; settle lets that load finish before
        // fields are typed.
        settle();
        type(address, R.id.adress_ed_name, "张三");
        type(address, R.id.adress_ed_phonenum, "13900000000");
        type(address, R.id.adress_ed_adress, "中山路1号");
        address.findViewById(R.id.adress_rl).performClick();
        // Each click on the latest dialog picks its first entry and opens the next list: province,
        // then city, then county.
        for (int i = 0; i < 3; i++) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        assertEquals("广州市越秀区", text(address, R.id.adress_tv_location));
        address.findViewById(R.id.adress_btn_save).performClick();
        toast("修改成功");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The message is compared exactly, leading spaces included.
        assertEquals("       修改成功!", shadowOf(done).getMessage().toString());
        confirm(done);
        assertTrue(address.isFinishing());

        // A new screen from the same request reloads the address from the server, so the saved
        // values are awaited there.
        AdressActivity again = start(AdressActivity.class, request);
        waitFor(() -> "张三".equals(text(again, R.id.adress_ed_name)));
        assertEquals("广州市越秀区", text(again, R.id.adress_tv_location));
        assertEquals("中山路1号", text(again, R.id.adress_ed_adress));
    }

    /** A small real picture, 40 x 30. */
    private static void save(File file) throws Exception {
        file.getParentFile().mkdirs();
        // A 40 x 30 size, not square, so a crop to a square can be told apart by its size.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality argument.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted, such as finishing the screen,
        // before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A camera photo, cropped to the given file, goes to the upload. */
    private static void upload(Me_informationActivity info, File cropped) {
        // Both failures toast the same text, so the old toast is cleared; otherwise the wait for
        // the second would pass at once.
        ShadowToast.reset();
        pick(info, R.id.photograph);
        shadowOf(info).receiveResult(started(info), RESULT_OK, null);
        Intent crop = next(info, RectActivity.class);
        shadowOf(info).receiveResult(crop, RESULT_OK, new Intent().putExtra("path", cropped.getPath()));
    }

    private static void pick(Me_informationActivity info, int choice) {
        // The head picture row opens a popup; the chosen item, album or camera, is clicked inside
        // its content view.
        info.findViewById(R.id.me_info_rl_head).performClick();
        PopupWindow popup = shadowOf(info.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(choice).performClick();
    }
}
