/*
 * Collects a text entry and a list of picked or captured images for the item named in the
 * launching intent, then uploads each image in turn and posts one JSON record. Gallery picks and
 * camera shots both pass through HelperEditImageActivity. The path it returns is thumbnailed and
 * appended to the shared UploadData.imageList_motion list, which the grid adapter shows. On
 * submit, upLoadFile sends image i, stores the returned server path and calls itself with i + 1;
 * after the last image, addNewsToServer sends the text, location and joined paths. Upload progress
 * reaches a notification with id 4 through upHandler, while CommonData.isUploading_motion, the
 * rlhint overlay and the disabled submit button mark an upload in flight.
 */
package com.solsano.kbandroid.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask.RequestServerListener;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.PhotoBroken;
import com.solsano.kbandroid.request.AddUploadnewsRequest;
import com.solsano.kbandroid.request.UploadFileService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.UploadData;
import com.solsano.own.tools.CustomMultipartEntity;
import com.solsano.own.tools.CustomMultipartEntity.ProgressListener;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.GridViewInScroll;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitMotionActivity extends BaseActivity {

	private Button btnLeft;
	private Button btnRight;
	private TextView tvMotionTitle;
	private TextView tvMotionSummary;
	private EditText etContent;
	private GridViewInScroll gv_add;

	
	/**
	 * Request codes that onActivityResult routes on: gallery pick and camera capture both lead to
	 * the edit step, and REQUESTCODE_FINAL is the common end point that adds the image.
	 */
	protected int REQUESTCODE_SDCARD = 1000;
	protected int REQUESTCODE_CAMERA = 1001;
	private int REQUESTCODE_FINAL = 1002;

	/**
	 * Holds the camera output path from takePhoto until the camera result arrives, then the edited
	 * path from the FINAL result; being static it is shared by every instance in the process.
	 */
	private static String capturePath;
	
	public static int imageCount = 0;

	/**
	 * Aliases UploadData.imageList_motion, so added images persist after this screen closes and
	 * are cleared only after a successful submit.
	 */
	private List<BaseBean> imageList;
	private ImageAdapter adapter;

	private PopupWindow window_add;
	private PopupWindow window_add2;
	
	private LoginUserBean userBean;
	
	// 上传文件相关
	private NotificationManager notifiManager;// 声明通知管理器
	private Handler upHandler;
	private RemoteViews contentView;
	private Notification notification;
	/**
	 * Static, so each instance overwrites it in initView and the upload callbacks toggle whichever
	 * layout was stored last.
	 */
	private static RelativeLayout rlhint;
	
	/**
	 * Byte length of the current multipart body, used as the divisor for the percent in the
	 * progress listener.
	 */
	private long fileTotalSize;
	/**
	 * nowProgess is the last percent the handler displayed and diffProgess the last step seen by
	 * the listener; together they throttle progress messages.
	 */
	private int nowProgess = 0;
	private int diffProgess = 0;

	/**
	 * uploadUrls collects image server paths joined by "{$}" and videoUrl keeps the path of a
	 * video item; both stay null when there are no images.
	 */
	private String uploadUrls = null;
	private String videoUrl = null;
	private int uploadTypeid = 4;
	
	/**
	 * Filled from intent extras in initData; they may be null if the extra was absent.
	 */
	private String mMotionId = "";
	private String motionTitle = "";
	private String motionSummary = "";
	private String isCameraUpload = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so AddUploadNews can finish the current instance through
		// CommonData.context_motion on success.
		CommonData.context_motion = this;
		// Order matters: initData creates the adapter and reads the extras that initView binds and
		// displays, and initListeners needs the views found by initView.
		initData();
		initView();
		initListeners();
		// Restores the busy state when an upload begun earlier is still flagged, so a second
		// submit cannot start.
		if (CommonData.isUploading_motion) {
			rlhint.setVisibility(View.VISIBLE);
			btnRight.setClickable(false);
		}else {
			rlhint.setVisibility(View.GONE);
			btnRight.setClickable(true);
		}
		
		//如果是拍照上传直接调用相机
		if (isCameraUpload != null) {
			if (isCameraUpload.equals("1")) {
				takePhoto();
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Function:初始化数据
	 * 
	 */
	@Override
	protected void initData() {
		Intent intent = getIntent();
		mMotionId = intent.getStringExtra(CommonData.INTENT_NEWS_ID);
		motionTitle = intent.getStringExtra(CommonData.INTENT_NEWS_TITLE);
		motionSummary = intent.getStringExtra(CommonData.INTENT_NEWS_SUMMARY);
		isCameraUpload = intent.getStringExtra(CommonData.INTENT_CAMERA_UPLOAD);
		// Removed after reading, so any later read of this intent no longer sees them, including
		// the camera shortcut flag.
		intent.removeExtra(CommonData.INTENT_NEWS_ID);
		intent.removeExtra(CommonData.INTENT_NEWS_TITLE);
		intent.removeExtra(CommonData.INTENT_NEWS_SUMMARY);
		intent.removeExtra(CommonData.INTENT_CAMERA_UPLOAD);
		
		// 通知栏
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Created on the main thread in onCreate, so handleMessage runs on the UI thread; msg.what
		// carries a percent from 0 to 100.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				// contentView and notification are built in upLoadFile before any progress message
				// is sent, so they are set by the time this runs.
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容"
						+ msg.what + "%");
				notifiManager.notify(4, notification);
				// At 100 the notification is removed and the throttle state reset, so the next
				// file's progress starts from zero.
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};
		
		imageList = UploadData.imageList_motion;
		adapter = new ImageAdapter(aContext, imageList);
		
		// The picker popup is built once here, while the view/delete popup is rebuilt in
		// getWindowAdd for each tapped position.
		initWindowAdd();
	}

	/**
	 * Function:初始化view
	 * 
	 */
	@Override
	protected void initView() {
		setContentView(R.layout.activity_submit_motion);
		
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_motion);
		
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		btnRight = (Button) findViewById(R.id.btnRightBrokenCommit);
		btnRight.setText("提交");
		btnRight.setVisibility(View.VISIBLE);
		
		tvMotionTitle = (TextView) findViewById(R.id.tvMotionTitle);
		tvMotionSummary = (TextView) findViewById(R.id.tvMotionSummary);
		etContent = (EditText) findViewById(R.id.etContent);
		gv_add = (GridViewInScroll) findViewById(R.id.gv_submit_motion);
		gv_add.setSelector(R.drawable.empty_selector);
		gv_add.setAdapter(adapter);
		rlhint = (RelativeLayout) findViewById(R.id.rlhint);
		
		if (motionTitle == null || motionTitle.equals("")) {
			tvMotionTitle.setText("活动名称："); 
		}else {
			tvMotionTitle.setText("活动名称：" + motionTitle);
		}
		
		if (motionSummary == null || motionSummary.equals("")) {
			tvMotionSummary.setText("活动摘要：");
		}else {
			tvMotionSummary.setText("活动摘要：" + motionSummary);
		}

	}

	/**
	 * Function:事件监听
	 * 
	 */
	private void initListeners() {
		// 返回
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		
		// 提交
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInfoSuccess()) {
					rlhint.setVisibility(View.VISIBLE);
					// Reset so paths from an earlier failed attempt are not sent again with this
					// one.
					uploadUrls = null;
					videoUrl = null;
					// With no images the record is posted directly; otherwise the upload chain
					// starts at index 0.
					if (imageList == null || imageList.size() == 0) {
						addNewsToServer();
						btnRight.setClickable(false);
					}else {
						// "androidupload" is used both as the multipart part name and as the first
						// argument handed to UploadFileService.
						String path = "androidupload";
						upLoadFile(path, 0);
						btnRight.setClickable(false);
					}
				}
			}
		});
		
		gv_add.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//选择照片
				if(position == imageList.size()){
					// 选择提交方式
					window_add.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else if(imageList.size() > 0){
					// 查看或删除照片
					getWindowAdd(position);
					window_add2.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	/**
	 * Function:验证数据是否为空
	 * 
	 * @param item
	 * @param inName
	 * 
	 * @return 为空则返回true，不为空则返回false
	 */
	private boolean validateDataIsNull(EditText item, String inName) {
		// The sense is inverted: true means the field is empty, after a toast is shown and focus
		// is moved to the field.
		boolean b = false;
		String str = item.getText().toString();
		if (UtilTools.isNullOrEmpty(str)) {
			ViewTools.showShortToast(aContext, inName + "不能为空");
			item.requestFocus();
			b = true;
		}
		return b;
	}

	/**
	 * Function:判断是否为数字
	 * 
	 * @param str
	 * 
	 * @return
	 */
	public static boolean isNumeric(String str) {
		// matches() requires the whole string to be digits, so "123" gives true and "12a" gives
		// false.
		Pattern pattern = Pattern.compile("[0-9]*");

		return pattern.matcher(str).matches();
	}

	/**
	 * Function:验证变数
	 * 
	 * @return 如果验证成功返回true,验证失败返回false
	 */
	private boolean validateInfoSuccess() {
		// Only the content field is checked; images are optional.
		boolean inRet = true;

		if (validateDataIsNull(etContent, "内容")) {
			inRet = false;
		}
		
		return inRet;
	}
	
	/**
	 * Function:初始化add的popupwindow
	 * 
	 * 
	 */
	private void initWindowAdd(){
		// The same layout serves both popups; here its buttons keep their layout text and mean
		// gallery and camera.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_add_exchange, null);

		// The last argument makes the popup focusable, so it takes key and touch input while
		// shown.
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		Button bt_sdcard = (Button) view.findViewById(R.id.bt_addSDCard);
		Button bt_addCamera = (Button) view.findViewById(R.id.bt_addCamera);

		bt_sdcard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, REQUESTCODE_SDCARD);
			}
		});
		bt_addCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				window.dismiss();
				takePhoto();
			}
		});

		// 设置PopupWindow外部区域是否可触摸
		window.setOutsideTouchable(true);
		// 设置PopupWindow是否可触摸
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yellow));
		// 点击 window 以外的部分window消失
		window.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window_add.dismiss();
					return true;
				}
				return false;
			}
		});
		window_add = window;
	}
	
	/**
	 * Function:查看或删除照片的popupwindow的显示
	 * 
	 * 
	 */
	private void getWindowAdd(final int position){
		// Relabels the two buttons of the shared layout as view ("查看") and delete ("删除") for the
		// image at position.
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_add_exchange, null);
		
		final PopupWindow window = new PopupWindow(view,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		
		Button bt_sdcard = (Button) view.findViewById(R.id.bt_addSDCard);
		bt_sdcard.setText("查看");
		
		Button bt_addCamera = (Button) view.findViewById(R.id.bt_addCamera);
		bt_addCamera.setText("删除");
		
		bt_sdcard.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent shopDetail = new Intent(aContext, ShowLocalPicsActivity.class);
				// The list holds PhotoBroken items added in onActivityResult, so the cast reads
				// the full-size file path.
				shopDetail.putExtra(CommonData.INTENT_PHOTOPATH,((PhotoBroken)imageList.get(position)).getPath());
				startActivity(shopDetail);
				window.dismiss();
			}
		});
		bt_addCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Removes by the position captured when the popup was built; later images shift
				// down one slot when the grid refreshes.
				imageList.remove(position);
				adapter.notifyDataSetChanged();
				window.dismiss();
			}
		});
		
		// 设置PopupWindow外部区域是否可触摸
		window.setOutsideTouchable(true);
		// 设置PopupWindow是否可触摸
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow));
		// 点击 window 以外的部分window消失
		window.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window.dismiss();
					return true;
				}
				return false;
			}
		});
		window_add2 = window;
	}
	
	/**
	 * 点击调用相机
	 */
	public void takePhoto() {
		// The capture file goes on external storage, so without mounted storage only a toast is
		// shown.
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + CommonData.UPLOADIMAGEPATH;

			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name is the current time in milliseconds, so repeated captures get distinct
			// names.
			capturePath = out_file_path + "/" + System.currentTimeMillis()
					+ ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					capturePath)));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

			// The result comes back under REQUESTCODE_CAMERA, and the photo is read from
			// capturePath rather than from the returned intent.
			startActivityForResult(intent, REQUESTCODE_CAMERA);
		} else {
			Toast.makeText(aContext.getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);// resultCode是所设的返回码，RESULT_OK是系统自设值，返回确认信息
		// Gallery branch: the content URI is resolved to a file path through the media DATA
		// column.
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SDCARD) {
			Uri uri = data.getData();

			try {
				String[] pojo = { MediaStore.Images.Media.DATA };

				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// A case-insensitive suffix check with no dot, so "photo.JPG" and "photo.jpeg" are accepted.
					String lowerPath = path.toLowerCase();
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						// The editor returns the final path under REQUESTCODE_FINAL, where it is
						// added to the list.
						Intent CompressIntent = new Intent(aContext, HelperEditImageActivity.class);
						CompressIntent.putExtra("path", path);
						CompressIntent.putExtra("pathfrom", "submitmotion");
						startActivityForResult(CompressIntent, REQUESTCODE_FINAL);
					} else {
						ViewTools.showShortToast(aContext, "您选择的不是图片");
					}
				} else {
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				ViewTools.showShortToast(aContext, "获取图片失败");
				e.printStackTrace();
			}

		}
		// Camera branch: passes the path chosen in takePhoto on to the editor.
		if ((resultCode == RESULT_OK && requestCode == REQUESTCODE_CAMERA)) {//相机

			Intent CompressIntent = new Intent(aContext, HelperEditImageActivity.class);
			CompressIntent.putExtra("path", capturePath);
			CompressIntent.putExtra("pathfrom", "submitmotion");
			startActivityForResult(CompressIntent, REQUESTCODE_FINAL);
		}
		
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_FINAL) {// 压缩图片
			// The edited file's path replaces capturePath; a missing file or a suffix other than
			// jpg or png ends in a failure toast.
			capturePath = data.getStringExtra("path");
			File mfile = new File(capturePath);
			if (mfile.exists() && (capturePath.endsWith("jpg") || capturePath.endsWith("png"))) {
				Bitmap bitmap = ImageTools.getimage(capturePath);
				DisplayMetrics outMetrics = new DisplayMetrics();
				aContext.getWindowManager().getDefaultDisplay()
						.getMetrics(outMetrics);
				float density = outMetrics.density;
				// A square thumbnail 70 density units wide; at density 2.0 that is 140 by 140
				// pixels.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,
						(int) (70 * density), (int) (70 * density));
				// The bitmap is what the grid shows, and the path is what upLoadFile reads later.
				imageList.add(new PhotoBroken(capturePath, bitmap, false));
				adapter.notifyDataSetChanged();
			} else {
				ViewTools.showShortToast(aContext, "获取图片失败");
			}
		}
	}

	/**
	 * 上传文件至Server的方法
	 */
	private void upLoadFile(String path, final int i) {

		CustomMultipartEntity multipartContent = new CustomMultipartEntity(
				new ProgressListener() {
					@Override
					public void transferred(long num) {
						float sent = num;
						try {
							// sent is a float, so the division keeps fractions: 512 of 2048 bytes
							// gives (int)(0.25 * 100) = 25.
							int progess = (int) (sent / fileTotalSize * 100);
							// Set on every transfer callback, marking the upload as in flight for
							// any new instance.
							CommonData.isUploading_motion = true;
							// A message goes out only when the rise over the last shown percent
							// beats the previous step, or at 100: with nowProgess 20 and
							// diffProgess 3, a progress of 24 gives 4 > 3 and is sent.
							if (progess - nowProgess > diffProgess
									|| progess == 100) {
								upHandler
										.sendEmptyMessage((int) ((float) num
												/ fileTotalSize * 100));
							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		FileBody fileBody = new FileBody(new File(((PhotoBroken) imageList.get(i)).getPath()));

		multipartContent.addPart(path, fileBody);
		// Length of the whole multipart body including part headers, so the percent counts every
		// byte sent.
		fileTotalSize = multipartContent.getContentLength();//获取上传文件总长度

		// 布局
		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);

		Intent intent = new Intent(aContext,
				SubmitMotionActivity.class);
		// The returned notification is the one upHandler re-posts and cancels under id 4.
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "示例新闻", 4, intent,
				contentView, false, false);

		new UploadFileService(aContext, new RequestServerListener() {
			@Override
			public void onRequestServerBegin() {
			}

			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					try {
						JSONObject json = (JSONObject) result;
						// json.get throws JSONException when "path" is missing, which lands in the
						// catch below and resets the busy state.
						if (json.get("path").toString() != null
								&& !json.get("path").toString().equals("")) {
							// Index 0 starts uploadUrls fresh and later images append, so two
							// images returning a and b give "a{$}b"; a video item overwrites
							// videoUrl instead.
							if (i == 0) {
								if (((PhotoBroken) imageList.get(i)).getIsVideo()) {
									videoUrl = json.get("path").toString();
								} else {
									uploadUrls = json.get("path").toString();
								}
							} else {
								if (((PhotoBroken) imageList.get(i)).getIsVideo()) {
									videoUrl = json.get("path").toString();
								} else {
									uploadUrls = uploadUrls + "{$}" + json.get("path").toString();
								}
							}
							// The next file starts only from this callback, so uploads run one
							// after another, and the last one triggers addNewsToServer.
							if (i + 1 < imageList.size()) {
								upLoadFile(path, i + 1);
							}else {
								addNewsToServer();
							}
						} else {
							// Any failure cancels the notification, clears the in-flight flag,
							// re-enables submit and hides the overlay.
							ViewTools.showShortToast(aContext, "上传出错");
							notifiManager.cancel(4);
							CommonData.isUploading_motion = false;
							btnRight.setClickable(true);
							rlhint.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						ViewTools.showShortToast(aContext, "上传出错");
						notifiManager.cancel(4);
						CommonData.isUploading_motion = false;
						btnRight.setClickable(true);
						rlhint.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					// A null result is reported as a network error.
					ViewTools.showShortToast(aContext, "网络错误");
					notifiManager.cancel(4);
					rlhint.setVisibility(View.GONE);
					CommonData.isUploading_motion = false;
					btnRight.setClickable(true);
				}
			}
		}).execute(path, multipartContent);

	}

	// 上传新闻给服务器
	private void addNewsToServer() {
		JSONObject json = new JSONObject();
		try { 
			//json字段
			if (UtilTools.isLogin()) {
				userBean = BaseApplication.getLoginUserBean();
				json.put("userid", userBean.getUserid());
			}
			json.put("uploadcontent", etContent.getText().toString());
			json.put("coordinate", CommonData.LOCATION_COORDINATE);
			// Province, city and district are joined with no separator.
			json.put("location", CommonData.LOCATION_PROVINCE + CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
			// org.json's put removes the key when the value is null, so with no images
			// "uploadpicurl" and "uploadvideourl" are left out.
			json.put("uploadpicurl", uploadUrls);
			json.put("uploadvideourl", videoUrl);
			json.put("uploadtype", uploadTypeid);
			json.put("newsid", mMotionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AddUploadNews request = new AddUploadNews();
		request.execute(json);
		
	}
	
	/**
	 * Binds a result listener to AddUploadnewsRequest so this screen reacts to the final submit.
	 */
	private class AddUploadNews extends AddUploadnewsRequest { 

		public AddUploadNews(){
			super(aContext, new RequestServerListener() {
				
				@Override
				public void onRequestServerEnd(Object result) {
					// The in-flight flag and overlay are cleared on any response, before the
					// result code is read.
					CommonData.isUploading_motion = false;
					rlhint.setVisibility(View.GONE);
					if(result != null){
						try{
							JSONObject json = (JSONObject)result;
							// Result "1": the shared image list and introduction text are cleared
							// and the registered instance is finished.
							if(UtilTools.getJSONString("result", json).equals("1")){
								ViewTools.showShortToast(aContext, "提交成功");
								UploadData.imageList_motion.clear();
								UploadData.submit_motion_introduction = "";
								etContent.setText("");
								CommonData.context_motion.finish();
							}
							// Result "2" shows the server's own message, while "3" shows a generic
							// server error; both re-enable submit.
							if(UtilTools.getJSONString("result", json).equals("2")){
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", json));
								btnRight.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
							if(UtilTools.getJSONString("result", json).equals("3")){
								ViewTools.showShortToast(aContext, "服务器错误");
								btnRight.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
						}catch (Exception e) {
							e.printStackTrace();
							notifiManager.cancel(4);
							CommonData.isUploading_motion = false;
							btnRight.setClickable(true);
							rlhint.setVisibility(View.GONE);
						}
					}
				}
				
				@Override
				public void onRequestServerBegin() {
				}
			});
			
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * Function:传输适配器
	 * 
	 * 
	 */
	public class ImageAdapter extends BaseAdapter {

		private List<BaseBean> imageList;
		private Context mContext;

		public ImageAdapter(Context c, List<BaseBean> images) {
			mContext = c;
			imageList = images;
		}

		@Override
		public int getCount() {
			// One cell more than the images for the add button, capped at 12: 5 images give 6
			// cells, and 12 images give 12 cells with no add cell.
			int num = 1;
			if (imageList != null) {
				if (imageList.size() < 12) {
					num = imageList.size() + 1;
				} else {
					num = 12;
				}
			} else {
				num = 1;
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since callers index imageList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			if (convertView == null) {
				mViewHolder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.broken_pic_item, null, false);
				// Square cells one sixth of the display width, computed left to right in integers:
				// 1080 * 1 / 6 = 180 pixels.
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(aContext.getWindowManager().
						getDefaultDisplay().getWidth() * 1/6, aContext.getWindowManager().
						getDefaultDisplay().getWidth() * 1/6);
				
				mViewHolder.ivBrokenPic = (ImageView) convertView.findViewById(R.id.ivBrokenPic);
				mViewHolder.ivBrokenPic.setLayoutParams(layoutParams);
				
				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}
			// The cell at position imageList.size() and the only cell of an empty list show the
			// add-photo drawable.
			if (imageList != null && imageList.size() > 0) {
				if (position == imageList.size()) {
					mViewHolder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
				} else {
					mViewHolder.ivBrokenPic.setImageBitmap(((PhotoBroken)imageList.get(position)).getBitmap());
				}
			} else {
				mViewHolder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
			}

			return convertView;
		}

		/**
		 * Cached on the recycled view through setTag, so findViewById runs only when a cell is
		 * first inflated.
		 */
		private class ViewHolder {
			ImageView ivBrokenPic;
		}
	}

}
