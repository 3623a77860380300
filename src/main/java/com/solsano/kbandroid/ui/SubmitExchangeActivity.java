/*
 * Lets a user write an exchange post with a title, a summary and up to twelve images, then uploads
 * the images one at a time and posts the text with the server paths joined together. The draft
 * text and the image list live in static fields of UploadData, so a new instance restores what an
 * earlier one left behind. CommonData.isUploading_exchange and CommonData.context_exchange are
 * shared between instances, so a reopened screen shows the busy hint while an upload runs. Images
 * come from the gallery or the camera, pass through HelperEditImageActivity, and return to
 * onActivityResult, which adds a thumbnail entry to the grid. On submit, upLoadFile chains through
 * the list from each server callback, and addNewsToServer then sends the post; upload progress
 * reaches notification id 4 through upHandler.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.solsano.own.common.PointUtil;
import com.solsano.own.common.UploadData;
import com.solsano.own.tools.CustomMultipartEntity;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.GridViewInScroll;

import java.io.File;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 置换专区
 */
public class SubmitExchangeActivity extends BaseActivity {

	private TextView et_title, et_summary;
	private GridViewInScroll gv_add;
	/**
	 * Static, so these two views are shared by every instance: upload callbacks change the views
	 * of whichever instance was created most recently.
	 */
	private static RelativeLayout rlhint;
	private static Button btnSubmit;
	private Button btnLeft;
	/**
	 * Set in initData to the very list object held in UploadData.imageList_exchange, so adding or
	 * removing here also edits the saved draft.
	 */
	private List<BaseBean> imageList;
	private ImageAdapter adapter;
	/**
	 * The three request codes tell apart a gallery pick, a camera capture and the return from the
	 * image editor in onActivityResult.
	 */
	protected int REQUESTCODE_SDCARD = 1000;
	protected int REQUESTCODE_CAMERA = 1001;
	private int REQUESTCODE_FINAL = 1002;
	/**
	 * Holds the camera output file between takePhoto and the camera result; it is then overwritten
	 * with the path the editor returns.
	 */
	private static String capturePath;

	private LoginUserBean userBean;
	private RemoteViews contentView;
	private Notification notification;
	private NotificationManager notifiManager;
	/**
	 * Content length of the multipart entity being sent, used as the divisor for the percentage.
	 */
	private long fileTotalSize;

	private Handler upHandler;
	/**
	 * Last percentage shown by upHandler; diffProgess is the gap between the computed and shown
	 * percentage at the previous report, used as the send threshold.
	 */
	private int nowProgess = 0;
	private int diffProgess = 0;

	private PopupWindow window_add;
	private PopupWindow window_add2;

	/**
	 * Server paths of uploaded images joined with "{$}"; the submit click resets it to null.
	 */
	private String uploadUrls = null;
	private String videoUrl = null;
	/**
	 * Sent unchanged as the "uploadtype" field of every post from this screen.
	 */
	private int uploadTypeid = 3;
	private String mExchangeId = "";

	public static int imageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered so the success branch of AddUploadNews can finish this instance, even though
		// the request outlives the click that started it.
		CommonData.context_exchange = SubmitExchangeActivity.this;

		// initData must run first because initView hands the adapter it creates to the grid;
		// listeners need the views that initView finds.
		initData();
		initView();
		initListeners();

		// An upload started by an earlier instance may still be running, so the hint is shown and
		// submit is blocked until its callbacks clear the flag.
		if (CommonData.isUploading_exchange) {
			rlhint.setVisibility(View.VISIBLE);
			btnSubmit.setClickable(false);
		} else {
			rlhint.setVisibility(View.GONE);
			btnSubmit.setClickable(true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initData() {
		final Intent intent = getIntent();
		mExchangeId = intent.getStringExtra("exchangeid");
		// After removal, later getIntent() calls see no "exchangeid" extra.
		intent.removeExtra("exchangeid");
		notifiManager = (NotificationManager) aContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// msg.what carries a percentage from 0 to 100. The handler redraws notification 4's bar
		// and text. At 100 it cancels the notification and resets both progress fields, so the
		// next file's throttle starts from zero.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				nowProgess = msg.what;

				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容" + msg.what + "%");
				notifiManager.notify(4, notification);
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess = 0;
					diffProgess = 0;
				}
			};
		};
		imageList = UploadData.imageList_exchange;
		adapter = new ImageAdapter(aContext, imageList);

		// The add popup is built once here; the view/delete popup is rebuilt on every tap because
		// it is bound to one position.
		initWindowAdd();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_submit_exchange);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.tvCenterTitle)).setText("置换专区");
		btnSubmit = (Button) findViewById(R.id.btnRightBrokenCommit);
		btnSubmit.setVisibility(View.VISIBLE);

		et_title = (TextView) findViewById(R.id.et_submit_exchange_title);
		et_summary = (TextView) findViewById(R.id.et_submit_exchange_summary);
		gv_add = (GridViewInScroll) findViewById(R.id.gv_submit_exchange);
		rlhint = (RelativeLayout) findViewById(R.id.rlhint);

		// Restores draft text saved by onDestroy of an earlier instance.
		et_title.setText(UploadData.submit_exchange_introduction);
		et_summary.setText(UploadData.submit_exchange_summary);

		gv_add.setSelector(R.drawable.empty_selector);
		gv_add.setAdapter(adapter);
	}

	private void initListeners() {
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the title is required; an empty summary is accepted.
				if ("".equals(et_title.getText().toString())) {
					Toast.makeText(aContext, "内容不能为空", Toast.LENGTH_LONG).show();
				} else {
					rlhint.setVisibility(View.VISIBLE);
					uploadUrls = null;
					videoUrl = null;
					// With no images the post is sent at once; otherwise image 0 is uploaded under
					// the form part name "androidupload", and the later images follow from its
					// callback.
					if (imageList == null || imageList.size() == 0) {
						addNewsToServer();
						btnSubmit.setClickable(false);
					} else {
						String path = "androidupload";
						upLoadFile(path, 0);
						btnSubmit.setClickable(false);
					}
				}
			}
		});
		gv_add.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// The cell after the last image is the add cell. At twelve images the adapter
				// shows no add cell, so this branch never matches and no more can be added.
				if (position == imageList.size()) {
					window_add.showAtLocation(arg1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				} else if (imageList.size() > 0) {
					getWindowAdd(position);
					window_add2.showAtLocation(arg1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
			}
		});
	}

	private void initWindowAdd() {
		// Gallery and camera choices; both dismiss the popup before launching their activity.
		View view = LayoutInflater.from(SubmitExchangeActivity.this).inflate(R.layout.popwindow_add_exchange, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		final Button bt_sdcard = (Button) view.findViewById(R.id.bt_addSDCard);
		final Button bt_addCamera = (Button) view.findViewById(R.id.bt_addCamera);

		bt_sdcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				window.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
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
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow));// 要为popWindow设置一个背景才有效!!
		// Touches outside the popup close it and are consumed; window_add refers to this same
		// window once the assignment below has run.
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

	private void getWindowAdd(final int position) {
		// Reuses the add layout but relabels its two buttons as view and delete for the image at
		// position.
		View view = LayoutInflater.from(SubmitExchangeActivity.this).inflate(R.layout.popwindow_add_exchange, null);
		final PopupWindow window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		final Button bt_sdcard = (Button) view.findViewById(R.id.bt_addSDCard);
		bt_sdcard.setText("查看");
		final Button bt_addCamera = (Button) view.findViewById(R.id.bt_addCamera);
		bt_addCamera.setText("删除");

		bt_sdcard.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(aContext, ShowLocalPicsActivity.class);
				intent.putExtra(CommonData.INTENT_PHOTOPATH, ((PhotoBroken) imageList.get(position)).getPath());
				startActivity(intent);
				window.dismiss();
			}
		});

		bt_addCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing shifts later images down one index; the popup is closed right after, so
				// the captured position is not used again.
				imageList.remove(position);
				adapter.notifyDataSetChanged();
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(R.drawable.yellow));// 要为popWindow设置一个背景才有效!!
		window.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					window_add2.dismiss();
					return true;
				}
				return false;
			}
		});
		window_add2 = window;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<BaseBean> imageList;

		public ImageAdapter(Context c, List<BaseBean> imageList) {
			mContext = c;
			this.imageList = imageList;
		}

		/**
		 * Image count plus one add cell, capped at twelve. Examples: null list gives 1, 3 images
		 * give 4, 11 give 12, 12 give 12 with no add cell.
		 */
		public int getCount() {
			int size = 1;
			if (imageList != null) {
				size = imageList.size() >= 12 ? 12 : imageList.size() + 1;
			}
			return size;
		}

		/**
		 * Returns the position itself, not the bean; callers read imageList directly.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.broken_pic_item, null, false);
				// Square cells one sixth of the screen width, e.g. 180×180 px on a 1080 px wide
				// display.
				RelativeLayout.LayoutParams param = new LayoutParams((aContext.getWindowManager().getDefaultDisplay().getWidth() * 1) / 6,
						(aContext.getWindowManager().getDefaultDisplay().getWidth() * 1) / 6);
				holder.ivBrokenPic = (ImageView) convertView.findViewById(R.id.ivBrokenPic);
				holder.ivBrokenPic.setLayoutParams(param);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Every branch sets an image, so a recycled cell never keeps a bitmap from its earlier
			// position.
			if (imageList != null && imageList.size() > 0) {
				if (position == imageList.size()) {
					holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
				} else {
					holder.ivBrokenPic.setImageBitmap(((PhotoBroken) imageList.get(position)).getBitmap());
				}
			} else {
				holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
			}
			return convertView;
		}

		private class ViewHolder {
			ImageView ivBrokenPic;
		}
	}

	public void takePhoto() {

		// Capture needs mounted external storage, because the camera writes straight to a file
		// under CommonData.UPLOADIMAGEPATH.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ CommonData.UPLOADIMAGEPATH;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// 这里应该避免同名文件，所以用时间戳
			capturePath = out_file_path + "/" + System.currentTimeMillis() + ".jpg";
			// 文件保存位置
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, REQUESTCODE_CAMERA);
		} else {
			Toast.makeText(aContext.getApplicationContext(), "请确认已经插入SD卡", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_SDCARD) {
			Uri uri = data.getData();
			try {
				String[] pojo = {MediaStore.Images.Media.DATA};
				// Turns the picked content URI into a file path by reading the DATA column. A null
				// intent or a missing column throws and ends in the failure toast.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					String lowerPath = path.toLowerCase();
					// The extension test is case-insensitive here, so "IMG.JPG" passes.
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						Intent mIntent = new Intent(aContext, HelperEditImageActivity.class);
						mIntent.putExtra("path", path);
						mIntent.putExtra("pathfrom", "submitmotion");
						startActivityForResult(mIntent, REQUESTCODE_FINAL);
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
		// The camera result carries no path; the image was written to capturePath, which is read
		// here.
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_CAMERA) {
			Intent mIntent = new Intent(aContext, HelperEditImageActivity.class);
			mIntent.putExtra("path", capturePath);
			mIntent.putExtra("pathfrom", "submitmotion");
			startActivityForResult(mIntent, REQUESTCODE_FINAL);
		}
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_FINAL) {
			// The editor returns the final path. The check below compares the exact lowercase
			// suffixes "jpg" and "png", unlike the gallery check.
			capturePath = data.getStringExtra("path");
			File mfile = new File(capturePath);
			if (mfile.exists() && (capturePath.endsWith("jpg") || capturePath.endsWith("png"))) {
				Bitmap bitmap = ImageTools.getimage(capturePath);
				DisplayMetrics outMetrics = new DisplayMetrics();
				aContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				float density = outMetrics.density;
				// Scales to a 70 dp square for the grid, e.g. 140×140 px at density 2.0. Upload
				// later reads the full file from the stored path.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (70 * density), (int) (70 * density));

				// The false flag marks the entry as an image, which routes its server path into
				// uploadUrls rather than videoUrl.
				imageList.add(new PhotoBroken(capturePath, bitmap, false));

				adapter.notifyDataSetChanged();
			} else {
				ViewTools.showShortToast(aContext, "获取图片失败");
			}
		}
	}

	/**
	 * Uploads image i, and the success callback calls this again for i + 1, so only one upload is
	 * in flight at a time.
	 */
	private void upLoadFile(final String path, final int i) {

		CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				float filePro = (float) num;
				try {
					int progess = (int) (filePro / fileTotalSize * 100);
					CommonData.isUploading_exchange = true;
					// Sends only when the rise since the shown value beats the previous gap, or at
					// 100. Example: once 5% is shown with gap 5, a report at 8% (gap 3) is skipped
					// and the gap becomes 3; one at 9% (gap 4) is sent.
					if (progess - nowProgess > diffProgess || progess == 100) {
						upHandler.sendEmptyMessage((int) (((float) num / fileTotalSize) * 100));
					}
					diffProgess = progess - nowProgess;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		FileBody bin = new FileBody(new File(((PhotoBroken) imageList.get(i)).getPath()));
		customMultipartEntity.addPart(path, bin);
		// The length covers the whole multipart body, so the percentage tracks the full request
		// and not just the image bytes.
		fileTotalSize = customMultipartEntity.getContentLength();

		contentView = new RemoteViews(aContext.getPackageName(), R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);// 此是圖示
		contentView.setTextViewText(R.id.title, "正在上传图片");// 此是要寫的文字
		contentView.setProgressBar(R.id.pb, 100, 0, false);// 进度条，最大值100，当前进度0
		Intent notificationIntent = new Intent(aContext, SubmitExchangeActivity.class); // 点击该通知后要跳转的Activity
		// Id 4 is the same id that upHandler updates and every failure path cancels.
		notification = UtilTools.startUploadNotify(aContext, R.drawable.ic_launcher, "正在上传图片", "都市快报", 4,
				notificationIntent, contentView, false, false);

		new UploadFileService(aContext, new RequestServerListener() {
			@Override
			public void onRequestServerEnd(Object result) {
				if (result != null) {
					try {
						// A response counts as success only with a non-empty "path". Image 0
						// starts uploadUrls and later images append with "{$}", e.g. "a.jpg" then
						// "b.jpg" gives "a.jpg{$}b.jpg". Video entries replace videoUrl.
						if (((JSONObject) result).get("path").toString() != null && !((JSONObject) result).get("path").toString().equals("")) {
							if (i == 0) {
								if (((PhotoBroken) imageList.get(i)).getIsVideo()) {
									videoUrl = ((JSONObject) result).get("path").toString();
								} else {
									uploadUrls = ((JSONObject) result).get("path").toString();
								}
							} else {
								if (((PhotoBroken) imageList.get(i)).getIsVideo()) {
									videoUrl = ((JSONObject) result).get("path").toString();
								} else {
									uploadUrls += "{$}" + ((JSONObject) result).get("path").toString();
								}
							}
							// Moves on to the next image, or posts once the last one is done.
							if ((i + 1) < imageList.size()) {
								upLoadFile(path, i + 1);
							} else {
								addNewsToServer();
							}
						} else {
							// Failure resets the shared flag, notification, hint and button so the
							// user can submit again; the next click clears the partial uploadUrls.
							ViewTools.showShortToast(aContext, "上传出错");
							notifiManager.cancel(4);
							CommonData.isUploading_exchange = false;
							btnSubmit.setClickable(true);
							rlhint.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						ViewTools.showShortToast(aContext, "上传出错");
						notifiManager.cancel(4);
						CommonData.isUploading_exchange = false;
						btnSubmit.setClickable(true);
						rlhint.setVisibility(View.GONE);
						e.printStackTrace();
					}
				} else {
					ViewTools.showShortToast(aContext, "网络错误");
					notifiManager.cancel(4);
					rlhint.setVisibility(View.GONE);
					CommonData.isUploading_exchange = false;
					btnSubmit.setClickable(true);
				}
			}

			@Override
			public void onRequestServerBegin() {

			}
		}).execute(path, customMultipartEntity);
	}

	private void addNewsToServer() {
		JSONObject params = new JSONObject();
		try {
			// "userid" is sent only for a logged-in user. The title is sent as "uploadplace" and
			// the summary as "uploadcontent".
			if (UtilTools.isLogin()) {
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("uploadplace", et_title.getText().toString());
			params.put("uploadcontent", et_summary.getText().toString());
			params.put("coordinate", CommonData.LOCATION_COORDINATE);
			params.put("location", CommonData.LOCATION_PROVINCE + CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
			// org.json drops a key whose value is put as null, so posts without images or video
			// omit these fields.
			params.put("uploadpicurl", uploadUrls);
			params.put("uploadvideourl", videoUrl);
			params.put("uploadtype", uploadTypeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AddUploadNews().execute(params);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the draft for the next instance; after a successful post both fields were cleared
		// first, so empty strings are saved.
		UploadData.submit_exchange_introduction = et_title.getText().toString();
		UploadData.submit_exchange_summary = et_summary.getText().toString();
	}

	/**
	 * Posts the assembled fields and handles the server's "result" code: "1" clears the draft and
	 * closes the screen, "2" shows the server's message, "3" reports a server error.
	 */
	private class AddUploadNews extends AddUploadnewsRequest {

		public AddUploadNews() {
			super(aContext, new RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					// The flag and hint are cleared before the result is read; a null result
					// changes nothing else.
					CommonData.isUploading_exchange = false;
					rlhint.setVisibility(View.GONE);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject).equals("1")) {
								ViewTools.showShortToast(aContext, "提交成功");
								if (UtilTools.isLogin()) {
									PointUtil.addPoint(aContext, "爆料");
								}
								// Clears the shared list as well, so the next instance starts with
								// an empty grid.
								UploadData.imageList_exchange.clear();
								UploadData.submit_exchange_introduction = "";
								UploadData.submit_exchange_summary = "";
								et_title.setText("");
								et_summary.setText("");
								// Finishes the instance registered in onCreate, which may be newer
								// than the one that started the request.
								CommonData.context_exchange.finish();
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								btnSubmit.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
							if (UtilTools.getJSONString("result", jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								btnSubmit.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							e.printStackTrace();
							// A response that cannot be parsed resets the same state as an upload
							// failure, so submit works again.
							notifiManager.cancel(4);
							CommonData.isUploading_exchange = false;
							btnSubmit.setClickable(true);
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
}
