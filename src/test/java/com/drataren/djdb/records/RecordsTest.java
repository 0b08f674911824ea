/*
 * Exercises the user's record screens against the backend server run by the test. These cover
 * purchases, wins, recharges, logistics and share orders, the feedback form with its photo picking
 * and cropping, and paging, reloading and failure across these screens. Most tests log in, seed
 * data through the server helpers, start a screen and read its list. The private helpers read the
 * visible text of a row tree, pull a list up or down, or pull while the host is unreachable. The
 * SCREENS table lets one test cover every record screen in turn. Some tests switch MyURL.HostAPI
 * to an unreachable or non-JSON host to see how each screen copes.
 */
package com.drataren.djdb.records;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drataren.djdb.AppTest;
import com.drataren.djdb.Gallery;
import com.drataren.djdb.R;
import com.drataren.djdb.activity.ClipActivity;
import com.drataren.djdb.activity.EmssActivity;
import com.drataren.djdb.activity.Grab_singleActivity;
import com.drataren.djdb.activity.ProductsDetailActivity;
import com.drataren.djdb.activity.RechargerecordsActivity;
import com.drataren.djdb.activity.ShaidanActivity;
import com.drataren.djdb.activity.Shaidan_detailActivity;
import com.drataren.djdb.activity.SuggestActivity;
import com.drataren.djdb.activity.WinPrizeActivity;
import com.drataren.djdb.activity.WuliuXiangqinagActivity;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.screenshot.FileIOUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records screens, share orders and feedback, against the backend replacement. */
public class RecordsTest extends AppTest {
    private static final String PHONE = "13800000001", NAME = "138****0001";
    /**
     * The session cookie of the logged-in user, set by each test and used by the helpers that talk
     * to the server directly.
     */
    private String cookie;

    /** Wins n issues of the five-chance product 3 (all its chances bought, drawn at once). */
    private void win(int n) throws Exception {
        // A zero countdown draws each issue as soon as its five chances sell. Each round tops up
        // 100 first, so n wins make n bills numbered from 1.
        server.setCountdownSeconds(0);
        for (int i = 0; i < n; i++) {
            recharge(cookie, 100);
            buy(cookie, "3", 5);
        }
    }

    /**
     * Joins the text of every visible TextView in the subtree, depth first, each followed by "|".
     * A hidden view stops the walk, so nothing under it is included.
     */
    private static String texts(View v) {
        StringBuilder s = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) {
            s.append(((TextView) v).getText()).append('|');
        }
        // The loop repeats the visibility check, so a hidden ViewGroup adds none of its children.
        for (int i = 0; v.getVisibility() == View.VISIBLE && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return s.toString();
    }

    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The user's drag: up at the end of the list (next page) or down at its top (reload). */
    private void pull(Activity a, int id, boolean up) throws Exception {
        // Selects the last row for a pull-up or the first for a reload, and settles so the drag
        // starts from that end.
        ListView lv = list(a, id);
        lv.setSelection(up ? lv.getCount() - 1 : 0);
        settle();
        pull(a.findViewById(id), up);
    }

    private static Intent user(Class<?> screen, int num) {
        // Every record screen reads the user_id and num extras; num picks the variant, for example
        // 1 or 2 on ShaidanActivity.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user_id", "10001").putExtra("num", num);
    }

    @Test
    public void grabRecordsFilterCountDownShowNumbersAndLeadToTheCart() throws Exception {
        cookie = logIn(PHONE, 100, true);
        server.setCountdownSeconds(3);
        buy(cookie, "3", 5);
        buy(cookie, "1", 2);
        Grab_singleActivity a = start(Grab_singleActivity.class, new Intent());
        final ListView lv = list(a, R.id.grab_lv);
        // Three children: the header and the two purchase rows.
        waitFor(() -> count(lv) == 2 && lv.getChildCount() == 3);
        // While the issue waits for its draw, the winner shows as ???.
        assertTrue(texts(lv.getChildAt(2)).contains("(第1期)蓝牙耳机|总需:  5人次|我参与次数：5次|查看号码|获奖者：|???|"));
        // The reveal counts down; when it ends the list reloads and shows the drawn winner.
        Thread.sleep(3000);
        // The sleep lets three real seconds of the countdown pass on the server; the idle runs the
        // app's timers on the main looper until the list reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> texts(lv).contains("获奖者：|" + NAME + "|"));
        View onSale = lv.getChildAt(1);
        assertTrue(texts(onSale).contains("(第1期)智能手机 64G|2参与|总需:20|剩余:18|"));

        // Position 1 is the first row after the header, the one for product 1, still on sale, so
        // the detail opens in buying mode on issue 1_1.
        lv.performItemClick(onSale, 1, lv.getItemIdAtPosition(1));
        Intent detail = nextStarted(a);
        assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("numbertype", 0));
        assertTrue(detail.getStringExtra("detail").endsWith("/detail?id=1_1"));

        onSale.findViewById(R.id.another_tv_chankan).performClick();
        waitFor(() -> popup() != null);
        // The popup grid lists the two numbers bought on product 1.
        assertEquals(2, ((GridView) popup().getContentView().findViewById(R.id.dialog_gv)).getAdapter().getCount());
        popup().dismiss();

        onSale.findViewById(R.id.another_btn_car).performClick();
        assertEquals("加入购物车成功", toast());
        assertEquals("1", text(a, R.id.gouwuchenum));
        assertTrue(shown(a, R.id.gouwuchenum));

        // The 进行中 filter keeps only the on-sale issue and 已揭晓 keeps only the drawn one, and the
        // tab buttons show which is selected.
        a.findViewById(R.id.grab_ing).performClick();
        waitFor(() -> count(lv) == 1 && texts(lv).contains("智能手机"));
        assertTrue(a.findViewById(R.id.grab_ing).isSelected() && !a.findViewById(R.id.grab_all).isSelected());
        a.findViewById(R.id.grab_old).performClick();
        waitFor(() -> count(lv) == 1 && texts(lv).contains("蓝牙耳机"));

        // Leaving through the header button sets the result to RESULT_OK with a num of 3 and
        // finishes the screen.
        a.findViewById(R.id.header_img).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(3, shadowOf(a).getResultIntent().getIntExtra("num", 0));
        assertTrue(a.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void winRecordsOpenCloseShareAScreenshotAndPostAShareOrder() throws Exception {
        cookie = logIn(PHONE, 0, true);
        win(1);
        // Native graphics mode is set so that the screenshot the share button takes has pixels to
        // write.
        WinPrizeActivity a = start(WinPrizeActivity.class, user(WinPrizeActivity.class, 0));
        final ListView lv = list(a, R.id.win_lv);
        // Two children: the header and the one won issue.
        waitFor(() -> lv.getChildCount() == 2);
        View row = lv.getChildAt(1), more = row.findViewById(R.id.winadapter_btn), ll = row.findViewById(R.id.winadapter_ll);
        assertTrue(texts(row).startsWith("(第1期)蓝牙耳机|幸运号码：|1000000"));
        // The more button toggles the row's extra panel: shown, hidden, then shown again before
        // the share tap.
        more.performClick();
        assertEquals(View.VISIBLE, ll.getVisibility());
        more.performClick();
        assertEquals(View.GONE, ll.getVisibility());
        more.performClick();
        // External storage is reported as mounted, so the screenshot can be written to the path
        // FileIOUtil gives.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage
        File shot = new File(FileIOUtil.GetInstance().getFilePathAndName());
        row.findViewById(R.id.winadapter_share).performClick();
        assertEquals(View.GONE, ll.getVisibility());
        // No app is set up to share to, so the toast appears, but the screenshot was still saved
        // with content.
        waitFor(() -> "您还没有安装微信!".equals(toast()));
        assertTrue(shot.length() > 0);

        row.findViewById(R.id.winadapter_shaidan).performClick();
        // The share-order button opens SuggestActivity titled 晒单; posting text gives 晒单成功 and the
        // screen stays open.
        SuggestActivity s = start(SuggestActivity.class, nextStarted(a));
        assertEquals("晒单", text(s, R.id.header_tv_title));
        ((EditText) s.findViewById(R.id.suggest_ed)).setText("很好用");
        s.findViewById(R.id.suggest_btn_ok).performClick();
        waitFor(() -> "晒单成功".equals(toast()));
        assertFalse(s.isFinishing());
        // The server's /shandan answer for user 10001 must contain the posted text, so it reached
        // the server.
        assertTrue(post(cookie, "/shandan", "user_id", "10001").contains("\"content\":\"很好用\""));
    }

    @Test
    public void shareOrdersMineAndEveryonesOpenTheirDetail() throws Exception {
        cookie = logIn(PHONE, 0, true);
        win(1);
        // A share order for bill 1, the one win, is posted straight to the server, so both list
        // variants have a row.
        post(cookie, "/qushaidan", "bill_id", "1", "content", "很好用");
        // num 2 lists everyone's share orders and num 1 only the user's, titled 晒单记录.
        ShaidanActivity all = start(ShaidanActivity.class, user(ShaidanActivity.class, 2));
        final ListView lv = list(all, R.id.shaidan_lv);
        waitFor(() -> lv.getChildCount() == 2);
        assertTrue(texts(lv).contains(NAME + "|(第1期)蓝牙耳机|很好用|"));
        ShaidanActivity mine = start(ShaidanActivity.class, user(ShaidanActivity.class, 1));
        final ListView my = list(mine, R.id.shaidan_lv);
        waitFor(() -> my.getChildCount() == 2);
        assertEquals("晒单记录", text(mine, R.id.header_tv_title));
        assertTrue(texts(my).contains("很好用"));

        my.performItemClick(my.getChildAt(1), 1, my.getItemIdAtPosition(1));
        final Shaidan_detailActivity d = start(Shaidan_detailActivity.class, nextStarted(mine));
        // The detail loads on its own; this waits for the content text to arrive.
        waitFor(() -> texts(d.findViewById(R.id.sd_content)).equals("很好用|"));
        assertEquals("商品晒单", text(d, R.id.header_tv_title));
        assertTrue(texts(d.getWindow().getDecorView()).contains(NAME + "|"));
        assertTrue(text(d, R.id.sd_luck_name).startsWith("1000000"));
    }

    @Test
    public void rechargeRecordsListThePaidRecharges() throws Exception {
        cookie = logIn(PHONE, 100, true);
        // This recharge of 30 is never paid, so only the recharge of 100 shown first may be
        // listed: one row after the header.
        server.setBillingPaid(false);
        post(cookie, "/recharge", "money", "30", "paytype", "wx");
        RechargerecordsActivity a = start(RechargerecordsActivity.class, user(RechargerecordsActivity.class, 0));
        final ListView lv = list(a, R.id.records_lv);
        waitFor(() -> lv.getChildCount() == 2);
        assertTrue(texts(lv).startsWith("充值100元|20"));
    }

    @Test
    public void logisticsListOpensTheDetailPage() throws Exception {
        cookie = logIn(PHONE, 0, true);
        win(1);
        EmssActivity a = start(EmssActivity.class, new Intent());
        final ListView lv = list(a, R.id.ems_lv);
        waitFor(() -> lv.getChildCount() == 2);
        // A won issue with no shipping address asks for one in its logistics row.
        assertEquals("(第1期)蓝牙耳机|请填写收货地址|", texts(lv.getChildAt(1)));
        lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
        Intent it = nextStarted(a);
        String url = it.getStringExtra("detail");
        assertEquals(server.url() + "/wuliu_detail?id=3_1", url);
        WuliuXiangqinagActivity w = start(WuliuXiangqinagActivity.class, it);
        // The logistics detail is a WebView that loads the detail URL passed in the intent.
        assertEquals(url, shadowOf((WebView) w.findViewById(R.id.wlxq_webview)).getLastLoadedUrl());
        w.findViewById(R.id.header_re).performClick();
        assertTrue(w.isFinishing());
    }

    /** Picks a photo in the next slot through the popup, the camera or the gallery, and ClipActivity. */
    private void addPhoto(SuggestActivity s, int slot, boolean camera) throws Exception {
        // Tapping the slot opens the popup with its camera and gallery choices.
        s.findViewById(slot).performClick();
        View pop = popup().getContentView();
        pop.findViewById(camera ? R.id.photograph : R.id.albums).performClick();
        Intent pick = nextStarted(s);
        Intent picked = new Intent();
        // For the camera the test writes the image to the output URI the app asked for, as a
        // camera app would; for the gallery it writes a cache file that Gallery.path points to.
        File photo = camera ? new File(((Uri) pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())
                : new File(RuntimeEnvironment.getApplication().getCacheDir(), "g.png");
        Files.copy(Paths.get("stubs/server/img/p3.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        if (!camera) {
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Gallery.path = photo.getPath();
            picked.setData(Uri.parse("content://media/external/images/media/1"));
        }
        // Handing the pick back must start the crop screen with the file's path; choosing a region
        // there finishes it, and its result is fed back to the form.
        shadowOf(s).receiveResult(pick, Activity.RESULT_OK, picked);
        Intent crop = nextStarted(s);
        assertEquals(photo.getPath(), crop.getStringExtra("path"));
        final ClipActivity c = start(ClipActivity.class, crop);
        c.findViewById(R.id.id_action_xuanqu).performClick();
        waitFor(c::isFinishing);
        shadowOf(s).receiveResult(crop, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void feedbackWithThreePhotosIsPostedAndTheScreenCloses() throws Exception {
        cookie = logIn(PHONE, 0, true);
        // The Gallery provider is registered under the MediaStore authority so the content URI of
        // a gallery pick can be resolved.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        final SuggestActivity s = start(SuggestActivity.class, new Intent());
        assertEquals("意见反馈", text(s, R.id.header_tv_title));
        addPhoto(s, R.id.suggest_img, true);
        // Each added photo shows the next slot, so three photos fill suggest_img, suggest_img1 and
        // suggest_img2 in turn.
        assertTrue(shown(s, R.id.suggest_img1));
        addPhoto(s, R.id.suggest_img1, false);
        assertTrue(shown(s, R.id.suggest_img2));
        addPhoto(s, R.id.suggest_img2, true);
        ((EditText) s.findViewById(R.id.suggest_ed)).setText("希望多上新品");
        s.findViewById(R.id.suggest_btn_ok).performClick();
        waitFor(s::isFinishing);
        assertEquals("反馈成功，谢谢您的意见", toast());
        // One feedback was received, and the server holds a third upload but not a fourth, so all
        // three photos went with it.
        assertTrue(post(cookie, "/consult").contains("已收到反馈1条"));
        assertFalse(post(cookie, "/upload/3.png").equals("not found"));
        assertEquals("not found", post(cookie, "/upload/4.png"));
    }

    @Test
    public void emptyFeedbackShowsTheDialogAndPostsNothing() throws Exception {
        cookie = logIn(PHONE, 0, true);
        SuggestActivity s = start(SuggestActivity.class, new Intent());
        s.findViewById(R.id.suggest_btn_ok).performClick();
        settle();
        // An empty text must show the dialog and post nothing, so the server still counts 0
        // feedbacks.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("请输入您的反馈内容", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(s.isFinishing());
        assertTrue(post(cookie, "/consult").contains("已收到反馈0条"));
    }

    /**
     * Each row gives the screen class, its list id, its empty-state view id and the num extra to
     * start it with.
     */
    private static final Object[][] SCREENS = {
            {Grab_singleActivity.class, R.id.grab_lv, R.id.gs_awjl, 0},
            {WinPrizeActivity.class, R.id.win_lv, R.id.win_src, 0},
            {RechargerecordsActivity.class, R.id.records_lv, R.id.rechar_src, 0},
            {EmssActivity.class, R.id.ems_lv, R.id.emss_src, 0},
            {ShaidanActivity.class, R.id.shaidan_lv, R.id.shaidan_src, 1},
            {ShaidanActivity.class, R.id.shaidan_lv, R.id.shaidan_src, 2}};

    /** The user's pull while the server can't be reached; it returns when the list's refresh has ended. */
    private void pullOffline(Activity a, int id, boolean up) throws Exception {
        // The host is saved before pointing at port 1, where nothing listens, and put back once
        // the list's refresh has ended.
        String host = MyURL.HostAPI;
        MyURL.HostAPI = "http://127.0.0.1:1";
        pull(a, id, up);
        final ViewGroup v = a.findViewById(id);
        // The wait holds until the view at index 2 is gone and the header text at index 0 reads
        // 下拉刷新, the sign that the refresh ended.
        waitFor(() -> v.getChildAt(2).getVisibility() == View.GONE && text(v.getChildAt(0)).equals("下拉刷新"));
        MyURL.HostAPI = host;
    }

    @Test
    public void aNextPageThatFailedComesOnTheNextPullUp() throws Exception {
        cookie = logIn(PHONE, 100, true);
        // Ten recharges on top of the one of 100 at login make 11 records, one more than a page.
        for (int i = 0; i < 10; i++) {
            recharge(cookie, 10);
        }
        RechargerecordsActivity a = start(RechargerecordsActivity.class, user(RechargerecordsActivity.class, 0));
        final ListView lv = list(a, R.id.records_lv);
        waitFor(() -> count(lv) == 10);
        // The failed pull-up must keep the 10 rows; the next one must still load page two, giving
        // 11.
        pullOffline(a, R.id.records_lv, true);
        assertEquals(10, count(lv));
        pull(a, R.id.records_lv, true);
        waitFor(() -> count(lv) == 11);
    }

    @Test
    public void aRowStillShownAfterAFailedReloadOpensItsDetail() throws Exception {
        cookie = logIn(PHONE, 0, true);
        win(1);
        post(cookie, "/qushaidan", "bill_id", "1", "content", "很好用");
        // The logistics screen and both share-order variants: each must keep its row after a
        // failed reload, and the row must still open its detail.
        for (Object[] screen : new Object[][]{SCREENS[3], SCREENS[4], SCREENS[5]}) {
            Activity a = start((Class<Activity>) screen[0], user((Class<?>) screen[0], (Integer) screen[3]));
            final int id = (Integer) screen[1];
            final ListView lv = list(a, id);
            waitFor(() -> lv.getChildCount() == 2);
            pullOffline(a, id, false);
            lv.performItemClick(lv.getChildAt(1), 1, lv.getItemIdAtPosition(1));
            assertTrue(nextStarted(a).getStringExtra("detail").startsWith(server.url() + "/"));
        }
    }

    /** A share order for the bill, posted with as many pictures. */
    private void share(int bill, int pictures) throws Exception {
        // Posts a multipart share order to /qushaidan with one part per picture; the response is
        // closed by try-with-resources.
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("bill_id", "" + bill).addFormDataPart("content", "c" + bill);
        for (int i = 0; i < pictures; i++) {
            body.addFormDataPart("images", i + ".png", RequestBody.create(MediaType.parse("image/png"), new File("stubs/server/img/p3.png")));
        }
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(server.url() + "/qushaidan")
                .header("Cookie", cookie).post(body.build()).build()).execute()) {
            assertTrue(r.body().string().contains("晒单成功"));
        }
    }

    @Test
    public void aReusedShareOrderRowShowsOnlyItsOwnPictures() throws Exception {
        cookie = logIn(PHONE, 0, true);
        // Three wins give bills 1 to 3, shared with 0, 1 and 3 pictures.
        win(3);
        share(1, 0);
        share(2, 1);
        share(3, 3);
        ShaidanActivity a = start(ShaidanActivity.class, user(ShaidanActivity.class, 1));
        ListView lv = list(a, R.id.shaidan_lv);
        // Newest first: row 1 is bill 3 with three pictures, then bill 2, then bill 1.
        waitFor(() -> count(lv) == 3 && lv.getChildCount() == 4);
        // The list hands the row of the newest order, with three pictures, to the next orders.
        View row = lv.getChildAt(1);
        assertTrue(row.findViewById(R.id.shaidan_ll).isShown() && row.findViewById(R.id.shaidan_img3).isShown());
        // The bill 3 row is passed as convertView for position 2: only one picture may show, so
        // the other two from bill 3 must be hidden.
        row = lv.getAdapter().getView(2, row, lv);
        assertTrue(row.findViewById(R.id.shaidan_img1).isShown());
        assertFalse(row.findViewById(R.id.shaidan_img2).isShown() || row.findViewById(R.id.shaidan_img3).isShown());
        row = lv.getAdapter().getView(3, row, lv);
        // The same view at position 3, bill 1 with no pictures, must hide the whole picture area.
        assertFalse(row.findViewById(R.id.shaidan_ll).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeletedPhotoIsNotPostedAndAPickWithoutAFileIsIgnored() throws Exception {
        cookie = logIn(PHONE, 0, true);
        SuggestActivity s = start(SuggestActivity.class, new Intent());
        // Gallery picks that give no file path: a row without the DATA column, or no row at all.
        ShadowContentResolver.registerProviderInternal("nopath", new Gallery() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                MatrixCursor c = new MatrixCursor(uri.getPath().equals("/none") ? projection : new String[]{MediaStore.Images.Media.DISPLAY_NAME});
                if (!uri.getPath().equals("/none")) {
                    c.addRow(new Object[]{"g.png"});
                }
                return c;
            }
        });
        for (String picked : new String[]{"content://nopath/none", "content://nopath/nodata"}) {
            s.findViewById(R.id.suggest_img).performClick();
            popup().getContentView().findViewById(R.id.albums).performClick();
            shadowOf(s).receiveResult(nextStarted(s), Activity.RESULT_OK, new Intent().setData(Uri.parse(picked)));
            // Without a file the pick is ignored and no crop screen starts.
            assertEquals(null, nextStarted(s));
        }
        addPhoto(s, R.id.suggest_img, true);
        assertTrue(shown(s, R.id.suggest_btn_delete));
        // Deleting the photo hides the delete button, and the feedback is then posted without an
        // upload, so 1.png must not exist.
        s.findViewById(R.id.suggest_btn_delete).performClick();
        assertFalse(shown(s, R.id.suggest_btn_delete));
        ((EditText) s.findViewById(R.id.suggest_ed)).setText("希望多上新品");
        s.findViewById(R.id.suggest_btn_ok).performClick();
        waitFor(s::isFinishing);
        assertTrue(post(cookie, "/consult").contains("已收到反馈1条"));
        assertEquals("not found", post(cookie, "/upload/1.png"));
    }

    @Test
    public void anEmptyFirstPageShowsTheEmptyStateUntilRecordsCome() throws Exception {
        cookie = logIn(PHONE, 0, true);
        ActivityController<Activity> emss = null;
        for (Object[] screen : SCREENS) {
            ActivityController<Activity> c = Robolectric.buildActivity((Class<Activity>) screen[0],
                    user((Class<?>) screen[0], (Integer) screen[3])).setup();
            final Activity a = c.get();
            // On a fresh user each screen must show its empty-state view and hide its list.
            final int list = (Integer) screen[1], empty = (Integer) screen[2];
            waitFor(() -> shown(a, empty));
            assertFalse(shown(a, list));
            // The logistics controller is kept so that screen can be resumed once a win gives it a
            // record.
            emss = a instanceof EmssActivity ? c : emss;
        }
        assertEquals("暂无记录", toast());
        win(1);
        // The user comes back to the logistics screen: it resumes and its window is laid out again.
        emss.pause().resume();
        final Activity a = emss.get();
        a.getWindow().getDecorView().requestLayout();
        waitFor(() -> count(list(a, R.id.ems_lv)) == 1);
        assertTrue(shown(a, R.id.ems_lv));
    }

    @Test
    public void listsPageUpAndReloadFromTheFirstPage() throws Exception {
        cookie = logIn(PHONE, 0, true);
        // Eleven wins and eleven share orders give every screen eleven records, one more than a
        // page.
        win(11);
        for (int bill = 1; bill <= 11; bill++) {
            post(cookie, "/qushaidan", "bill_id", "" + bill, "content", "c" + bill);
        }
        for (Object[] screen : SCREENS) {
            final Activity a = start((Class<Activity>) screen[0], user((Class<?>) screen[0], (Integer) screen[3]));
            final int id = (Integer) screen[1];
            final ListView lv = list(a, id);
            // Each screen loads 10, a pull-up adds the 11th, and a pull-down reloads from the
            // first page, back to 10.
            waitFor(() -> count(lv) == 10);
            pull(a, id, true);
            waitFor(() -> count(lv) == 11);
            pull(a, id, false);
            waitFor(() -> count(lv) == 10);
        }
    }

    @Test
    public void failedPagesShowTheServersMessageOrTheEmptyState() throws Exception {
        // No user is logged in, so the purchase screen shows the server's 请先登录 message with its
        // empty state, and the win screen its empty state.
        final Grab_singleActivity g = start(Grab_singleActivity.class, new Intent());
        waitFor(() -> shown(g, R.id.gs_awjl));
        assertEquals("请先登录", toast());
        assertFalse(shown(g, R.id.grab_lv));
        final WinPrizeActivity w = start(WinPrizeActivity.class, new Intent());
        waitFor(() -> shown(w, R.id.win_src));

        cookie = logIn(PHONE, 100, true);
        buy(cookie, "1", 1);
        final Grab_singleActivity a = start(Grab_singleActivity.class, new Intent());
        final ListView lv = list(a, R.id.grab_lv);
        waitFor(() -> count(lv) == 1);
        // With one row already shown, the pull-up fails at the network: the toast appears and the
        // row stays.
        MyURL.HostAPI = "http://127.0.0.1:1";
        pull(a, R.id.grab_lv, true);
        waitFor(() -> "没有记录了!".equals(toast()));
        assertEquals(1, count(lv));
    }

    @Test
    public void grabRecordsKeepRowsToTheirFilterRunOneCountdownARowAndOutliveAFailedLookup() throws Exception {
        cookie = logIn(PHONE, 100, true);
        // A 60-second countdown keeps product 3 waiting for its draw during the whole test.
        server.setCountdownSeconds(60);
        buy(cookie, "3", 5);
        buy(cookie, "1", 2);
        Grab_singleActivity a = start(Grab_singleActivity.class, new Intent());
        final ListView lv = list(a, R.id.grab_lv);
        waitFor(() -> count(lv) == 2 && lv.getChildCount() == 3);
        // The row waiting for its reveal is bound again, as scrolling does: its one countdown goes on.
        View waiting = lv.getChildAt(2);
        TextView time = (TextView) waiting.findViewById(R.id.data_time);
        // Binding the waiting row three more times with its own view mimics scrolling. The
        // data_time tag holds the seconds left.
        for (int i = 0; i < 3; i++) {
            lv.getAdapter().getView(2, waiting, lv);
        }
        int left = (Integer) time.getTag();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // After 2.5 seconds one countdown drops by at most 3; if each bind had started its own,
        // the drop would be several times larger.
        assertTrue(left - (Integer) time.getTag() <= 3);

        // The user picks 进行中 and, while its rows are on their way, 已揭晓: each filter keeps its own.
        // (The server answers under its own lock, so holding it keeps both requests in flight.)
        synchronized (server) {
            a.findViewById(R.id.grab_ing).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            a.findViewById(R.id.grab_old).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        waitFor(() -> count(lv) > 0);
        settle();
        // The 已揭晓 filter, picked last, must show its single row and not the 进行中 answer.
        assertEquals(1, count(lv));
        assertTrue(texts(lv).contains("蓝牙耳机"));
        a.findViewById(R.id.grab_ing).performClick();
        waitFor(() -> texts(lv).contains("智能手机"));
        assertEquals(1, count(lv));

        // The numbers lookup fails at the network: the screen goes on, with no message of another answer.
        String shownBefore = toast();
        // With the server stopped, the numbers lookup fails at the network and must not show a new
        // toast.
        server.stop();
        lv.getChildAt(1).findViewById(R.id.another_tv_chankan).performClick();
        settle();
        assertEquals(shownBefore, toast());
    }

    @Test
    public void winRecordsOpenRowsEachOnItsOwnAndFailedAnswersKeepTheScreen() throws Exception {
        cookie = logIn(PHONE, 0, true);
        win(2);
        final WinPrizeActivity a = start(WinPrizeActivity.class, user(WinPrizeActivity.class, 0));
        final ListView lv = list(a, R.id.win_lv);
        waitFor(() -> lv.getChildCount() == 3);
        View first = lv.getChildAt(1), second = lv.getChildAt(2);
        // Opening the panels of two rows must leave both open; each row keeps its own state.
        first.findViewById(R.id.winadapter_btn).performClick();
        second.findViewById(R.id.winadapter_btn).performClick();
        assertEquals(View.VISIBLE, first.findViewById(R.id.winadapter_ll).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.winadapter_ll).getVisibility());

        // The next page fails at the network: the rows stay.
        MyURL.HostAPI = "http://127.0.0.1:1";
        // The next page fails at the network, but the two rows, the list and the hidden empty
        // state stay as they were.
        pull(a, R.id.win_lv, true);
        settle();
        assertTrue(shown(a, R.id.win_lv));
        assertFalse(shown(a, R.id.win_src));
        assertEquals(2, count(lv));

        // An answer that is not JSON (a network's sign-in page, say) shows the empty state.
        MyURL.HostAPI = server.url() + "/show_help?to=";
        pull(a, R.id.win_lv, false);
        waitFor(() -> shown(a, R.id.win_src));
        final Grab_singleActivity g = start(Grab_singleActivity.class, new Intent());
        waitFor(() -> shown(g, R.id.gs_awjl));
    }
}
