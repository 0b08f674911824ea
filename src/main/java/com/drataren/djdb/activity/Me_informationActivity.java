/*
 * Shows the user's ID, account and nickname taken from the launching intent, and loads the head
 * picture URL asynchronously. Tapping the head row opens a popup to pick a camera shot or a
 * gallery image. Either path goes to RectActivity, and the path it returns is shown locally and
 * then uploaded as a multipart POST. When the server returns code 0, the returned msg becomes
 * me_img and is written into the cached "login" object. The nickname row starts
 * Update_nichengActivity, and its returned name replaces the label. The header row or Back
 * finishes with RESULT_OK carrying head_img, num 4 and the displayed name.
 */
package com.drataren.djdb.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.drataren.djdb.R;
import com.drataren.djdb.constant.MyURL;
import com.drataren.djdb.utils.ACache;
import com.drataren.djdb.utils.Logs;
import com.drataren.djdb.utils.MyUtils;
import com.drataren.djdb.wrapper.LoginWrapper;
import com.drataren.djdb.wrapper.SetHeadWrapper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 个人资料界面
 */
public class Me_informationActivity extends Activity implements View.OnClickListener{
	PopupWindow popWindow;
	LayoutInflater layoutInflater = null;
	TextView header_stitle,header_title;
	/**
	 * Request codes for startActivityForResult. PHOTOZOOM and PHOTOTAKE lead into RectActivity
	 * under IMAGE_COMPLETE, whose result starts the upload; SETTEX is the nickname editor.
	 */
	public static final int PHOTOZOOM = 0; // 相册/拍照
	public static final int PHOTOTAKE = 1; // 相册/拍照
	public static final int IMAGE_COMPLETE = 2; // 结果
	public static final int CROPREQCODE = 3;
	public static final int SETTEX = 4;
	ImageView header_img;
	RelativeLayout header_re;
	private RelativeLayout me_info_rl_head,me_info_rl_nicheng;
	private Button me_set__btn_back;
	private TextView photograph, albums;
	private LinearLayout cancel;
	private TextView me_info_ID,me_info_nicheng,me_info_zhanghao;
	private ImageView me_info_img;
	private ImageLoader imageLoader;
	private LoginWrapper response;
	private String nickname ;
	private String username ;
	private String ID ;
	private String head_picture ;
	private String me_img;
	private String name;
	
	/**
	 * Camera target name and directory. They are read again in onActivityResult to rebuild the
	 * photo path, so the name must stay unchanged between launching the camera and receiving its
	 * result.
	 */
	private String photoSaveName;
	private String photoSavePath;
	private String path;
	/**
	 * Set in the IMAGE_COMPLETE branch just before post_sethead reads it as the upload body.
	 */
	private File file;
	
	private ProgressDialog loadingDialog ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_me_information);
		Intent intent = getIntent();
		nickname=intent.getStringExtra("nickname");
		username=intent.getStringExtra("username");
		head_picture=intent.getStringExtra("head_picture");
		ID=intent.getStringExtra("ID");
		//图片下载器
		imageLoader = ImageLoader.getInstance();
		initview();
		//判断url是否存在
		if(!TextUtils.isEmpty(head_picture)){
			//获取全局默认图片样式
			MyUtils utils = new MyUtils();
			DisplayImageOptions simpleOptions = utils.getSimpleOptions();
			//异步加载图片
			imageLoader.displayImage(head_picture,me_info_img, simpleOptions);
		}
		me_info_ID.setText(ID);//ID
		me_info_zhanghao.setText(username);//账号
		//判断昵称是否存在
		if(!TextUtils.isEmpty(nickname)){
			me_info_nicheng.setText(nickname);//昵称
		}else{
			me_info_nicheng.setText(username);
		}
		
		// Needed by showPopupWindow to inflate the picker layout.
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// This local variable is separate from the file field. It creates the cache directory
		// under external storage so the camera has somewhere to write its output.
		File file = new File(Environment.getExternalStorageDirectory(),"ClipHeadPhoto/cache");
		if(!file.exists()){file.mkdirs();}
		photoSavePath = Environment.getExternalStorageDirectory()+"/ClipHeadPhoto/cache/";
		// Initial value only; each tap on the camera option replaces it with a fresh timestamp.
		photoSaveName = System.currentTimeMillis()+".png";
		
		me_info_rl_head.setOnClickListener(this);
		me_info_rl_nicheng.setOnClickListener(this);
	}
	/**
	 * 初始化控件
	 */
	private void initview() {
		me_info_rl_head = (RelativeLayout) findViewById(R.id.me_info_rl_head);
		me_info_rl_nicheng = (RelativeLayout) findViewById(R.id.me_info_rl_nicheng);
		me_info_ID = (TextView) findViewById(R.id.me_info_ID);
		me_info_nicheng = (TextView) findViewById(R.id.me_info_nicheng);
		me_info_img = (ImageView) findViewById(R.id.me_info_img);
		me_info_zhanghao = (TextView) findViewById(R.id.me_info_zhanghao);

		header_img = (ImageView) findViewById (R.id.header_img);
		header_stitle = (TextView) findViewById(R.id.header_tv_stitle);
		header_title = (TextView) findViewById(R.id.header_tv_title);
		header_re = (RelativeLayout)findViewById(R.id.header_re);
		
		header_img.setVisibility(View.GONE);
		header_title.setText("个人资料");
		header_stitle.setText("个人中心");
		header_re.setOnClickListener(this);
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.me_information, menu);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.me_info_rl_head:
			showPopupWindow(me_info_img);
			break;
		case R.id.me_info_rl_nicheng:
			it = new Intent(Me_informationActivity.this,Update_nichengActivity.class);
			it.putExtra("name", nickname);
			startActivityForResult(it, SETTEX);
			break;
		case R.id.header_re:
			Intent intent = new Intent();
			// Until a successful upload sets me_img, the picture received at launch is handed back.
			// The name is taken from the label, so an empty nickname returns the username.
			if (TextUtils.isEmpty(me_img)) {
				intent.putExtra("head_img", head_picture);
			}else{
				intent.putExtra("head_img", me_img);
			}
			intent.putExtra("num", 4);
			intent.putExtra("name", me_info_nicheng.getText().toString());
			this.setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * The popup is built and wired through initPop on the first call only and is reused
	 * afterwards. The display settings below are applied again on every show.
	 */
	private void showPopupWindow(View parent) {
		if (popWindow == null) {
			View view = layoutInflater.inflate(R.layout.select_photo, null);
			popWindow = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			initPop(view);
		}
		popWindow.setAnimationStyle(android.R.style.Animation_InputMethod);
		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// PopupWindow needs a background drawable for outside touches to dismiss it.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
		
		
	}
	/**
	 * 初始化弹出窗
	 * @param view
	 */
	public void initPop(View view) {
		photograph = (TextView) view.findViewById(R.id.photograph);
		albums = (TextView) view.findViewById(R.id.albums);
		cancel = (LinearLayout) view.findViewById(R.id.cancel);
		photograph.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				popWindow.dismiss();
				// Each shot gets a new timestamped name, e.g. a clock value of 1234 gives
				// "1234.png", so earlier captures are not overwritten.
				photoSaveName = String.valueOf(System.currentTimeMillis())+".png";
				//启动相机程序
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera write the full image to this file. The PHOTOTAKE
				// result therefore does not read the returned intent.
				Uri imageUri = Uri.fromFile(new File(photoSavePath,photoSaveName));
				openCameraIntent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(openCameraIntent, PHOTOTAKE);
				
				
			}
		});

		albums.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
				
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				// Gallery picker restricted to images; its result arrives as a content URI under
				// PHOTOZOOM.
				openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(openAlbumIntent, PHOTOZOOM);
				
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});
	}
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored entirely, and super is called only for successful
		// ones.
		if (resultCode == RESULT_OK) {
			String temppath;
			switch (requestCode) {
			case PHOTOZOOM:
				if (data == null){
					return;
				}
				// Resolves the content URI to a file-system path by reading the DATA column of the
				// first cursor row.
				Uri uri = data.getData();  
		        String[] proj = { MediaStore.Images.Media.DATA };  
		        Cursor cursor = managedQuery(uri, proj, null, null, null);  
		        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
		        cursor.moveToFirst();  
		        path = cursor.getString(column_index);  
				Logs.e("path", "path="+path);
				Intent intent3 = new Intent(Me_informationActivity.this,RectActivity.class);
				intent3.putExtra("path",path);
				startActivityForResult(intent3, IMAGE_COMPLETE);
				break;
			case PHOTOTAKE:
				// Rebuilt from the fields set when the camera was launched, e.g. the cache
				// directory plus "1234.png".
				path = photoSavePath+photoSaveName;
				  Intent intent2 = new Intent(Me_informationActivity.this,RectActivity.class);
				intent2.putExtra("path",path);
				startActivityForResult(intent2, IMAGE_COMPLETE);
				
				break;
			case IMAGE_COMPLETE:
				// RectActivity returns the path of the processed image under "path".
				temppath = data.getStringExtra("path");
				// The local bitmap is shown before the upload, so it appears even if the upload
				// later fails.
				me_info_img.setImageBitmap(getLoacalBitmap(temppath));
				// A new dialog is created for each upload; both onError and onResponse dismiss it.
				loadingDialog = new ProgressDialog(this);
				loadingDialog.setMessage("请稍后，正在上传...");
				loadingDialog.show();
				// Must be assigned before post_sethead, because the request attaches this field.
				file = new File(temppath);
				post_sethead();
				break;
			case SETTEX:
	            // Stored back into nickname so that the next tap on the nickname row passes the
	            // edited value to the editor.
	            nickname = data.getStringExtra("name");
	            me_info_nicheng.setText(nickname);
	            break;
			default:
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	// 加载本地图片   
    public static Bitmap getLoacalBitmap(String url) {  
        try (FileInputStream fis = new FileInputStream(url)) {  
             Bitmap bitmap = BitmapFactory.decodeStream(fis);   
             return bitmap;  
        } catch (IOException e) {  
             e.printStackTrace();   
             return null;   
        }   
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Back returns the same result as the header row. Other keys get the default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){  
        	Intent intent = new Intent();
        	Log.e("name", "哈哈哈"+me_img);
        	Log.e("name", "哈哈哈"+name);
        	if (TextUtils.isEmpty(me_img)) {
        		intent.putExtra("head_img", head_picture);
			}else{
	        	intent.putExtra("head_img", me_img);
			}
        	intent.putExtra("num", 4);
        	intent.putExtra("name", me_info_nicheng.getText().toString());
        	this.setResult(RESULT_OK, intent);
        	finish();
        	return true;
        }        
		return super.onKeyDown(keyCode, event);
    }
    /**
     * 修改头像
     */
	public void post_sethead(){
		// Multipart POST with the cached cookie and device fields. The image is sent under form
		// field "image" with the file name "aaa.png". Read, connect and write timeouts are 10
		// seconds each.
		OkHttpUtils
		.post()
		.addHeader("Cookie", MyUtils.getCookie(getApplicationContext()))
		.url(MyURL.getURL(MyURL.SETHEAD))
		.addParams("os", MyUtils.getSystemVersion())
		.addParams("ver", MyURL.ver)				 //当前版本号
		.addParams("platform", MyURL.platform)		 //手机类型
		.addParams("iphonename", MyUtils.getPhoneName()) //手机名称
		.addParams("device", MyUtils.getPhoneIMEI(Me_informationActivity.this))//手机串号
		.addFile("image", "aaa.png", file)
		.build()
		.readTimeOut(10000)
		.connTimeOut(10000)
		.writeTimeOut(10000)
		.execute(new Callback<SetHeadWrapper>() {

			@Override
			public SetHeadWrapper parseNetworkResponse(Response response)throws Exception {
				// The body is read as a string and mapped by fastjson onto SetHeadWrapper.
				String json = response.body().string();
				return JSON.parseObject(json, SetHeadWrapper.class);
			}

			@Override
			public void onError(Call call, Exception e) {
				loadingDialog.dismiss();
				Toast.makeText(Me_informationActivity.this.getApplication(), "更换头像失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onResponse(SetHeadWrapper response) {
				Log.e("name", "我的11111==="+head_picture);
				String code = response.getCode();
				// The code string is parsed as an int. For example, "0" takes the success branch
				// and "1" shows the failure toast.
				int i = Integer.parseInt(code);
				if (i == 0) {
					// me_img takes the msg, the new picture url, only when the upload succeeded.
					me_img = response.getMsg();
					// Writes the new picture URL into the cached login object, so later readers of
					// "login" see the changed head picture.
					LoginWrapper login = (LoginWrapper) ACache.get(Me_informationActivity.this.getApplication()).getAsObject("login");
					login.getMsg().setHead_picture(me_img);
					ACache.get(getApplicationContext()).put("login", login);
					loadingDialog.dismiss();
					Toast.makeText(Me_informationActivity.this.getApplication(), "更换头像成功", Toast.LENGTH_SHORT).show();
				}else{
					loadingDialog.dismiss();
					Toast.makeText(Me_informationActivity.this.getApplication(), "更换头像失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
