/*
 * Runs one form for two submissions: a shared-order post when the "num" extra is 1, and a feedback
 * message otherwise. Each of up to three picture slots is filled through the same chain. A tap
 * records the slot in current and opens a popup offering the camera or the gallery; either result
 * path goes to ClipActivity, and its IMAGE_COMPLETE result is drawn into the slot and kept as
 * file1–file3. On submit, post_qushaidan or post_feedback sends the text, device fields and every
 * non-null file as a multipart POST. Feedback with empty text shows SuggestFragment and does not
 * send.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.fragment.SuggestFragment;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.utils.ProgressUtilsEx;
import com.drataren.djdb.wrapper.SuggestWrapper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

public class SuggestActivity extends Activity  implements View.OnClickListener {
    ImageView header_img;
    private ImageView suggest_img,suggest_img1,suggest_img2,suggest_img3;
    private Button suggest_btn_delete,suggest_btn_delete1,suggest_btn_delete2,suggest_btn_delete3,suggest_btn_ok;
    private TextView header_tv_title,header_stitle;
    private RelativeLayout suggest_rl,suggest_rl1,suggest_rl2,suggest_rl3;
    /**
     * Index (0–2) of the slot last tapped. The IMAGE_COMPLETE result reads it to decide where the
     * clipped picture goes, so it must be set before the popup opens.
     */
    private int current = 0;
    /**
     * Created on first use by showPopupWindow and reused after that.
     */
    private PopupWindow popWindow;
    private LayoutInflater layoutInflater;
    private TextView photograph,albums;
    private LinearLayout cancel;
    /**
     * Source image path handed to ClipActivity, from either the gallery query or the camera output
     * file.
     */
    private String path;
    //头像名称
    private String photoSaveName;
    //保存路径
    private String photoSavePath;
    private EditText suggest_ed;
    private int num;
    private String bill_id;
    /**
     * A non-null value means that slot holds a clipped picture to upload. A delete button resets
     * it to null so the post methods skip it.
     */
    private File file1, file2, file3;
    RelativeLayout header_re;

    String string;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_suggest);
        Intent intent=getIntent();
        num=intent.getIntExtra("num",0);
        // Sent only by post_qushaidan, as the "bill_id" parameter.
        bill_id=intent.getStringExtra("bill_id");
        initview();
        if(num == 1){
            header_tv_title.setText("晒单");
        }else{
            header_tv_title.setText("意见反馈");
        }

        layoutInflater=(LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Creates the camera output folder under external storage if needed. photoSavePath names
        // the same folder with a trailing slash, because the PHOTOTAKE case joins it to the file
        // name with no separator.
        File temp = new File(Environment.getExternalStorageDirectory(), "ClipHeadPhoto/cache");
        if (!temp.exists()) {
            temp.mkdirs();// 创建文件夹
        }
        photoSavePath = Environment.getExternalStorageDirectory()+"/ClipHeadPhoto/cache/";
        // Replaced with a fresh timestamp name each time the camera is launched.
        photoSaveName = System.currentTimeMillis()+".png";
        // These views all go to onClick; the header subtitle is wired in initview.
        suggest_btn_delete.setOnClickListener(this);
        suggest_btn_delete1.setOnClickListener(this);
        suggest_btn_delete2.setOnClickListener(this);
        suggest_img.setOnClickListener(this);
        suggest_img1.setOnClickListener(this);
        suggest_img2.setOnClickListener(this);
        suggest_btn_ok.setOnClickListener(this);

    }


    private void initview() {
        suggest_btn_delete=(Button)findViewById(R.id.suggest_btn_delete);
        suggest_btn_delete1=(Button)findViewById(R.id.suggest_btn_delete1);
        suggest_btn_delete2=(Button)findViewById(R.id.suggest_btn_delete2);
        suggest_btn_delete3=(Button)findViewById(R.id.suggest_btn_delete3);
        suggest_btn_ok=(Button)findViewById(R.id.suggest_btn_ok);
        suggest_ed=(EditText)findViewById(R.id.suggest_ed);
        suggest_img=(ImageView)findViewById(R.id.suggest_img);
        suggest_img1=(ImageView)findViewById(R.id.suggest_img1);
        suggest_img2=(ImageView)findViewById(R.id.suggest_img2);
        suggest_img3=(ImageView)findViewById(R.id.suggest_img3);
        header_tv_title= (TextView) findViewById(R.id.header_tv_title);
        suggest_rl=(RelativeLayout)findViewById(R.id.suggest_rl);
        suggest_rl1=(RelativeLayout)findViewById(R.id.suggest_rl1);
        suggest_rl2=(RelativeLayout)findViewById(R.id.suggest_rl2);
        suggest_rl3=(RelativeLayout)findViewById(R.id.suggest_rl3);

        header_stitle= (TextView) findViewById(R.id.header_tv_stitle);
        header_re= (RelativeLayout) findViewById(R.id.header_re);
        header_img= (ImageView) findViewById(R.id.header_img);
        header_stitle.setText("个人中心");
        header_img.setVisibility(View.GONE);
        header_stitle.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.suggest, menu);
        return true;
    }
    private String str1 = null;
    private String str2 = null;
    private String str3 = null;
    @Override
    public void onClick(View v) {
     switch (v.getId()){
         case R.id.suggest_img:
             // The slot is recorded before the popup appears, so the picture the user later
             // chooses lands in the slot that was tapped.
             current=0;
             showPopupWindow(suggest_img);
             break;
         case R.id.suggest_img1:
             current=1;
             showPopupWindow(suggest_img1);
             break;
         case R.id.suggest_img2:
             current=2;
             showPopupWindow(suggest_img2);
             break;
         case R.id.suggest_btn_delete:
             // A delete button takes its slot's image off the form and out of the upload.
             suggest_img.setImageResource(R.drawable.picture);
             suggest_btn_delete.setVisibility(View.GONE);
             file1 = null;
             break;
         case R.id.suggest_btn_delete1:
             suggest_img1.setImageResource(R.drawable.picture);
             suggest_btn_delete1.setVisibility(View.GONE);
             file2 = null;
             break;
         case R.id.suggest_btn_delete2:
             suggest_img2.setImageResource(R.drawable.picture);
             suggest_btn_delete2.setVisibility(View.GONE);
             file3 = null;
             break;
         case R.id.header_tv_stitle:
             finish();
             break;
         case R.id.suggest_btn_ok:
             //上传数据
             if (num==1){
                 // The shared-order post goes out without checking the text and without a progress
                 // dialog.
                 post_qushaidan();
             }else {
                 String content = suggest_ed.getText().toString();
                 // Empty text shows the SuggestFragment dialog instead of sending. Otherwise the
                 // progress dialog opened here is closed by either callback in post_feedback.
                 if (TextUtils.isEmpty(content)){
                     showwindow();
                 }else {
                     ProgressUtilsEx.showProgress(this);
                     post_feedback();
                 }

             }

             break;

     }
    }
    private void showPopupWindow(View v) {
        // The popup view is inflated, and its listeners bound through initPop, only once; later
        // taps reuse that window.
        if (popWindow == null) {
            View popView = layoutInflater.inflate(R.layout.select_photo, null);
            popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT, true);
            initPop(popView);
        }
        // These settings are applied again on every show. The background drawable, together with
        // outside-touchable, lets a touch outside the popup close it.
        popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The anchor view only supplies the window to attach to; the popup is centred with no
        // offset.
        popWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    //初始化弹出选择框
    public void initPop(View v) {
        photograph = (TextView) v.findViewById(R.id.photograph);
        albums = (TextView) v.findViewById(R.id.albums);
        cancel = (LinearLayout)v.findViewById(R.id.cancel);
        photograph.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                // Each capture gets a new timestamp name, such as 12345.png, so it does not
                // overwrite an earlier photo. The PHOTOTAKE case rebuilds the same path from
                // photoSavePath and this field.
                photoSaveName = String.valueOf(System.currentTimeMillis()) + ".png";
                //调用系统相机
                Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                //指定照片保存路径（sd卡）
                Uri imageUri = Uri.fromFile(new File(photoSavePath, photoSaveName));
                intentCamera.putExtra("orientation", 0);
                intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                        imageUri);
                // The camera writes its picture to the EXTRA_OUTPUT file, and the PHOTOTAKE
                // request code tells onActivityResult to look there.
                startActivityForResult(intentCamera, PHOTOTAKE);
            }
        });
        albums.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
                Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                // A gallery pick comes back under PHOTOZOOM with the chosen URI in its data.
                startActivityForResult(intent, PHOTOZOOM);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View arg0) {
                popWindow.dismiss();
            }
        });
    }


    /**
     * Request codes that tell onActivityResult which launch is returning.
     */
    public static final int PHOTOZOOM = 0; // 相册/拍照
    public static final int PHOTOTAKE = 1;
    public static final int IMAGE_COMPLETE = 2; // 结果
    public static final int CROPREQCODE = 3; // CROP_PHOTO
    private String temppath=null;
    Bitmap bitmap1 = null;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled camera, gallery or clip returns without
        // changing anything.
        if(resultCode == RESULT_OK){
            switch (requestCode) {
                case PHOTOZOOM:
                    if(data!=null){
                        Uri uri = data.getData();
                        String[] proj = { MediaStore.Images.Media.DATA };
                        // Looks up the file path (the DATA column) behind the picked content URI,
                        // since ClipActivity is given a path rather than a URI.
                        Cursor actualimagecursor = managedQuery(uri,proj,null,null,null);
                        int actual_image_column_index = actualimagecursor == null ? -1 : actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                        // Only the first row is read. A pick with no DATA column or no row gives
                        // no path and is ignored.
                        if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst()) {
                            return;
                        }
                        path = actualimagecursor.getString(actual_image_column_index);
                        Intent intent=new Intent(SuggestActivity.this,ClipActivity.class);
                        intent.putExtra("path", path);
                        startActivityForResult(intent,IMAGE_COMPLETE);
                    }else
                        return;
                    break;
                case PHOTOTAKE:
                    // The photo path is rebuilt from the fields set when the camera was launched,
                    // not read from the result intent.
                    path = photoSavePath+photoSaveName;
                    Intent intent=new Intent(SuggestActivity.this,ClipActivity.class);
                    intent.putExtra("path", path);
                    startActivityForResult(intent,IMAGE_COMPLETE);
                    break;
                case IMAGE_COMPLETE:
                    // Path of the clipped picture that ClipActivity returns in its "path" extra.
                    temppath=data.getStringExtra("path");
                    switch (current){
                        // Slot n shows its image in the nth view, is stored as file n+1, shows
                        // its delete button and reveals the next view. Slots therefore fill in
                        // the order 0, 1, 2, and slot 2 reveals nothing further.
                        case 0:
                            suggest_img.setImageBitmap(getLoacalBitmap(temppath));
                            suggest_img1.setVisibility(View.VISIBLE);
                            suggest_btn_delete.setVisibility(View.VISIBLE);
                            file1 = new File(temppath);
                            break;
                        case 1:
                            suggest_img1.setImageBitmap(getLoacalBitmap(temppath));
                            suggest_img2.setVisibility(View.VISIBLE);
                            suggest_btn_delete1.setVisibility(View.VISIBLE);
                            file2 = new File(temppath);
                            break;
                        case 2:
                            suggest_img2.setImageBitmap(getLoacalBitmap(temppath));
                            suggest_btn_delete2.setVisibility(View.VISIBLE);
                            file3 = new File(temppath);
                            break;
                    }

                    break;
                default:
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    /**
     * Decodes the whole file into a Bitmap at full size. It returns null if the file cannot be
     * opened or read, or if the decoder cannot make an image from it.
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap=null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public void post_feedback(){
        // Multipart form to the feedback endpoint, carrying the login cookie, OS version, app
        // version, phone name, device id, platform and the typed text.
        PostFormBuilder post = OkHttpUtils.post().url(MyURL.getURL(MyURL.FEEDBACK))
                .addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("ver", MyURL.ver)
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("platform", MyURL.platform)
                .addParams("content", suggest_ed.getText().toString());
        // Only slots that still hold a file are attached, all under the same "images" field; with
        // no files the form carries only the text. Each part name is a random UUID with its
        // hyphens removed (36 characters down to 32), plus ".png".
        if (file1 != null) {
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png", file1);
        }
        if (file2 != null) {
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png", file2);
        }

        if (file3 != null) {
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png", file3);
        }
        // Same 10 s read, connect and write timeouts as the other requests.
        post.build() .readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new com.zhy.http.okhttp.callback.Callback<SuggestWrapper>() {

                    @Override
                    public SuggestWrapper parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        SuggestWrapper sug = JSON.parseObject(s, SuggestWrapper.class);

                        return sug;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // On failure the progress dialog is closed and the form stays open, so the
                        // user can retry.
                        ProgressUtilsEx.dismissProgress();
                        Toast.makeText(getApplicationContext(),"反馈失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(SuggestWrapper response) {
                        // On success the server's message is shown and the form closes.
                        ProgressUtilsEx.dismissProgress();
                        Toast.makeText(getApplicationContext(),response.getMsg(),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    public void post_qushaidan(){
        // Same form as post_feedback, with bill_id added, sent to the shared-order endpoint.
        PostFormBuilder post = OkHttpUtils.post().url(MyURL.getURL(MyURL.QUSHAIDAN)).addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
                .addParams("ver", MyURL.ver)
                .addParams("platform", MyURL.platform)
                .addParams("os", MyUtils.getSystemVersion())
                .addParams("iphonename", MyUtils.getPhoneName())
                .addParams("device", MyUtils.getPhoneIMEI(this))
                .addParams("bill_id", bill_id)
                .addParams("content", suggest_ed.getText().toString());
        if(file1 != null){
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png",file1);
        }
        if(file2 != null){
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png",file2);
        }
        if(file3 != null){
            post.addFile("images",UUID.randomUUID().toString().replace("-","")+".png",file3);
        }
        post.build()
                .readTimeOut(10000).connTimeOut(10000).writeTimeOut(10000)
                .execute(new com.zhy.http.okhttp.callback.Callback<SuggestWrapper>() {

                    @Override
                    public SuggestWrapper parseNetworkResponse(Response response) throws Exception {
                        String s = response.body().string();
                        Log.e("name", "去晒单ver" + MyURL.ver);
                        Log.e("name", "去晒单device" + MyUtils.getPhoneIMEI(getApplication()));

                        SuggestWrapper sug = JSON.parseObject(s, SuggestWrapper.class);

                        return sug;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // This path opened no progress dialog, so there is none to close here; the
                        // form stays open on failure.
                        Toast.makeText(getApplicationContext(), "反馈失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(SuggestWrapper response) {
                        // On success the server's message is shown, but the form stays open,
                        // unlike post_feedback.
                        Toast.makeText(getApplication(), response.getMsg(), Toast.LENGTH_SHORT).show();
                        Log.e("name", "去晒单==" + response.getMsg());

                    }
                });

    }

    public void showwindow(){
        // Dialog shown in place of sending when the feedback text is empty.
        SuggestFragment su=new SuggestFragment();
        su.show(getFragmentManager(),"name");
    }

}
