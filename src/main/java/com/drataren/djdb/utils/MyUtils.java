/*
 * Static helpers built on ACache. getCookie and getUserPhone read the cached "login" object. Both
 * updateCart methods and updateCartnum load the whole "cart" object, change it and write it back
 * in one pass, matching entries through find() by sid and issue. Goods objects held by a screen
 * are separate from the freshly read ones, so the change method patches the caller's copy by hand.
 * getPopupWindow builds or reuses a popup and dims the activity until it is dismissed.
 */
package com.drataren.djdb.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drataren.djdb.R;
import com.drataren.djdb.adapter.ChankanAdapter;
import com.drataren.djdb.wrapper.CartWrapper;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 工具类: device info, login cookie, assets, MD5, image options, the number popup and the cart.
 */
public class MyUtils {

    /** The cookie of the cached login, "" when nobody is logged in. */
    public static String getCookie(Context context) {
        // Only a LoginWrapper may be stored under "login"; an absent or expired entry reads as
        // null and counts as logged out.
        LoginWrapper login = (LoginWrapper) ACache.get(context).getAsObject("login");
        if (login == null || login.getMsg() == null) {
            return "";
        }
        // Yields a cookie value of the form remember_token=abc;session=xyz from the two fields of
        // the login msg.
        return "remember_token=" + login.getMsg().getRemember_token() + ";session=" + login.getMsg().getSession();
    }

    /** The logged-in user's phone (the user name), "" when nobody is logged in. */
    public static String getUserPhone(Context context) {
        LoginWrapper login = (LoginWrapper) ACache.get(context).getAsObject("login");
        if (login == null || login.getMsg() == null || login.getMsg().getUsername() == null) {
            return "";
        }
        return login.getMsg().getUsername();
    }

    /** Reads a text file from assets, null if it cannot be read. */
    public static String readText(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // Copies in 4 KB chunks until read returns -1, then decodes the whole buffer at once,
            // so UTF-8 characters split across chunks stay intact.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logs.e("readText", e.toString());
            return null;
        }
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    /** A stable device id (ANDROID_ID; needs no permission). */
    public static String getPhoneIMEI(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logs.e("getAppVersion", e.toString());
            // Returns null here, unlike the "" fallbacks of the other getters.
            return null;
        }
    }

    /** 32 lower-case hex digits of the MD5 of the UTF-8 text. */
    public static String getMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask turns the signed byte into 0..255, so -1 prints as ff, and %02x pads
                // 0x0a to 0a; 16 bytes always give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // Every Java platform must support MD5 and UTF-8, so this only wraps a checked
            // exception that should not occur.
            throw new IllegalStateException(e);
        }
    }

    public DisplayImageOptions getOptions() {
        // RGB_565 drops alpha and uses 2 bytes per pixel instead of 4, halving memory for opaque
        // images.
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public DisplayImageOptions getSimpleOptions() {
        return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * 查看号码的弹框: the numbers in a grid (the luck number marked by ChankanAdapter), the title
     * and the count; the window is dimmed while it shows.
     */
    public static PopupWindow getPopupWindow(final Activity context, PopupWindow popupWindow, List<Integer> list,
                                             String title, String count, int luckNum) {
        // Inflated without a parent, so the popup's size comes from the constructor below and not
        // from the layout root.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dialog, null);
        ((TextView) view.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) view.findViewById(R.id.dialog_number)).setText(count);
        ((GridView) view.findViewById(R.id.dialog_gv)).setAdapter(new ChankanAdapter(list, luckNum, context));
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A reused window only gets the new content and keeps its old size. A new one is the
        // screen width minus 100 px wide and half the screen high.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(view, dm.widthPixels - 100, dm.heightPixels / 2);
        } else {
            popupWindow.setContentView(view);
        }
        final PopupWindow window = popupWindow;
        ((Button) view.findViewById(R.id.dialog_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
        // 0x000000 has alpha 0, so the background is fully transparent. Having a background at all
        // lets outside touches dismiss the popup on older Android versions.
        window.setBackgroundDrawable(new ColorDrawable(0x000000));
        window.setOutsideTouchable(true);
        window.setAnimationStyle(R.style.PopupAnimation);
        window.setTouchable(true);
        window.setFocusable(true);
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        // Dims the activity to 70% while the popup shows. The dismiss listener restores 1.0, so
        // every way of closing the popup undoes the dimming.
        lp.alpha = 0.7f;
        context.getWindow().setAttributes(lp);
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
        // The window is returned unshown; the caller must show it.
        return window;
    }

    /**
     * 加入购物车: adds count chances of the issue to the cached cart. The entry of the same issue
     * grows (the caller's values replace the rest); the quantity never exceeds the remaining
     * chances, and a sold-out issue is not added.
     */
    public static void updateCart(int count, ACache aCache, int already, String thumb, String title, String detail,
                                  String sid, int priority2, int total, int issue, int remaining) {
        // Sold out: nothing is stored and the cart is left as it was.
        if (remaining < 1) {
            return;
        }
        CartWrapper cart = (CartWrapper) aCache.getAsObject("cart");
        if (cart == null) {
            cart = new CartWrapper();
        }
        if (cart.getGoods() == null) {
            cart.setGoods(new ArrayList<CartWrapper.Goods>());
        }
        CartWrapper.Goods goods = find(cart, sid, issue);
        int quantity = count;
        if (goods == null) {
            goods = new CartWrapper.Goods();
            cart.getGoods().add(goods);
        } else {
            // Adds to what is already saved: 3 in the cart plus count 2 gives 5 before the cap.
            quantity += goods.getQuantity();
            // An unknown issue (0) from the caller keeps the saved entry's issue, so merging does
            // not erase it.
            issue = issue == 0 ? goods.getIssue() : issue;
        }
        // Every field takes the caller's value, and the quantity is capped: 5 wanted with
        // remaining 4 stores 4.
        goods.setData(Math.min(quantity, remaining), already, thumb, title, detail, sid, priority2, total, issue, remaining);
        aCache.put("cart", cart);
    }

    /**
     * 购物车里的加减和删除: change 1 or -1 moves the quantity within 1..remaining (the goods passed
     * in gets the new quantity too), 0 removes the entry.
     */
    public static void updateCart(ACache aCache, CartWrapper.Goods goods, int change) {
        CartWrapper cart = (CartWrapper) aCache.getAsObject("cart");
        // Looks the entry up by the caller's sid and issue; with no cart or no match nothing is
        // written.
        CartWrapper.Goods saved = cart == null || cart.getGoods() == null ? null : find(cart, goods.getSid(), goods.getIssue());
        if (saved == null) {
            return;
        }
        if (change == 0) {
            cart.getGoods().remove(saved);
        } else {
            // Clamps to 1..remaining: 1 with change -1 stays 1, and 4 with remaining 4 and change
            // 1 stays 4. The max is applied last, so remaining 0 still leaves 1.
            saved.setQuantity(Math.max(1, Math.min(saved.getQuantity() + change, saved.getRemaining())));
            // Copies the new quantity back to the caller's object, which is not the one just read
            // from the cache.
            goods.setQuantity(saved.getQuantity());
        }
        aCache.put("cart", cart);
    }

    /** 购物车里商品的种数 */
    public static int updateCartnum(ACache aCache) {
        CartWrapper cart = (CartWrapper) aCache.getAsObject("cart");
        // Counts entries, not the sum of their quantities; 0 when nothing is cached.
        return cart == null || cart.getGoods() == null ? 0 : cart.getGoods().size();
    }

    /** The entry of the issue: the same sid, and the same issue unless one of them is 0 (unknown). */
    private static CartWrapper.Goods find(CartWrapper cart, String sid, int issue) {
        for (CartWrapper.Goods goods : cart.getGoods()) {
            // TextUtils.equals treats two null sids as equal. An issue of 0 on either side matches
            // any issue of the same sid, so the first such entry in list order wins.
            if (TextUtils.equals(goods.getSid(), sid) && (issue == 0 || goods.getIssue() == 0 || goods.getIssue() == issue)) {
                return goods;
            }
        }
        return null;
    }
}
