/*
 * Lets the user file a news tip with text, a place, a contact number and attached pictures or
 * videos, and shows a paged list of earlier tips below the form. Pictures chosen from the camera
 * or gallery first go through HelperEditImageActivity, and the edited file is added to the grid as
 * a thumbnail. Videos are added to the grid directly. On submit, the form is saved to the static
 * UploadData draft and each attachment is uploaded in turn, with progress shown in notification 4.
 * The returned server paths are then sent with the form fields in one final request.
 * CommonData.isUploading and CommonData.context carry the upload state and the finishing activity
 * across instances.
 */
package com.solsano.kbandroid.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.bean.PhotoBroken;
import com.solsano.kbandroid.request.AddUploadnewsRequest;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.kbandroid.request.UploadFileService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.common.PointUtil;
import com.solsano.own.common.UploadData;
import com.solsano.own.tools.CustomMultipartEntity;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.GridViewInScroll;
import com.solsano.own.view.ListViewInScroll;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

// 爆料
public class NewsBrokenActivity extends BaseActivity {
	/**
	 * Suffix added to CommonData.SPREFRESHTIME to form the shared-preference name and key that
	 * store this list's last refresh time.
	 */
	private static String broken = "broken";
	/**
	 * Set by takePhoto to the file the camera writes, read back for request code 1, then replaced
	 * by the edited file's path returned under REQUESTCODE_FINAL.
	 */
	private static String capturePath;
	public static int imageCount = 0;
	// 标题
	private static Button btnRightBrokenNav;
	/**
	 * Hint overlay shown while a submission is in progress; it is hidden again on every upload
	 * failure and when the final request returns.
	 */
	private static RelativeLayout rlhint;

	private GridViewInScroll gridviewImage;
	private EditText etBrokenContent;
	private EditText etBrokenAddress;
	private EditText etBrokenTel;
	private ListViewInScroll lvBroken;

	// 照片浏览器
	private ImageAdapter imageAdapter;
	// 新闻列表
	private NewsAdapter newsAdapter;

	//选择图片来源
	private PopupWindow mPopupWindow; 
	
	// 新闻的分页
	private RelativeLayout loadingFooter;
	/**
	 * 1-based page of the news list; onLoadMore raises it before requesting, and GetNewsList
	 * lowers it again when that request yields nothing or throws.
	 */
	private int pageIndex = 1;
	private List<BaseBean> newsList;
	private List<BaseBean> imageList = new ArrayList<BaseBean>();
	/**
	 * Grid position that the show/delete popup acts on; it is set just before that popup is shown.
	 */
	private int selectitem = 0;
	private boolean showPic = true;

	protected ImageLoader imageLoader = ImageLoader.getInstance(); // 载入图片组件
	DisplayImageOptions optionslist;

	// 返回按钮
	private Button btnLeft;
	private PopupWindow settingsPopupWindow;
	/**
	 * Request code for the result of HelperEditImageActivity, which returns the edited picture's
	 * path in the "path" extra.
	 */
	private int REQUESTCODE_FINAL = 1002;
	private LoginUserBean userBean;

	// 通知栏
	private NotificationManager notifiManager;
	private Notification notification;
	private RemoteViews contentView;
	private Handler upHandler;
	/**
	 * nowProgess is the last percent drawn by upHandler, and diffProgess is the gap measured at
	 * the previous progress callback; together they throttle how often the notification is
	 * redrawn.
	 */
	private int nowProgess = 0;
	/**
	 * Byte length of the multipart entity for the file being uploaded now, so each attachment's
	 * percentage runs from 0 to 100 on its own.
	 */
	private long fileTotalSize;
	private int diffProgess = 0;
	/**
	 * Server paths of uploaded pictures joined by "{$}"; reset to null on each submit and sent as
	 * uploadpicurl.
	 */
	private String uploadUrls = null;
	/**
	 * Server path of an uploaded video in the form built by upLoadFile's callback; reset on each
	 * submit and sent as uploadvideourl.
	 */
	private String videoUrl = null;
	/**
	 * Sent unchanged as the uploadtype parameter.
	 */
	private int uploadTypeid = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept so that AddUploadNews can finish this screen through CommonData.context once the
		// tip is accepted.
		CommonData.context = this;
		notifiManager = (NotificationManager) aContext
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// initView runs initData, which points imageList at UploadData.imageList, so it must come
		// before the adapter is built. The grid then edits the shared draft list itself.
		initView();
		// An upload started by an earlier instance may still be running, so the hint is shown and
		// submit is blocked until it ends.
		if (CommonData.isUploading) {
			rlhint.setVisibility(View.VISIBLE);
			btnRightBrokenNav.setClickable(false);
		} else {
			rlhint.setVisibility(View.GONE);
			btnRightBrokenNav.setClickable(true);
		}
		btnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				aContext.finish();
			}
		});
		// The adapter gets the same list object, so adding or removing entries and then calling
		// notifyDataSetChanged is enough to redraw the grid.
		imageAdapter = new ImageAdapter(aContext, imageList);
		gridviewImage.setAdapter(imageAdapter);
		gridviewImage.setSelector(R.drawable.empty_selector);
		gridviewImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The cell after the last attachment is the add button, because ImageAdapter
				// counts one extra cell. For example, with 3 attachments, position 3 opens the
				// source picker and positions 0 to 2 open the show/delete popup for that item.
				if (position == imageList.size()) {
					getPopupWindowInstance();
					mPopupWindow.showAtLocation((View) findViewById(R.id.ivTel),
							Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0); 
					mPopupWindow.update();
				} else if (imageList.size() > 0) {
					selectitem = position;
					getSettingsPopupWindowInstance();
					settingsPopupWindow.showAtLocation(
							(View) findViewById(R.id.ivTel), Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
					settingsPopupWindow.update();
				}
			}

		});

		// Loads page 1 of the list as soon as the screen is built.
		this.onRefreshData();
		loadingFooter.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onLoadMore();
			}
		});
		btnRightBrokenNav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first field that validateDataIsNull reports,
				// so nothing is uploaded with a missing field.
				if (ViewTools.validateDataIsNull(aContext, etBrokenContent,
						"新闻内容")) {
					return; // 验证数据是否为空
				}
				if (ViewTools.validateDataIsNull(aContext, etBrokenAddress,
						"发生地点")) {
					return; // 验证数据是否为空
				}
				if (ViewTools.validateDataIsNull(aContext, etBrokenTel, "联系方式")) {
					return; // 验证数据是否为空
				}
				rlhint.setVisibility(View.VISIBLE);
				// Saving the form to UploadData lets a new instance restore it in initData while
				// the upload continues.
				UploadData.newBrokenContent = etBrokenContent.getText()
						.toString();
				UploadData.newBrokenAddress = etBrokenAddress.getText()
						.toString();
				UploadData.newBrokenTel = etBrokenTel.getText().toString();
				UploadData.imageList = imageList;
				// Clearing the accumulated paths keeps a retry from appending to a failed
				// attempt's results.
				uploadUrls = null;
				videoUrl = null;
				// "androidupload" serves as both the multipart part name and the first argument to
				// UploadFileService. Later files are chained from the upload callback, starting at
				// index 0.
				if (imageList == null || imageList.size() == 0) {
					// 若没图片直接写入数据库
					addNewsToServer();
					// Submit stays disabled until a failure path or a result of 2 or 3 from
					// AddUploadNews turns it back on.
					btnRightBrokenNav.setClickable(false);
				} else {
					// 若有图片先上传到服务器图片服务器,成功后再添加到数据库
					String path = "androidupload";
					upLoadFile(path, 0);
					btnRightBrokenNav.setClickable(false);
				}
			}
		});

		// Runs on the thread that created it and receives the percent in msg.what. It redraws the
		// progress bar and title in contentView and reposts notification 4.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容" + msg.what
						+ "%");
				notifiManager.notify(4, notification);
				// At 100 the notification is removed and both throttle fields are reset, so the
				// next file's progress starts from zero.
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};
		
		PhoneToDSKB();
		
		lvBroken.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the tapped story using the bean at the same position in newsList.
				JumpTools.JumpToShowView(aContext,(NNewsBean) newsList.get(position));
			}
		});
	}

	// 获取新闻列表
	public void onRefreshData() {
		// Requests page 1 of type-3 news, 8 per page. GetNewsList replaces or extends newsList
		// depending on whether it already holds items.
		showPic = NetTools.checkOutShowPic(aContext);
		pageIndex = 1;
		JSONObject params = new JSONObject();
		try {
			params.put("newstypeid", 3);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	// 加载更多
	public void onLoadMore() {
		showPic = NetTools.checkOutShowPic(aContext);
		JSONObject params = new JSONObject();
		try {
			// The page is raised before the request and rolled back by GetNewsList if the request
			// yields nothing or throws.
			pageIndex++;
			params.put("newstypeid", 3);
			params.put("pageindex", pageIndex);
			params.put("pagesize", 8);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new GetNewsList().execute(params);
	}

	// 拍照和图片选择 设置
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Dispatches on request code: 1 is the camera photo, 2 is a gallery image, 3 is a recorded
		// video, 4 is a picked video, and REQUESTCODE_FINAL is the edited image. Pictures reach
		// the grid only through the editor, while videos are added here directly.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_FINAL) {
			// Only an existing file whose path ends in jpg or png is accepted here, and this check
			// is case-sensitive.
			capturePath = data.getStringExtra("path");
			if (new File(capturePath).exists()
					&& (capturePath.endsWith("jpg") || capturePath
							.endsWith("png"))) {
				Bitmap bitmap = ImageTools.getimage(capturePath);
				DisplayMetrics outMetrics = new DisplayMetrics();
				aContext.getWindowManager().getDefaultDisplay()
						.getMetrics(outMetrics);
				float density = outMetrics.density;
				// The thumbnail is 70 dp square, scaled and centre-cropped. On a display with
				// density 2.0 that is 140 × 140 pixels.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap,
						(int) (70.0F * density),
						(int) (70.0F * density));
				// The third argument is the video flag that getIsVideo reads back when choosing
				// the viewer and how to store the upload path.
				imageList.add(new PhotoBroken(capturePath, bitmap, false));
				imageAdapter.notifyDataSetChanged();
			} else {
				ViewTools.showShortToast(aContext, "获取图片失败");
			}
		}
		if (resultCode == RESULT_OK && requestCode == 3) {
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			// 数据库查询操作
			Cursor cursor = cr.query(uri, null, null, null, null);
			// The captured video's row supplies both the media id, used for the micro thumbnail,
			// and the file path that will be uploaded. The cursor is closed whether or not a row
			// was found.
			if (cursor != null && cursor.moveToNext()) {
				// 在数据库中视频文件的Id
				int videoId = cursor.getInt(cursor
						.getColumnIndex(MediaStore.MediaColumns._ID));
				// 视频文件在SdCard的路径
				String path = cursor.getString(cursor
						.getColumnIndex(MediaStore.MediaColumns.DATA));
				// The thumbnail comes from the media store's micro thumbnail for that video id and
				// may be absent.
				Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(cr,
						videoId, MediaStore.Images.Thumbnails.MICRO_KIND, null);
				imageList.add(new PhotoBroken(path, bitmap, true));
				imageAdapter.notifyDataSetChanged();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		if (resultCode == RESULT_OK && requestCode == 4) {

			// A picked video is read from the DATA column of the returned URI. Any failure in the
			// lookup or the thumbnail is printed, and no item is added.
			if (data == null)
				return;

			Uri uri = data.getData();
			if (uri == null) {
				ViewTools.showMessage(aContext, "获取视频文件失败");
				return;
			}
			try {
				// 将Uri解析为文件
				String[] proj = { MediaStore.Images.Media.DATA };
				// managedQuery ties the cursor's lifetime to this activity, so it is not closed
				// here.
				Cursor actualimagecursor = managedQuery(uri, proj, null, null,
						null);
				int actual_image_column_index = actualimagecursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				String img_path = actualimagecursor
						.getString(actual_image_column_index);
				File file = new File(img_path);
				String path = file.getAbsolutePath();
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(img_path,
						MediaStore.Images.Thumbnails.MICRO_KIND);
				imageList.add(new PhotoBroken(path, bitmap, true));
				imageAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == 2) {
			Uri uri = data.getData(); // 得到图片路径
			try {
				// 将Uri解析为文件
				String[] proj = { MediaStore.Images.Media.DATA };
				// A gallery pick is not added at once; if it is a picture, it is sent to the
				// editor and comes back under REQUESTCODE_FINAL.
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path = cursor.getString(colunm_index);
					// A case-insensitive suffix check with no dot, so "photo.JPG" and "photo.jpeg" are accepted.
					String lowerPath = path.toLowerCase();
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						Intent intent = new Intent(aContext,
								HelperEditImageActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("pathfrom", "submitbroken");
						startActivityForResult(intent, REQUESTCODE_FINAL);
					} else {
						ViewTools.showShortToast(aContext, "您选择的不是图片");
					}
				} else {
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (resultCode == RESULT_OK
				&& requestCode == 1) {
			// The camera wrote to capturePath, set in takePhoto through EXTRA_OUTPUT, so that path
			// is what goes to the editor.
			Intent intent = new Intent(aContext, HelperEditImageActivity.class);
			intent.putExtra("path", capturePath);
			intent.putExtra("pathfrom", "submitbroken");
			startActivityForResult(intent, REQUESTCODE_FINAL);
		}
	}

	@Override
	protected void initData() {
		optionslist = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.load_small_image) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.load_small_image) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.load_small_image) // 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory() // 设置下载的图片是否缓存在内存中
				.cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
				.build();// 构建完成
		// Restores the draft saved at submit time. imageList now refers to the same list object as
		// UploadData.imageList.
		imageList = UploadData.imageList;
		etBrokenContent.setText(UploadData.newBrokenContent);
		etBrokenAddress.setText(UploadData.newBrokenAddress);
		etBrokenTel.setText(UploadData.newBrokenTel);
	}

	@Override
	protected void initView() {
		// Every view is looked up before initData runs at the end, because initData writes into
		// the three text fields.
		setContentView(R.layout.activity_newsbroken);
		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_broken);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		btnRightBrokenNav = (Button) findViewById(R.id.btnRightBrokenCommit);
		btnRightBrokenNav.setText("提交");
		btnRightBrokenNav.setVisibility(View.VISIBLE);

		gridviewImage = (GridViewInScroll) findViewById(R.id.gridviewImage);
		etBrokenContent = (EditText) findViewById(R.id.etBrokenContent);
		etBrokenAddress = (EditText) findViewById(R.id.etBrokenAddress);
		etBrokenTel = (EditText) findViewById(R.id.etBrokenTel);
		lvBroken = (ListViewInScroll) findViewById(R.id.lvBroken);

		rlhint = (RelativeLayout) findViewById(R.id.rlhint);

		// The footer is attached before any adapter is set on lvBroken, and GetNewsList switches
		// its state through ViewTools.getMoreFooterView.
		loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
		lvBroken.addFooterView(loadingFooter);
		this.initData();
	}

	private void getPopupWindowInstance() {
		// The popup is built once, on first use. Later calls only dismiss it so the caller can
		// show it again.
		if (null != mPopupWindow) {
			mPopupWindow.dismiss();
		} else {
			initPopuptWindow();
		}
	}

	private void getSettingsPopupWindowInstance() {
		if (null != settingsPopupWindow) {
			settingsPopupWindow.dismiss();
		} else {
			initSettingsPopuptWindow();
		}
	}

	private void initSettingsPopuptWindow() {
		// 获取自定义布局文件popupwindow_settings.xml的视图
		View popupWindow_view = LayoutInflater.from(this).inflate(
				R.layout.popupwindow_settings, null, false);
		// 创建PopupWindow实例,宽高均为WRAP_CONTENT
		settingsPopupWindow = new PopupWindow(popupWindow_view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		settingsPopupWindow.setOutsideTouchable(true);
		settingsPopupWindow.setTouchable(true);
		// A background drawable is set together with outside-touchable so that touches outside the
		// popup can close it.
		settingsPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Touches outside the popup close it and are consumed; all other touches pass through to
		// the popup's own views.
		settingsPopupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					settingsPopupWindow.dismiss();

					return true;
				}
				return false;
			}
		});
		popupWindow_view.findViewById(R.id.showContent).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						settingsPopupWindow.dismiss();
						if (((PhotoBroken) imageList.get(selectitem)).getIsVideo()) {
							JumpTools.JumpToPlayVideo(aContext,
									"file://"+((PhotoBroken) imageList.get(selectitem)).getPath(), "");
						} else {
							Intent intent = new Intent(aContext,
									ShowLocalPicsActivity.class);
							intent.putExtra(CommonData.INTENT_PHOTOPATH,
									((PhotoBroken) imageList.get(selectitem)).getPath());
							startActivity(intent);
						}
					}
				});
		popupWindow_view.findViewById(R.id.deleteContent).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						settingsPopupWindow.dismiss();
						// Removes the entry at selectitem from the shared draft list, so the saved
						// draft loses it as well.
						imageList.remove(selectitem);
						imageAdapter.notifyDataSetChanged();
					}
				});
	}

	public void takePhoto() {
		// 执行拍照前，应该先判断SD卡是否存在
		String SDState = Environment.getExternalStorageState();
		// The photo is written to external storage, so the camera is started only when that
		// storage is mounted; otherwise a toast is shown.
		if (SDState.equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + CommonData.UPLOADIMAGEPATH;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// 保存摄像头拍摄的照片名称
			capturePath = out_file_path + "/" + System.currentTimeMillis()
					+ ".jpg";
			// The file name is the current time in milliseconds with a .jpg suffix, under
			// CommonData.UPLOADIMAGEPATH.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(capturePath)));
			intent.putExtra(
					MediaStore.EXTRA_VIDEO_QUALITY,
					1);
			// 放入动作和返回码
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(aContext.getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}

	private void initPopuptWindow() {
		//获取自定义布局文件popupwindow_select.xml的视图  
        View popupWindow_view = LayoutInflater.from(this).inflate(R.layout.popupwindow_select, null, false);  
        //创建PopupWindow实例,宽高均为WRAP_CONTENT  
        mPopupWindow = new PopupWindow(popupWindow_view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);  
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setTouchable(true);
        // As in the settings popup, the background drawable lets outside touches close this popup.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchInterceptor(new View.OnTouchListener() {

			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mPopupWindow.dismiss();

					return true;
				}
				return false;
			}
		});
        // Gallery image picker; its result comes back under request code 2.
        popupWindow_view.findViewById(R.id.addPicDScard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				// 放入动作和返回码
				startActivityForResult(intent, 2);
				mPopupWindow.dismiss();
			}
		});
        // The camera photo goes through takePhoto, which returns under request code 1.
        popupWindow_view.findViewById(R.id.addPhotoCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePhoto();
				mPopupWindow.dismiss();
			}
		});
        // Video picker wrapped in a chooser; its result comes back under request code 4.
        popupWindow_view.findViewById(R.id.addVideoDScard).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("video/*");
				Intent wrapperIntent = Intent.createChooser(intent, null);
				aContext.startActivityForResult(wrapperIntent, 4);
				mPopupWindow.dismiss();
			}
		});
        // Video recorder; its result comes back under request code 3.
        popupWindow_view.findViewById(R.id.addVideoCamera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                aContext.startActivityForResult(intent, 3);
                mPopupWindow.dismiss();
			}
		});
	}

	/**
	 * Loads one page of the news list. A result of "1" builds the list and adapter when newsList
	 * is null or empty, and appends to it otherwise. A result of "2" shows the server's message,
	 * and a null result or an exception lowers pageIndex again.
	 */
	private class GetNewsList extends GetNewsListService {

		public GetNewsList() {
			super(NewsBrokenActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					try {
						if (null != result) {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								if (newsList == null || newsList.size() == 0) {
									newsList = UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class);
									newsAdapter = new NewsAdapter(aContext,
											newsList);
									lvBroken.setAdapter(newsAdapter);
									// The time of a first-page fill is recorded in shared
									// preferences under the name and key formed with the broken
									// suffix.
									UtilTools
											.setStringSharedPreferences(
													aContext,
													CommonData.SPREFRESHTIME
															+ broken,
													CommonData.SPREFRESHTIME
															+ broken,
													DateHelper.getNow());
								} else {
									newsList.addAll(UtilTools
											.getListFromJSONArray(
													jsonObject
															.getJSONArray("list"),
													new NNewsBean(),
													NNewsBean.class));
								}
								newsAdapter.notifyDataSetChanged();
								// The footer is switched to state 2 while allcount exceeds the
								// rows held, and to state 4 once all are loaded. For example, with
								// allcount 20 and 16 rows held, state 2 is used.
								if (jsonObject.getInt("allcount") > newsList
										.size()) {
									ViewTools.getMoreFooterView(aContext, 2,
											loadingFooter);
								} else {
									ViewTools.getMoreFooterView(aContext, 4,
											loadingFooter);
								}
							} else if (UtilTools.getJSONString("result",
									jsonObject).equals("2")) {
								// With result 2 the footer takes state 4 and the server's message
								// is shown as a toast.
								ViewTools.getMoreFooterView(aContext, 4,
										loadingFooter);
								ViewTools.showShortToast(aContext,
										jsonObject.getString("message"));
							}
						} else {
							// A null result means the requested page was not loaded, so the page
							// number goes back to the last page that was.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					} catch (Exception e) {
						if (pageIndex > 1) {
							pageIndex--;
						}
						ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					// The footer switches to state 1 when the request starts.
					ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
				}
			});
		}
	}

	/**
	 * Uploads imageList[index] as a single multipart part. The callback stores the returned path
	 * and then either uploads index + 1 or calls addNewsToServer after the last item. Each failure
	 * path cancels the notification, clears CommonData.isUploading, turns submit back on and hides
	 * the hint.
	 */
	private void upLoadFile(final String path, final int index) {
		final CustomMultipartEntity multipartContent = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						// Converts bytes sent into a percent of this file's entity. For example,
						// 50,000 of 200,000 bytes gives 25.
						float progress = num;
						try {
							int allProgess = (int) ((progress / (float) fileTotalSize) * 100);
							CommonData.isUploading = true;
							// Posts a redraw only when the gap to the last drawn percent grows
							// past the previous gap, or at 100. For example, with 3 drawn, a
							// previous gap of 1 and a new value of 5, the gap is 2, so 5 is
							// posted.
							if (allProgess - nowProgess > diffProgess
									|| allProgess == 100) {
								upHandler
										.sendEmptyMessage((int) ((num / (float) fileTotalSize) * 100));
							}
							diffProgess = allProgess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		FileBody bin = new FileBody(new File(((PhotoBroken) imageList.get(index)).getPath()));
		multipartContent.addPart(path, bin);

		// Measured after the part is added, so the total covers this file's multipart body.
		fileTotalSize = multipartContent.getContentLength();

		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		Intent intent = new Intent(aContext, NewsBrokenActivity.class);
		// Notification 4 is the one that upHandler updates and that the failure paths cancel. Its
		// intent reopens this activity.
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "都市快报", // 通知栏标题
				4, // 通知栏标示
				intent, // 通知跳转的intent
				contentView, false, false);

		new UploadFileService(aContext,
				new BaseRequestAsyncTask.RequestServerListener() {

					@Override
					public void onRequestServerEnd(Object result) {
						if (result != null) {
							try {
								// A missing or empty path counts as a failed upload.
								if (((JSONObject) result).get("path")
										.toString() != null
										&& !((JSONObject) result).get("path")
												.toString().equals("")) {
									// A video at index 0 is wrapped as "{$}path{$}", and a picture
									// at index 0 starts uploadUrls.
									if (index == 0) {
										if (((PhotoBroken) imageList.get(index)).getIsVideo()) {
											if (videoUrl == null) {
												videoUrl = "{$}"
														+ ((JSONObject) result)
																.get("path")
																.toString()
														+ "{$}";
											} else {
												videoUrl = ((JSONObject) result)
														.get("path").toString()
														+ "{$}";
											}
										} else {
											uploadUrls = ((JSONObject) result)
													.get("path").toString();
										}
									} else {
										// A video at a later index replaces videoUrl with its bare
										// path.
										if (((PhotoBroken) imageList.get(index)).getIsVideo()) {
											videoUrl = ((JSONObject) result)
													.get("path").toString();
										} else {
											// Pictures are appended with the "{$}" separator. For
											// example, items [video v, picture a, picture b] give
											// videoUrl "{$}v{$}" and uploadUrls "a{$}b".
											uploadUrls = (uploadUrls == null ? "" : uploadUrls + "{$}")
													+ ((JSONObject) result)
															.get("path")
															.toString();
										}
									}
									// The next upload starts only from this callback, so files go
									// one at a time in list order, and the form is sent after the
									// last one.
									if (index + 1 < imageList.size()) {
										upLoadFile(path, index + 1);
									} else {
										// 上传结束，写入数据库
										addNewsToServer();
									}
								} else {
									// Both an empty path and an exception restore the form, so the
									// user can submit again.
									ViewTools.showShortToast(aContext, "上传出错");
									notifiManager.cancel(4);
									CommonData.isUploading = false;
									btnRightBrokenNav.setClickable(true);
									rlhint.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								ViewTools.showShortToast(aContext, "上传出错");
								notifiManager.cancel(4);
								CommonData.isUploading = false;
								btnRightBrokenNav.setClickable(true);
								rlhint.setVisibility(View.GONE);
								e.printStackTrace();
							}
						} else {
							// A null result is reported as a network error and resets the same
							// upload state.
							ViewTools.showShortToast(aContext, "网络错误");
							notifiManager.cancel(4);
							rlhint.setVisibility(View.GONE);
							CommonData.isUploading = false;
							btnRightBrokenNav.setClickable(true);
						}
					}

					@Override
					public void onRequestServerBegin() {

					}
				}).execute(path, multipartContent);
	}

	/**
	 * Builds the final submission from the current field text, the location data in CommonData and
	 * the accumulated paths, then starts AddUploadNews.
	 */
	private void addNewsToServer() {
		JSONObject params = new JSONObject();
		try {
			// userid is included only when a user is logged in.
			if (UtilTools.isLogin()) {
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}
			params.put("uploadplace", etBrokenAddress.getText().toString());
			params.put("uploadcontent", etBrokenContent.getText().toString());
			params.put("phonenum", etBrokenTel.getText().toString());
			params.put("coordinate", CommonData.LOCATION_COORDINATE);
			params.put("location", CommonData.LOCATION_PROVINCE
					+ CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
			// With org.json, putting a null value removes the key, so when no picture or video was
			// uploaded the field is left out.
			params.put("uploadpicurl", uploadUrls);
			params.put("uploadvideourl", videoUrl);
			params.put("uploadtype", uploadTypeid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AddUploadNews().execute(params);
	}

	/**
	 * Handles the final submission. On "1" it clears the draft and finishes the screen; on "2" or
	 * "3" it shows a message and turns submit back on.
	 */
	private class AddUploadNews extends AddUploadnewsRequest {
		public AddUploadNews() {
			super(NewsBrokenActivity.this.aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
				}

				@Override
				public void onRequestServerEnd(Object result) {
					// The upload flag and the hint are cleared first, for any outcome including a
					// null result.
					CommonData.isUploading = false;
					rlhint.setVisibility(View.GONE);
					if (result != null) {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(aContext, "爆料成功");
								// A logged-in user also gets points for the submission.
								if (UtilTools.isLogin()) {
									PointUtil.addPoint(aContext, "爆料");
								}
								// A new draft list and empty strings mean the next instance starts
								// blank. This activity's imageList still refers to the old list.
								UploadData.imageList = new ArrayList<BaseBean>();
								UploadData.newBrokenContent = "";
								UploadData.newBrokenAddress = "";
								UploadData.newBrokenTel = "";
								CommonData.context.finish();
							}
							// These checks are separate ifs, so only the branch matching the
							// result code acts.
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext, jsonObject.getString("message"));
								btnRightBrokenNav.setClickable(true);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								btnRightBrokenNav.setClickable(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
							notifiManager.cancel(4);
							CommonData.isUploading = false;
							btnRightBrokenNav.setClickable(true);
						}
					}
				}
			});
		}

	}

	/**
	 * Shows attachment thumbnails plus one add cell, up to 12 cells in all.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<BaseBean> imageList;

		public ImageAdapter(Context context, List<BaseBean> list) {
			mContext = context;
			imageList = list;
		}

		public int getCount() {
			if (imageList != null) {
				// Below 12 items one add cell is appended, so 11 items give 12 cells with the add
				// cell at position 11. At 12 items there are 12 cells and no add cell.
				if (imageList.size() < 12) {
					return imageList.size() + 1;
				}
				return 12;
			} else {
				return 1;
			}
		}

		/**
		 * Returns the position itself; the grid's click handler reads imageList directly.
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
				convertView = mInflater.inflate(R.layout.broken_pic_item, null,
						false);
				holder.ivBrokenPic = (ImageView) convertView
						.findViewById(R.id.ivBrokenPic);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (imageList != null && imageList.size() > 0) {
				// The position just past the list shows the add icon, and an empty or null list
				// shows only that icon.
				if (position == imageList.size()) {
					holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
				} else {
					holder.ivBrokenPic.setImageBitmap(((PhotoBroken) imageList
							.get(position)).getBitmap());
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

	/**
	 * Binds each NNewsBean's title, formatted creation time and comment count into a
	 * news_brokennews_item row.
	 */
	public class NewsAdapter extends BaseAdapter {

		private Context context;
		private List<BaseBean> list;

		public NewsAdapter(Context context, List<BaseBean> list) {
			this.context = context;
			this.list = list;
		}

		@Override
		public int getCount() {
			// A null list shows no rows.
			return list != null ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.news_brokennews_item, null, false);
				holder.newstitle = (TextView) convertView
						.findViewById(R.id.newstitle);
				holder.newsTime = (TextView) convertView
						.findViewById(R.id.newsTime);
				holder.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holder.ivMarkComment = (ImageView) convertView
						.findViewById(R.id.ivMarkComment);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list != null && list.size() > 0) {
				NNewsBean bean = (NNewsBean) list.get(position);
				holder.newstitle.setText(bean.getNewstitle());
				holder.newsTime.setText(DateHelper.getNewsCreateTime(bean
						.getCreatetime()));
				// The count and its marker icon are shown only when the bean has a comment count;
				// otherwise both are hidden, so reused rows do not keep old values.
				if(bean.getCommentnum()!=null){
					holder.tvCommentNum.setText(NStringTools.GetResultString(bean.getCommentnum().toString(), ""));
					holder.tvCommentNum.setVisibility(View.VISIBLE);
					holder.ivMarkComment.setVisibility(View.VISIBLE);
					
				}else{
					holder.tvCommentNum.setVisibility(View.GONE);
					holder.ivMarkComment.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			TextView newstitle;
			TextView newsTime;
			TextView tvCommentNum;
			ImageView ivMarkComment;
		}

	}

}
