/*
 * Lets the user crop a rectangle out of an image whose file path arrives in the "path" intent
 * extra, then hands the saved crop back to the caller. onCreate first checks that the path is
 * non-empty and names an existing file. It then decodes the file through RectTools.convertToBitmap
 * with 600 and 600 as arguments and gives the bitmap to the RectImageLayout. If either check
 * fails, a toast is shown and the select and cancel buttons get no listeners. The select button
 * crops on a new thread, writes a PNG under ClipHeadPhoto/cache on external storage, sets
 * RESULT_OK and finishes. The cancel button and the header back controls only finish.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drataren.djdb.R;
import com.drataren.djdb.headclip.RectImageLayout;
import com.drataren.djdb.headtools.ImageTools;
import com.drataren.djdb.headtools.RectTools;
import com.drataren.djdb.utils.Logs;

import java.io.File;

/**矩形剪切
 *
 */
public class RectActivity extends Activity {

    /**
     * Image file to crop, taken from the "path" extra and checked for existence before any
     * decoding.
     */
    private String path;
    private RectImageLayout mClipImageLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView adds the content, or
        // Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_rect);
        // initView looks views up with findViewById, so it has to run after setContentView has
        // inflated the layout.
        initView();
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent=getIntent();
        path=intent.getStringExtra("path");
        Logs.e("Msg", "path="+path);

        // Returning here leaves the header back controls working but the crop and cancel buttons
        // without listeners.
        if (TextUtils.isEmpty(path)||!new File(path).exists()) {
            Toast.makeText(this, "nihao图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A null bitmap means the decode failed even though the file exists, so the screen stops
        // at the toast.
        Bitmap bm = RectTools.convertToBitmap(path, 600, 600);
        if (bm==null) {
            Toast.makeText(this, "buhao图片加载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        mClipImageLayout = (RectImageLayout) findViewById(R.id.id_clipImageLayout);
        mClipImageLayout.setBitmap(bm);
        Button id_action_clip = (Button) findViewById(R.id.id_action_xuanqu);
        id_action_clip.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The crop and the file write run on a new thread, so the UI thread is not held up
                // by either step.
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Bitmap bitmap = mClipImageLayout.clip();
                        // Each file name is the current time in milliseconds, for example
                        // ".../ClipHeadPhoto/cache/<millis>.png", so every crop gets its own file.
                        String clipPath=Environment.getExternalStorageDirectory() + "/ClipHeadPhoto/cache/" + System.currentTimeMillis() + ".png";
                        ImageTools.savePhotoToSDCard(bitmap,clipPath);
                        Intent intent=new Intent();
                        intent.putExtra("path",clipPath);
                        // The caller reads the saved file from the "path" extra.
                        RectActivity.this.setResult(RESULT_OK,intent);
                        RectActivity.this.finish();

                    }
                }).start();
            }
        });
        Button id_action_quxiao=(Button)findViewById(R.id.id_action_quxiao);
        id_action_quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectActivity.this.finish();
            }
        });

    }

    /**
     * Fills the shared header bar. The back icon and the subtitle both finish the screen.
     * INVISIBLE hides the header image but keeps the space it takes up in the layout.
     */
    public void initView(){
        TextView header_tv_title=(TextView)findViewById(R.id.header_tv_title);
        TextView header_tv_stitle=(TextView)findViewById(R.id.header_tv_stitle);
        ImageView header_iv_back=(ImageView)findViewById(R.id.header_iv_back);
        ImageView header_img=(ImageView)findViewById(R.id.header_img);

        header_tv_title.setText("裁剪");
        header_tv_stitle.setText("返回");

        header_iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectActivity.this.finish();
            }
        });
        header_tv_stitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RectActivity.this.finish();
            }
        });
        header_img.setVisibility(View.INVISIBLE);
    }
}
