/*
 * Collects a job-seeking post (a title, a summary, three choices picked from dialogs and a grid of
 * photos) and submits it to the server. Form values are mirrored into static fields of UploadData
 * and CommonData, so a draft and an upload in progress outlive this activity instance. Each photo
 * goes through a gallery pick or camera capture, then through HelperEditImageActivity, before it
 * is added to the shared image list. On submit, the photos upload one at a time, each callback
 * starting the next. After the last one, addNewsToServer posts the record with the collected
 * server paths, and AddUploadNews handles the reply.
 */
package com.solsano.kbandroid.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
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

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitJobActivity extends BaseActivity{
	
	/**
	 * Three request codes: a gallery pick, a camera capture, and the return from
	 * HelperEditImageActivity. Both picking paths end in REQUESTCODE_FINAL, and only that branch
	 * adds an image.
	 */
	protected int REQUESTCODE_SDCARD=1000,REQUESTCODE_CAMERA=1001;
	private int REQUESTCODE_FINAL=1002;
	
	private Button btnLeft;
	/**
	 * Static, so each new instance overwrites it in initView. Upload callbacks started by an
	 * earlier instance then act on the newest instance's button; the same holds for rlhint.
	 */
	private static Button btnSubmit;
	private TextView et_title;
	
	private Button btn_1,btn_2,btn_3;
	private TextView et_summary;
	private AlertDialog.Builder dialog1,dialog2,dialog3;
	private String[] items1 = new String[] { "金融", "计算机","建筑"};
	private String[] items2 = new String[] { "1年以内", "1-3年","3年以上"};
	private String[] items3 = new String[] { "大专", "本科","研究生以上","其它"};
	
	private GridViewInScroll gv_add;
	private PopupWindow window_add,window_add2;
	
	public static int imageCount;
	/**
	 * Assigned the same list object as UploadData.imageList_job in initData. Adds and removes here
	 * therefore change that static list, and clearing it on success empties this one.
	 */
	private List<BaseBean> imageList;
	
	private ImageAdapter adapter;
	/**
	 * Holds the camera output path between takePhoto and the REQUESTCODE_CAMERA result. It is then
	 * overwritten with the edited path returned under REQUESTCODE_FINAL.
	 */
	private static String capturePath;
	private static RelativeLayout rlhint;
	
	private long fileTotalSize;
	private NotificationManager notifiManager;
	private Notification notification;
	private RemoteViews contentView;
	private Handler upHandler;
	/**
	 * nowProgess is the last percentage the handler applied and diffProgess the last step size;
	 * together they throttle notification updates.
	 */
	private int nowProgess=0,diffProgess=0;
	private LoginUserBean userBean;
	
	/**
	 * uploadUrls collects server paths of non-video entries joined by "{$}", and videoUrl keeps
	 * the last video path. Both are reset to null on every submit.
	 */
	private String uploadUrls=null;
	private String videoUrl=null;
	private int uploadTypeid = 2;//求职专区
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so the AddUploadNews success callback can finish whichever instance is
		// current.
		CommonData.context_job=this;
		initData();
		initView();
		initListeners();
		// The flag is set by the upload progress listener and cleared when the chain ends. While
		// it is set, a recreated screen shows the hint and keeps submit locked.
		if(CommonData.isUploading_job){
			rlhint.setVisibility(View.VISIBLE);
			btnSubmit.setClickable(false);
		}else{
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
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Created during onCreate, so it runs on the main thread and lets progress reports touch
		// the notification views. msg.what is a percentage from 0 to 100. At 100 the notification
		// with id 4 is removed and both throttle counters are reset for the next file.
		upHandler = new Handler() {
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容" + msg.what + "%");
				notifiManager.notify(4, notification);
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess=0;
					diffProgess=0;
				}
			};
		};
		
		// Each dialog stores the picked label in UploadData, where the submit check reads it, and
		// shows it on its button. btn_1 to btn_3 are assigned later in initView, before any dialog
		// can be shown.
		dialog1 = new AlertDialog.Builder(aContext).setTitle("类别").setItems(
				items1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UploadData.submit_job_spicies=items1[which];
						btn_1.setText(items1[which]);
					}
				});
		
		dialog2 = new AlertDialog.Builder(aContext).setTitle("经验").setItems(
				items2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UploadData.submit_job_experience=items2[which];
						btn_2.setText(items2[which]);
					}
				});
		
		dialog3 = new AlertDialog.Builder(aContext).setTitle("学历").setItems(
				items3, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						UploadData.submit_job_education=items3[which];
						btn_3.setText(items3[which]);
					}
				});
		
		imageList=UploadData.imageList_job;
		
		adapter=new ImageAdapter(aContext, imageList);
		
		initWindowAdd();
	}
	@Override
	protected void initView() {
		
		// Restores the draft from UploadData. An empty choice string leaves the button's layout
		// text in place.
		setContentView(R.layout.activity_submit_job);
		
		btnLeft=(Button)findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		
		((TextView)findViewById(R.id.tvCenterTitle)).setText("求职专区");
		
		btnSubmit=(Button)findViewById(R.id.btnRightBrokenCommit);
		btnSubmit.setVisibility(View.VISIBLE);
		
		et_title=(TextView)findViewById(R.id.et_submit_exchange_title);
		btn_1=(Button)findViewById(R.id.btn_choose1);
		btn_2=(Button)findViewById(R.id.btn_choose2);
		btn_3=(Button)findViewById(R.id.btn_choose3);
		et_summary=(TextView)findViewById(R.id.et_submit_exchange_summary);
		gv_add=(GridViewInScroll)findViewById(R.id.gv_submit_exchange);
		rlhint=(RelativeLayout)findViewById(R.id.rlhint);
		
		et_title.setText(UploadData.submit_job_job);
		et_summary.setText(UploadData.submit_job_introduction);
		
		if(!"".equals(UploadData.submit_job_spicies)){
			btn_1.setText(UploadData.submit_job_spicies);
		}
		if(!"".equals(UploadData.submit_job_experience)){
			btn_2.setText(UploadData.submit_job_experience);
		}
		if(!"".equals(UploadData.submit_job_education)){
			btn_3.setText(UploadData.submit_job_education);
		}
		gv_add.setAdapter(adapter);
	}
	
	private void initListeners() {
		btnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});
		
		btn_1.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog1.show();
			}
		});
		
		btn_2.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog2.show();
			}
		});
		
		btn_3.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				dialog3.show();
			}
		});
		
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Title, summary and all three choices must be non-empty; photos are optional.
				if (!"".equals(et_title.getText().toString())
						&& !"".equals(et_summary.getText().toString())
						&&!"".equals(UploadData.submit_job_spicies)
						&&!"".equals(UploadData.submit_job_experience)
						&&!"".equals(UploadData.submit_job_education)) {
					Toast.makeText(aContext, "提交", Toast.LENGTH_LONG).show();
					rlhint.setVisibility(View.VISIBLE);
					uploadUrls=null;
					videoUrl=null;
					// With photos, the chain starts at index 0 and uses "androidupload" as both
					// the request argument and the multipart field name. Without photos, the
					// record is posted at once. In both cases submit stays disabled until a
					// callback re-enables it.
					if (imageList != null && imageList.size() != 0) {
						String path="androidupload";
						upLoadFile(path,0);
						
						btnSubmit.setClickable(false);
					} else {
						addNewsToServer();
						btnSubmit.setClickable(false);
					}
					
				} else {
					Toast.makeText(aContext, "信息不完整", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		gv_add.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				
				
				// A position equal to the list size is the trailing add tile drawn by
				// ImageAdapter. Any lower position is an existing photo and opens a view/delete
				// popup bound to that position.
				if (position == imageList.size()) {
					window_add.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				} else if (imageList.size() > 0) {
					getWindowAdd(position);
					window_add2.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}
			}
		});
	}
	
	/**
	 * Builds the add popup once and reuses it. The fourth constructor argument makes it focusable,
	 * and a touch reported as ACTION_OUTSIDE dismisses it.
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
				takePhoto();
			}
		});
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yellow));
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
	 * Builds a new popup on every tap so the listeners capture that tap's position. It reuses the
	 * add layout with its two buttons relabelled for viewing and deleting.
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
				Intent intent = new Intent(aContext,ShowLocalPicsActivity.class);
				// Every entry is added in onActivityResult as a PhotoBroken, so the cast holds for
				// items added there.
				intent.putExtra(CommonData.INTENT_PHOTOPATH, ((PhotoBroken) imageList.get(position)).getPath());
				startActivity(intent);
				window.dismiss();
			}
		});
		bt_addCamera.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the entry from the shared static list, so the draft loses it too; the
				// grid then redraws with one fewer cell.
				imageList.remove(position);
				adapter.notifyDataSetChanged();
				window.dismiss();
			}
		});
		window.setOutsideTouchable(true);
		window.setTouchable(true);
		window.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.yellow));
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
	
	public void takePhoto() {
		// Requires mounted external storage. The file name is the current time in milliseconds
		// under UPLOADIMAGEPATH, and the camera is told to write there through EXTRA_OUTPUT.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + CommonData.UPLOADIMAGEPATH;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			capturePath = out_file_path + "/" + System.currentTimeMillis()
					+ ".jpg";
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(capturePath)));
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, REQUESTCODE_CAMERA);
		} else {
			Toast.makeText(aContext.getApplicationContext(), "请确认已经插入SD卡",
					Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resolves the picked content Uri to a file path by reading the DATA column of the first
		// row.
		if (resultCode == Activity.RESULT_OK && requestCode==REQUESTCODE_SDCARD) {
			Uri uri = data.getData();
			try {
				String[] pojo = {MediaStore.Images.Media.DATA};
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
				if (cursor != null) {
					int colunm_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String path=cursor.getString(colunm_index);
					
					// A case-insensitive suffix check with no dot, so "photo.JPG" and "photo.jpeg" are accepted.
					String lowerPath = path.toLowerCase();
					if (lowerPath.endsWith("jpg") || lowerPath.endsWith("jpeg") || lowerPath.endsWith("png")) {
						
						Intent intent=new Intent(aContext,HelperEditImageActivity.class);
						intent.putExtra("path", path);
						intent.putExtra("pathfrom", "submitjob");
						
						startActivityForResult(intent, REQUESTCODE_FINAL);
					}else{
						ViewTools.showShortToast(aContext, "您选择的不是图片");
					}
					
				}else{
					ViewTools.showShortToast(aContext, "获取图片失败");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The returned intent is not read here; the image is expected at capturePath, where
		// takePhoto told the camera to write.
		if (resultCode == Activity.RESULT_OK && requestCode==REQUESTCODE_CAMERA) {
			Intent intent=new Intent(aContext,HelperEditImageActivity.class);
			intent.putExtra("path", capturePath);
			intent.putExtra("pathfrom", "submitjob");
			
			startActivityForResult(intent, REQUESTCODE_FINAL);
		}
		if (resultCode == Activity.RESULT_OK && requestCode==REQUESTCODE_FINAL) {
			
			// The editor returns the final file path in the "path" extra.
			capturePath=data.getStringExtra("path");
			
			File mfile = new File(capturePath);
			// Unlike the gallery check, this one is case-sensitive and has no "jpeg" option, so
			// "a.JPG" or "a.jpeg" is rejected here.
			if(mfile.exists()&&(capturePath.endsWith("jpg")||capturePath.endsWith("png"))){
				Bitmap bitmap = ImageTools.getimage(capturePath);
				
				DisplayMetrics outMetrics = new DisplayMetrics(); 
				aContext.getWindowManager().getDefaultDisplay().getMetrics(outMetrics); 
				float density = outMetrics.density;
				
				// Thumbnail side of 70 density-independent pixels: at density 2.0 this gives 140
				// by 140 pixels.
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) (70*density), (int) (70*density));
				
				
				imageList.add(new PhotoBroken(capturePath,bitmap,false));
			
				adapter.notifyDataSetChanged();
				
			}else{
				ViewTools.showShortToast(aContext, "获取图片失败");
			}
			
		}	
		
	}
	
	/**
	 * Uploads imageList[index] as one multipart part and continues the chain from the server
	 * callback. A non-empty "path" moves to index+1, or to addNewsToServer after the last entry. A
	 * null result, a missing path or an exception stops the chain: the notification is cancelled,
	 * the flag cleared, the hint hidden and submit re-enabled.
	 */
	private void upLoadFile(final String path,final int index){
		CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(
				new ProgressListener() {
					@Override
					public void transferred(long num) {
						
						try {
							// Percentage of bytes sent, for example 51200 of 204800 gives 25. A
							// value is posted only when its rise over nowProgess exceeds the
							// previous step, or when it reaches 100. With nowProgess 10 and
							// diffProgess 3, 14 is posted (step 4) but 13 is not (step 3).
							int progess =  (int) ((float) num / fileTotalSize * 100);
							CommonData.isUploading_job=true;
							if ((progess - nowProgess) > diffProgess || progess == 100) {
								upHandler.sendEmptyMessage((int) ((float) num /
										fileTotalSize * 100));
							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
		FileBody bin = new FileBody(new File(((PhotoBroken) imageList.get(index)).getPath()));
		customMultipartEntity.addPart(path, bin);

		// Measured after the part is added, so the total covers the whole multipart body that
		// transferred counts against.
		fileTotalSize = customMultipartEntity.getContentLength();
		
		contentView = new RemoteViews(aContext.getPackageName(),
				R.layout.uploadnotification);
		contentView.setImageViewResource(R.id.ivNotify, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.title, "正在上传图片");
		contentView.setProgressBar(R.id.pb, 100, 0, false);
		Intent intent = new Intent(aContext, SubmitJobActivity.class);
		// Id 4 is the one every notify and cancel call in this class uses.
		notification = UtilTools.startUploadNotify(aContext,
				R.drawable.ic_launcher, "正在上传图片", "示例新闻", 4, intent, contentView, false,
				false);

		new UploadFileService(aContext, new RequestServerListener() {
			@Override
			public void onRequestServerEnd(Object result) {
				
				if (result != null) {
					try {
						// A missing or empty "path" ends the chain as a failed upload does.
						if(((JSONObject) result).get("path").toString()!=null
								&&!((JSONObject) result).get("path").toString().equals("")){
							
							// Index 0 starts uploadUrls afresh; later non-video entries append
							// with "{$}", for example "a.jpg{$}b.jpg".
							if(index==0){
								if(((PhotoBroken) imageList.get(index)).getIsVideo()){
									videoUrl=((JSONObject) result).get("path").toString();
								}else{
									uploadUrls=((JSONObject) result).get("path").toString();
								}
							}else{
								if(((PhotoBroken) imageList.get(index)).getIsVideo()){
									videoUrl=((JSONObject) result).get("path").toString();
								}else{
								    uploadUrls+="{$}"+((JSONObject) result).get("path").toString();
								}
								
							}
							if(index+1 < imageList.size()){
								upLoadFile(path, index+1);
							}else{
								addNewsToServer();
							}	

						} else {
							ViewTools.showShortToast(aContext, "上传出错");
							notifiManager.cancel(4);
							CommonData.isUploading_job = false;
							btnSubmit.setClickable(true);
							rlhint.setVisibility(View.GONE);
						}
					} catch (Exception e) {
						ViewTools.showShortToast(aContext, "上传出错");
						notifiManager.cancel(4);
						CommonData.isUploading_job = false;
						btnSubmit.setClickable(true);
						rlhint.setVisibility(View.GONE);
						e.printStackTrace();
					}
				}else{
					ViewTools.showShortToast(aContext, "网络错误");
					notifiManager.cancel(4);
					rlhint.setVisibility(View.GONE);
					CommonData.isUploading_job = false;
					btnSubmit.setClickable(true);
				}
			}
			@Override
			public void onRequestServerBegin() {
				
			}
		}).execute(path, customMultipartEntity);
	}
	
	/**
	 * Reply handler for the final post. The upload flag and hint are cleared before the result is
	 * read. Result "1" wipes the draft statics and finishes the registered instance. "2" shows the
	 * server's message and "3" a server error; both re-enable submit.
	 */
	private class AddUploadNews extends AddUploadnewsRequest{
		
		public AddUploadNews() {
			super(aContext, new RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object result) {
					CommonData.isUploading_job = false;
					rlhint.setVisibility(View.GONE);
					if(result!=null){
						try{
							JSONObject jsonObject = (JSONObject) result;
							if(UtilTools.getJSONString("result", jsonObject).equals("1")){
								ViewTools.showShortToast(aContext, "提交成功");
								UploadData.imageList_job.clear();
								// Clearing these before finish matters, because onDestroy copies
								// the text fields back into UploadData; the text views are emptied
								// for the same reason.
								UploadData.submit_job_job = "";
								UploadData.submit_job_introduction = "";
								UploadData.submit_job_spicies="";
								UploadData.submit_job_experience="";
								UploadData.submit_job_education="";
								et_title.setText("");
								et_summary.setText("");
								CommonData.context_job.finish();
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("2")){
								ViewTools.showShortToast(aContext, UtilTools.getJSONString("message", jsonObject));
								btnSubmit.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
							if(UtilTools.getJSONString("result", jsonObject).equals("3")){//服务器出错
								ViewTools.showShortToast(aContext, "服务器错误");
								btnSubmit.setClickable(true);
								rlhint.setVisibility(View.GONE);
							}
						}catch(Exception e){
							e.printStackTrace();
							notifiManager.cancel(4);
							CommonData.isUploading_job = false;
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
	
	/**
	 * Builds the record from the form, location data in CommonData and the collected paths. userid
	 * is sent only when a user is logged in. With org.json, putting a null value removes the key,
	 * so posts without photos or without video omit uploadpicurl or uploadvideourl.
	 */
	private void addNewsToServer(){
		JSONObject params = new JSONObject();
		try{
			if(UtilTools.isLogin()){
				userBean = BaseApplication.getLoginUserBean();
				params.put("userid", userBean.getUserid());
			}	
			params.put("uploadtitle", et_title.getText().toString());
			params.put("uploadcontent", et_summary.getText().toString());
			params.put("coordinate", CommonData.LOCATION_COORDINATE);
			params.put("location", CommonData.LOCATION_PROVINCE + CommonData.LOCATION_CITY + CommonData.LOCATION_DISTRICT);
			params.put("uploadpicurl", uploadUrls);
			params.put("uploadvideourl", videoUrl);
			params.put("uploadtype", uploadTypeid);
			
		
		}catch(JSONException e){
			e.printStackTrace();
		}
		new AddUploadNews().execute(new JSONObject[]{params});
	}
	
	@Override	
	protected void onDestroy() {
		super.onDestroy();
		// Saves the text fields so the next instance's initView restores them. The choices need no
		// saving here because their dialogs already store them.
		UploadData.submit_job_job=et_title.getText().toString();
		UploadData.submit_job_introduction=et_summary.getText().toString();
	}
	
	public class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<BaseBean> imageList;
		
		public ImageAdapter(Context aContext,List<BaseBean> imageList) {
			this.mContext = aContext;
			this.imageList = imageList;
		}

		public int getCount() {
			if(imageList!=null){
				// One cell per photo plus the add tile, capped at 12. Five photos give 6 cells, 11
				// give 12 with the add tile last, and 12 or more give 12 cells and no add tile. A
				// null list shows only the add tile.
				return imageList.size() < 12 ? imageList.size() + 1 : 12;
			}else{
				return 1;
			}
		}

		/**
		 * Item and id are both the position; getView reads the list directly instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, final ViewGroup parent) {
			ViewHolder holder;
			// Reuses the recycled cell and its cached ImageView when the grid passes one in.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.broken_pic_item, null,false);
				holder.ivBrokenPic = (ImageView) convertView.findViewById(R.id.ivBrokenPic);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Draws the add icon for the cell one past the last photo, or for the only cell when
			// the list is null or empty.
			if (imageList != null&&imageList.size()>0) {
				if (position == imageList.size()) {
					holder.ivBrokenPic.setImageResource(R.drawable.broken_add_photo);
				} else {
					holder.ivBrokenPic.setImageBitmap(((PhotoBroken)imageList.get(position)).getBitmap());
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
	
}
