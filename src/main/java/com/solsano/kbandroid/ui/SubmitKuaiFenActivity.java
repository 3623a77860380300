/*
 * Collects a phone number, a description, a place and a grid of picked or photographed images,
 * then submits them as one report. Images come from the gallery or camera, go through
 * HelperEditImageActivity, and return to onActivityResult, which adds a thumbnail PhotoBroken to
 * the shared UploadData.imageList_motion that ImageAdapter displays. On submit, upLoadFile sends
 * the images one at a time, chaining through its callback and collecting the returned server
 * paths, and AddUploadNews then posts the text fields with those paths. Progress is shown in
 * notification 4 through upHandler. CommonData.isUploading_motion and the static rlhint and
 * btnRight carry the in-progress state to a reopened screen.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.PhotoBroken;
import com.solsano.kbandroid.request.AddUploadnewsRequest;
import com.solsano.kbandroid.request.UploadFileService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.PointUtil;
import com.solsano.own.common.UploadData;
import com.solsano.own.tools.CustomMultipartEntity;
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

public class SubmitKuaiFenActivity extends BaseActivity {
	/**
	 * Holds the camera's output file between takePhoto and the camera result, and is then
	 * overwritten with the edited path returned under REQUESTCODE_FINAL.
	 */
	private static String capturePath;
	/**
	 * The three request codes let onActivityResult tell a gallery pick, a camera capture and the
	 * edit screen that both of them lead to apart.
	 */
	protected int REQUESTCODE_SDCARD = 1000;
	protected int REQUESTCODE_CAMERA = 1001;
	private int REQUESTCODE_FINAL = 1002;

	private Button btnLeft;
	// Static like rlhint, so that an upload's callbacks reach the button of a screen reopened
	// while it runs.
	private static Button btnRight;
	private GridViewInScroll gv_add;
	private PopupWindow window_add, window_add2;
	private EditText etPhone, etContent, etAddress;
	private ImageAdapter adapter;
	private List<BaseBean> imageList;
	private LoginUserBean userBean;

	private NotificationManager notifiManager;
	private Notification notification;
	private RemoteViews contentView;
	private Handler upHandler;
	/**
	 * Last percentage drawn by upHandler; written only on the main thread.
	 */
	private int nowProgess = 0;
	/**
	 * Gap between the last computed and last shown percentage, used to throttle notification
	 * updates in upLoadFile.
	 */
	private int diffProgess = 0;
	/**
	 * Content length of the current multipart entity, the denominator of every percentage.
	 */
	private long fileTotalSize;
	
	public static int imageCount = 0;
	/**
	 * Server paths of non-video items joined with "{$}"; both fields are reset to null at the
	 * start of each submit.
	 */
	private String uploadUrls = null;
	private String videoUrl = null;
	/**
	 * Sent unchanged as "uploadtype" with every report.
	 */
	private int uploadTypeid = 6;
	
	/**
	 * Overlay shown while a submit is in progress.
	 */
	private static RelativeLayout rlhint;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The success branch of AddUploadNews finishes whichever instance registered itself here
		// last.
		CommonData.context_motion = this;
		// Order matters: initData builds the adapter that initView attaches, and initListeners
		// needs the views initView finds.
		initData();
		initView();
		initListeners();
		
		// A reopened screen shows the overlay and keeps submit disabled while an earlier upload is
		// still flagged as running.
		if(CommonData.isUploading_motion){
			SubmitKuaiFenActivity.rlhint.setVisibility(View.VISIBLE);
			btnRight.setClickable(false);
		}else{
			SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
			btnRight.setClickable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void initData() {
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each message carries a percentage in what. At 100 the notification is cancelled and both
		// counters are reset so the next file starts from zero. contentView and notification are
		// set by upLoadFile before any message can arrive.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView
						.setTextViewText(R.id.title, "正在上传内容" + msg.what + "%");
				notifiManager.notify(4, notification);
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};
		// The same list object as UploadData.imageList_motion, so picks persist when the screen is
		// reopened, and clearing it on success empties this list too.
		imageList = UploadData.imageList_motion;
		adapter = new ImageAdapter(aContext, imageList);
		initWindowAdd();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_submit_kuaifen);
		findViewById(R.id.rlTitleContent)
				.setBackgroundResource(R.drawable.topcontent_bg_motion);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnRight = (Button) findViewById(R.id.btnRightBrokenCommit);
		btnRight.setText("提交");
		btnRight.setVisibility(View.VISIBLE);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etContent = (EditText) findViewById(R.id.etContent);
		etAddress = (EditText) findViewById(R.id.etAddress);
		gv_add = (GridViewInScroll) findViewById(R.id.gv_submit_motion);
		gv_add.setSelector(R.drawable.empty_selector);
		gv_add.setAdapter(adapter);
		SubmitKuaiFenActivity.rlhint = (RelativeLayout)findViewById(R.id.rlhint);
	}

	private void initListeners() {
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		btnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no images the report is posted at once; otherwise the chained upload starts
				// at index 0 under the form field "androidupload". The button stays disabled until
				// a callback turns it back on.
				if(validateInfoSuccess()){
					SubmitKuaiFenActivity.rlhint.setVisibility(View.VISIBLE);
					uploadUrls = null;
					videoUrl = null;
					
					if (imageList == null || imageList.size() == 0) {
						addNewsToServer();
						btnRight.setClickable(false);
					} else {
						String path = "androidupload";
						upLoadFile(path, 0);
						btnRight.setClickable(false);
					}	
				}
			}
		});

		gv_add.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position equal to the list size is the trailing add cell (see getCount); any
				// other position opens the view/delete popup for that image.
				if (position == imageList.size()) {
					window_add.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else {
					if (imageList.size() > 0) {
						getWindowAdd(position);
						window_add2.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});
	}
	
	/**
	 * Returns true when the field is empty, that is when validation fails; it also shows a toast
	 * and moves focus to the field.
	 */
	private boolean validateDataIsNull(EditText editText,String name){
		boolean flag = false;
		if(UtilTools.isNullOrEmpty(editText.getText().toString())){
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			flag = true;
		}
		return flag;
	}
	
	public static boolean isNumeric(String str){ 
	   // matches() needs the whole string to be digits. The empty string also matches, but
	   // validateInfoSuccess rejects empty fields before calling this.
	   Pattern pattern = Pattern.compile("[0-9]*"); 
	   return pattern.matcher(str).matches();    
	} 

	/**
	 * Checks phone, content and address for emptiness in that order and stops at the first
	 * failure, then requires the phone to be digits only and 7 to 12 long. For example, "1234567"
	 * passes, "123456" fails on length and "12a4567" fails on digits.
	 */
	private boolean validateInfoSuccess(){
		boolean flag = true;
		if(validateDataIsNull(etPhone,"电话")){
			flag = false;
		}
		else if(validateDataIsNull(etContent,"内容")){
			flag = false;
		}
		else if(validateDataIsNull(etAddress,"事发地")){
			flag = false;
		}else{
			String phone = etPhone.getText().toString();
			if(!isNumeric(phone)){
				ViewTools.showShortToast(aContext, "电话请输入数字");
				flag = false;
			}else if(phone.length()<7||phone.length()>12){
				ViewTools.showShortToast(aContext, "电话7-12位");
				flag = false;
			}
		}
		return flag;
	}

	/**
	 * Built once in initData. The gallery button starts ACTION_PICK, and the camera button calls
	 * takePhoto. The outside-touch interceptor dismisses window_add, which is this same window
	 * once the assignment at the end has run.
	 */
	private void initWindowAdd() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.popwindow_add_exchange, null);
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
				SubmitKuaiFenActivity.this.takePhoto();
			}
		});
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.yellow));
		window.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window_add.dismiss();
					return true;
				}
				return false;
			}
		});
		this.window_add = window;
	}

	/**
	 * Builds a fresh popup on each tap of an image cell and relabels the two buttons as view and
	 * delete. Both act on the captured position.
	 */
	private void getWindowAdd(final int position) {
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
				Intent intent = new Intent(aContext,
						ShowLocalPicsActivity.class);
				intent.putExtra(CommonData.INTENT_PHOTOPATH,
						((PhotoBroken) imageList.get(position)).getPath());
				startActivity(intent);
				window.dismiss();
			}
		});
		bt_addCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Later images shift down one index, and the refresh redraws the grid, including
				// the add cell if it was hidden at twelve images.
				imageList.remove(position);
				adapter.notifyDataSetChanged();
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.yellow));
		window.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window_add2.dismiss();
					return true;
				}
				return false;
			}
		});
		this.window_add2 = window;
	}

	/**
	 * Requires mounted external storage and creates the UPLOADIMAGEPATH directory under it if
	 * needed. The camera app writes to a file named by the current time in milliseconds plus
	 * ".jpg", which the camera result then reads back from capturePath.
	 */
	public void takePhoto() {
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			Toast.makeText(aContext.getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String out_file_path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + CommonData.UPLOADIMAGEPATH;
		File dir = new File(out_file_path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(capturePath)));

		intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);

		startActivityForResult(intent, REQUESTCODE_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resolves the picked content Uri to a file path through the DATA column. Only names
		// ending in jpg, jpeg or png are sent to the editor. Any exception, such as a missing
		// column, ends in the same failure toast.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUESTCODE_SDCARD) {
			Uri uri = data.getData();
			try {
				String[] projection = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				if (null != cursor) {
					int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(column_index);
					// A case-insensitive suffix check with no dot, so "photo.JPG" and "photo.jpeg" are accepted.
					String lowerPath = path.toLowerCase();
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						Intent intent = new Intent(aContext,
								HelperEditImageActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("pathfrom", "submitkuaifen");
						startActivityForResult(intent, REQUESTCODE_FINAL);
					} else {
						ViewTools.showShortToast(aContext, "您选择的不是图片");
					}
				} else {
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
				ViewTools.showShortToast(aContext, "获取图片失败");
			}

		}
		// The camera returns no path itself, so the editor is given capturePath, where
		// EXTRA_OUTPUT told the camera to write.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUESTCODE_CAMERA) {
			Intent intent = new Intent(aContext, HelperEditImageActivity.class);
			intent.putExtra("path", capturePath);
			intent.putExtra("pathfrom", "submitkuaifen");
			startActivityForResult(intent, REQUESTCODE_FINAL);
		}
		// The editor returns the final path under "path". It is accepted only if the file exists
		// and ends in jpg or png. It is decoded through ImageTools.getimage and cropped to a
		// square of 70 dp; at density 2.0 that is 140 by 140 pixels. It is added as a non-video
		// item.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == REQUESTCODE_FINAL) {
			capturePath = data.getStringExtra("path");
			File mfile = new File(capturePath);
			if (mfile.exists()
					&& (capturePath.endsWith("jpg") || capturePath.endsWith("png"))) {
				Bitmap bitmap = ImageTools.getimage(capturePath);
				DisplayMetrics outMetrics = new DisplayMetrics();
				aContext.getWindowManager().getDefaultDisplay()
						.getMetrics(outMetrics);
				float density = outMetrics.density;
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,
						(int) (70 * density), (int) (70 * density));
				imageList.add(new PhotoBroken(capturePath, bitmap, false));
				adapter.notifyDataSetChanged();
			} else {
				ViewTools.showShortToast(aContext, "获取图片失败");
			}
		}
	}

	/**
	 * Uploads item i under the field name path. A non-empty "path" in the JSON reply is stored and
	 * the method calls itself with i + 1, so uploads run strictly one after another. After the
	 * last item, addNewsToServer posts the report. Each failure branch cancels the notification,
	 * clears the running flag, re-enables the button, hides the overlay and ends the chain.
	 */
	private void upLoadFile(final String path, final int i) {
		CustomMultipartEntity reqEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try {
							// Percentage of the entity written so far; for example, 51200 of
							// 204800 bytes gives 25. The running flag is set here, on the first
							// transferred bytes.
							int progess = (int) (((float) num) / fileTotalSize
									* 100);
							CommonData.isUploading_motion = true;
							// Posts only when the jump since the last shown value is larger than
							// the previous jump, or at 100, so not every chunk redraws the
							// notification. nowProgess is updated later on the main thread, so it
							// can lag behind this computation.
							if (progess - nowProgess > diffProgess
									|| progess == 100) {
								upHandler.sendEmptyMessage((int) (((float) num)
										/ fileTotalSize * 100));
							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		FileBody fileBody = new FileBody(new File(
				((PhotoBroken) imageList.get(i)).getPath()));
		reqEntity.addPart(path, fileBody);
		// The length of the whole multipart entity, headers included, so the percentage reaches
		// 100 only when every byte of the request body has been written.
		fileTotalSize = reqEntity.getContentLength();

		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify,
				R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		// Tapping notification 4 opens this screen, and onCreate then restores the overlay from
		// the running flag.
		Intent intent = new Intent(aContext, SubmitKuaiFenActivity.class);
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "掌上新闻", 4, intent, contentView,
				false, false);
		new UploadFileService(aContext,
				new BaseRequestAsyncTask.RequestServerListener() {
					@Override
					public void onRequestServerEnd(Object result) {
						if (result != null) {
							try {
								if (((JSONObject) result).get("path").toString() != null
										&& !((JSONObject) result).get("path")
												.toString().equals("")) {
									// The first item starts uploadUrls fresh and later non-video
									// items append with "{$}", so three images give "a{$}b{$}c". A
									// video item sets videoUrl instead, and the last one wins.
									if(i==0){
										if(((PhotoBroken) imageList.get(i)).getIsVideo()){
											videoUrl = ((JSONObject) result).get("path")
													.toString();
										}else{
											uploadUrls = ((JSONObject) result).get("path")
													.toString();
										}			
									}else{
										if(((PhotoBroken) imageList.get(i)).getIsVideo()){
											videoUrl = ((JSONObject) result).get("path")
													.toString();
										}else{											
											uploadUrls += "{$}"+((JSONObject) result).get("path")
													.toString();
										}
									}
									if (i + 1 < imageList.size()) {// 判断图片是否上传完毕。
										upLoadFile(path, i + 1);
									} else {
										addNewsToServer();// 发送到服务器
									}
								} else {
									ViewTools
											.showShortToast(aContext, "上传出错");
									notifiManager.cancel(4);
									CommonData.isUploading_motion = false;
									btnRight.setClickable(true);
									SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								ViewTools
										.showShortToast(aContext, "上传出错");
								notifiManager.cancel(4);
								CommonData.isUploading_motion = false;
								btnRight.setClickable(true);
								SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
								e.printStackTrace();
							}
						} else {
							ViewTools.showShortToast(aContext, "网络错误");
							notifiManager.cancel(4);
							SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
							CommonData.isUploading_motion = false;
							btnRight.setClickable(true);
						}
					}

					@Override
					public void onRequestServerBegin() {

					}
				}).execute(path, reqEntity);

	}
	
	/**
	 * userid is added only when logged in. location joins province, city and district with no
	 * separator. uploadpicurl and uploadvideourl stay null when no file of that kind was uploaded.
	 * A JSONException is only logged, and the request is sent with whatever was put before it.
	 */
	private void addNewsToServer() {
		JSONObject params = new JSONObject();
		try {
			if (UtilTools.isLogin()) {
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("phonenum", etPhone.getText().toString());// 设置电话。
			params.put("uploadcontent", etContent.getText().toString());// 设置内容。
			params.put("uploadplace", etAddress.getText().toString());// 设置事发地。
			params.put("coordinate", CommonData.LOCATION_COORDINATE);
			params.put("location", CommonData.LOCATION_PROVINCE
					+ CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
			params.put("uploadpicurl", uploadUrls);// 设置图片
			params.put("uploadvideourl", videoUrl);// 设置视频
			params.put("uploadtype", uploadTypeid);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		(new AddUploadNews()).execute(params);
	}

	/**
	 * Posts the report and interprets the "result" code. "1" awards a point when logged in, clears
	 * the shared image list, the stored introduction and the three fields, then finishes the
	 * registered screen. "2" shows the server's message, and "3" shows a server-error toast. Both
	 * re-enable the button.
	 */
	private class AddUploadNews extends AddUploadnewsRequest {
		public AddUploadNews() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					// Runs for every reply, null included, before the result code is read.
					CommonData.isUploading_motion = false;
					SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(aContext, "提交成功");	
								if (UtilTools.isLogin()) {
									PointUtil.addPoint(aContext, "快粉趣");
								}
								UploadData.imageList_motion.clear();
								UploadData.submit_motion_introduction = "";
								etPhone.setText("");
								etContent.setText("");
								etAddress.setText("");
								CommonData.context_motion.finish();
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext,
										UtilTools.getJSONString("message",
												jsonObject));
								btnRight.setClickable(true);
								SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext,
										"服务器错误");
								btnRight.setClickable(true);
								SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
							}

						} catch (Exception e) {
							e.printStackTrace();
							notifiManager.cancel(4);
							CommonData.isUploading_motion = false;
							btnRight.setClickable(true);
							SubmitKuaiFenActivity.rlhint.setVisibility(View.GONE);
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

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<BaseBean> imageList;

		public ImageAdapter(Context c, List<BaseBean> list) {
			mContext = c;
			imageList = list;
		}

		/**
		 * Adds one add cell while fewer than 12 images are listed, and shows exactly 12 cells with
		 * no add cell once there are 12 or more. For example, 3 images give 4 cells and a null
		 * list gives 1.
		 */
		public int getCount() {
			return (imageList == null) ? 1
					: (imageList.size() < 12 ? imageList.size() + 1 : 12);
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled cells through ViewHolder. Each image view is a square one sixth of the
		 * screen width wide. An empty list, or the position just past the last image, shows the
		 * add-photo drawable.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.broken_pic_item, null, false);
				LayoutParams params = new LayoutParams(aContext
						.getWindowManager().getDefaultDisplay().getWidth()
						* 1 / 6,
						aContext.getWindowManager().getDefaultDisplay()
								.getWidth()
								* 1 / 6);
				holder.ivBrokenPic = (ImageView) convertView
						.findViewById(R.id.ivBrokenPic);
				holder.ivBrokenPic.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (imageList == null || imageList.size() <= 0) {
				holder.ivBrokenPic
						.setImageResource(R.drawable.broken_add_photo);
			} else if (position == imageList.size()) {
				holder.ivBrokenPic
						.setImageResource(R.drawable.broken_add_photo);
			} else {
				holder.ivBrokenPic.setImageBitmap(((PhotoBroken) imageList.get(position)).getBitmap());
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivBrokenPic;
		}
	}
}
