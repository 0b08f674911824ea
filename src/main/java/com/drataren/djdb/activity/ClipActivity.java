/*
 * Lets the user crop the image at the "path" intent extra. The file is decoded with 600 × 600 as
 * the size limit passed to ImageTools and shown in ClipImageLayout. The confirm button clips on a
 * background thread, saves a PNG under external storage in ClipHeadPhoto/cache, and returns its
 * path as the "path" extra with RESULT_OK. Cancel and both header controls finish without setting
 * a result.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drataren.djdb.R;
import com.drataren.djdb.headclip.ClipImageLayout;
import com.drataren.djdb.headtools.ImageTools;

import java.io.File;

public class ClipActivity extends Activity
{
	private ClipImageLayout mClipImageLayout;
	private String path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_clipimage);

		// initView runs before the path checks, so the header's close controls work even when the
		// image fails to load.
		initView ();

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//获取图片加载路径
		path = getIntent().getStringExtra("path");
		// A missing or empty path, or a file that does not exist, shows a toast and returns. The
		// screen then has only the header, with no crop buttons wired.
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			Toast.makeText(ClipActivity.this, "你好图片加载失败", Toast.LENGTH_SHORT).show();
			Log.i("Msg","执行了一");
			return;
		} else {
			Bitmap bitmap = ImageTools.convertToBitmap(path, 600, 600);//路径，限制宽高
			// If decoding yields null, only a toast is shown, and the confirm and cancel buttons
			// get no listeners.
			if (bitmap == null) {
				Toast.makeText(ClipActivity.this, "不好图片加载失败", Toast.LENGTH_SHORT).show();
				Log.i("Msg","执行了二");
			} else {
				mClipImageLayout =  (ClipImageLayout) findViewById(R.id.id_clipImageLayout);
				//重新设置了图片
				mClipImageLayout.setBitmap(bitmap);
			
				//选取
				Button mBtnOk = (Button) findViewById(R.id.id_action_xuanqu);
				mBtnOk.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View arg0)
					{
						
						// Clipping and writing the file run off the UI thread.
						new Thread(new Runnable() {
							public void run() {
								Bitmap bitmap = mClipImageLayout.clip();
								// The file is named after the current time in milliseconds; for
								// example 12345 gives ".../ClipHeadPhoto/cache/12345.png".
								String path = Environment.getExternalStorageDirectory()+"/ClipHeadPhoto/cache/" + System.currentTimeMillis() + ".png" ;
								ImageTools.savePhotoToSDCard(bitmap, path);
								Intent it = new Intent();
								it.putExtra("path", path);
								// The caller reads the saved file's location from the "path" extra
								// of this result.
								setResult(Activity.RESULT_OK, it);
								finish();
							}
						}).start();
					}
				});

				Button id_action_quxiao = (Button) findViewById(R.id.id_action_quxiao);
				id_action_quxiao.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0) {
						// No result is set here, so the caller receives RESULT_CANCELED.
						finish();
				
					}
				});
			}
		}
	}

	public void initView () {
		TextView headerRight = (TextView) findViewById(R.id.header_tv_stitle);
		TextView headerTitle = (TextView) findViewById(R.id.header_tv_title);
		ImageView headerRightImg = (ImageView) findViewById(R.id.header_img);
		ImageView headerBackImg = (ImageView) findViewById(R.id.header_iv_back);

		// INVISIBLE keeps the image's space in the header, whereas GONE would remove it.
		headerRightImg.setVisibility(View.INVISIBLE);
		headerRight.setText("返回");
		headerTitle.setText("裁剪");

		headerBackImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Both the back image and the right-hand label simply close the screen.
		headerRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
