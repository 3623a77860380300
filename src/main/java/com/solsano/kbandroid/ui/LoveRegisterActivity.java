/*
 * Collects a dating registration form, requires a photo, uploads that photo as a multipart file
 * and then posts the form as JSON. A photo is chosen with a gallery picker (request 2), resolved
 * to a file path through MediaStore, and handed to HelperEditImageActivity; its result
 * (REQUESTCODE_FINAL) sets portraitPath and shows a thumbnail on the upload button. On submit,
 * validateInfoSuccess gates upLoadFile, whose success callback stores the server path in
 * uploadPortraitUrl and calls submitRegister, which sends the JSON through AddUploadNews. Upload
 * progress goes from the entity's listener through upHandler into notification id 4, with
 * nowProgess and diffProgess shared between them to limit updates.
 */
package com.solsano.kbandroid.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RemoteViews;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.request.AddUploadnewsRequest;
import com.solsano.kbandroid.request.UploadFileService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonIntentData;
import com.solsano.own.tools.CustomMultipartEntity;
import com.solsano.own.tools.ImageTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.io.File;
import java.util.regex.Pattern;

import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoveRegisterActivity extends BaseActivity {
	private EditText etNickname, etPhone, etAddress, etHeartWords, etAge,
			etHeight, etSalary, etProfession, etIsmarry;
	private NotificationManager notifiManager;
	/**
	 * Overwritten in initData by the intent extra. In submitRegister, 1 selects classid 66 and
	 * anything else selects 67.
	 */
	private Integer sex = 1;// 1--male,0--female
	private Button btnSubmit, btnMale, btnFemale, btnUploadPortrait, btnLeft;
	private RadioButton rbtnEdugao, rbtnEduzhuan, rbtnEduben, rbtnEdushuo,
			rbtnEdubo, rbtnEduliu, rbtnEduqita;
	/**
	 * Stays empty until an education button is clicked, and is sent as "graduate" even when empty,
	 * since validation does not check it.
	 */
	private String education = "";
	/**
	 * Both are built in upLoadFile and used by upHandler. Progress messages are only sent after
	 * upLoadFile has set them.
	 */
	private RemoteViews contentView;
	private Notification notification;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loveregister);
		notifiManager = (NotificationManager) aContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// initData runs before refreshSexButtonSate so the sex passed in the intent is drawn.
		// initView must run before initViewSetting because the listeners are attached to the views
		// it looks up.
		initData();
		initView();
		initViewSetting();
		refreshSexButtonSate();
		// msg.what is a percentage from 0 to 100. At 100 the notification is cancelled and both
		// progress counters are reset to 0, ready for the next upload.
		upHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				nowProgess = msg.what;
				contentView.setProgressBar(R.id.pb, 100, msg.what, false);
				contentView.setTextViewText(R.id.title, "正在上传内容"
						+ msg.what + "%");
				notifiManager.notify(4, notification);
				if (msg.what == 100) {
					notifiManager.cancel(4);
					nowProgess = 0;
					diffProgess = 0;
				}
			}
		};
	}

	@Override
	protected void initView() {

		findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_love);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnUploadPortrait = (Button) findViewById(R.id.btnUploadPortrait);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnMale = (Button) findViewById(R.id.btnMale);
		btnFemale = (Button) findViewById(R.id.btnFemale);
		etNickname = (EditText) findViewById(R.id.etNickname);
		etPhone = (EditText) findViewById(R.id.etPhone);
		etAge = (EditText) findViewById(R.id.etAge);
		etHeight = (EditText) findViewById(R.id.etHeight);
		etSalary = (EditText) findViewById(R.id.etSalary);
		etProfession = (EditText) findViewById(R.id.etProfession);
		etIsmarry = (EditText) findViewById(R.id.etIsmarry);
		etAddress = (EditText) findViewById(R.id.etAddress);
		etHeartWords = (EditText) findViewById(R.id.etHeartWords);
		rbtnEdugao = (RadioButton) findViewById(R.id.rbtnEdugao);
		rbtnEduzhuan = (RadioButton) findViewById(R.id.rbtnEduzhuan);
		rbtnEduben = (RadioButton) findViewById(R.id.rbtnEduben);
		rbtnEdushuo = (RadioButton) findViewById(R.id.rbtnEdushuo);
		rbtnEdubo = (RadioButton) findViewById(R.id.rbtnEdubo);
		rbtnEduliu = (RadioButton) findViewById(R.id.rbtnEduliu);
		rbtnEduqita = (RadioButton) findViewById(R.id.rbtnEduqita);
	}

	protected void initViewSetting() {
		// Request code 2 is handled in onActivityResult, which turns the picked Uri into a file
		// path.
		btnUploadPortrait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, 2);
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateInfoSuccess()) {
					if (portraitPath != null) {
						upLoadFile("androidupload");
					} else {
						submitRegister();
					}
				}
			}
		});
		btnMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 1;
				refreshSexButtonSate();
			}
		});
		btnFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 0;
				refreshSexButtonSate();
			}
		});
		// Each education listener unchecks the others through radioButtonSwitch and stores the
		// Chinese label that submitRegister sends as "graduate".
		rbtnEdugao.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEdugao);
				education = "高中";
			}
		});
		rbtnEduzhuan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEduzhuan);
				education = "专科";
			}
		});
		rbtnEduben.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEduben);
				education = "本科";
			}
		});
		rbtnEdushuo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEdushuo);
				education = "硕士";
			}
		});
		rbtnEdubo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEdubo);
				education = "博士";
			}
		});
		rbtnEduliu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEduliu);
				education = "留学";
			}
		});
		rbtnEduqita.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				radioButtonSwitch(rbtnEduqita);
				education = "其他";
			}
		});
	}

	/**
	 * Compares the clicked id with each of the seven ids. The matching button is checked and every
	 * other one is unchecked, so exactly one stays checked.
	 */
	private void radioButtonSwitch(RadioButton radioBtn) {
		int radioId = radioBtn.getId();
		if (radioId == R.id.rbtnEdugao) {
			rbtnEdugao.setChecked(true);
		} else {
			rbtnEdugao.setChecked(false);
		}
		if (radioId == R.id.rbtnEduzhuan) {
			rbtnEduzhuan.setChecked(true);
		} else {
			rbtnEduzhuan.setChecked(false);
		}
		if (radioId == R.id.rbtnEduben) {
			rbtnEduben.setChecked(true);
		} else {
			rbtnEduben.setChecked(false);
		}
		if (radioId == R.id.rbtnEdushuo) {
			rbtnEdushuo.setChecked(true);
		} else {
			rbtnEdushuo.setChecked(false);
		}
		if (radioId == R.id.rbtnEdubo) {
			rbtnEdubo.setChecked(true);
		} else {
			rbtnEdubo.setChecked(false);
		}
		if (radioId == R.id.rbtnEduliu) {
			rbtnEduliu.setChecked(true);
		} else {
			rbtnEduliu.setChecked(false);
		}
		if (radioId == R.id.rbtnEduqita) {
			rbtnEduqita.setChecked(true);
		} else {
			rbtnEduqita.setChecked(false);
		}
	}

	/**
	 * Sex 1 gives the male button its normal drawable and the female button its pressed one; any
	 * other value swaps them.
	 */
	private void refreshSexButtonSate() {
		if (sex == 1) {
			btnMale.setBackgroundResource(R.drawable.kuailove_male_btn_normal);
			btnFemale
					.setBackgroundResource(R.drawable.kuailove_female_btn_press);
		} else {
			btnMale.setBackgroundResource(R.drawable.kuailove_male_btn_press);
			btnFemale
					.setBackgroundResource(R.drawable.kuailove_female_btn_normal);
		}
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		// Defaults to 1 when the extra is absent. Removing the extra means later reads of this
		// intent fall back to that default.
		sex = intent.getIntExtra(CommonIntentData.KUAILOVE_RegistSex, 1);
		intent.removeExtra(CommonIntentData.KUAILOVE_RegistSex);
	}

	/**
	 * Server-side path returned by a successful photo upload. It stays null until then, and is
	 * sent as "uploadpicurl".
	 */
	private String uploadPortraitUrl;
	/**
	 * Content length of the multipart entity, used as the denominator of the progress percentage.
	 */
	private long fileTotalSize;
	/**
	 * Local path of the edited image. It is set only in the REQUESTCODE_FINAL branch of
	 * onActivityResult.
	 */
	private String portraitPath;
	/**
	 * Created in the photo upload's begin callback and reused by AddUploadNews, so one dialog
	 * covers both requests.
	 */
	ProgressDialog progressDialog;
	private Handler upHandler;

	/**
	 * path is used both as the multipart part name and as the first argument to
	 * UploadFileService.execute.
	 */
	private void upLoadFile(String path) {
		CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(
				new CustomMultipartEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						try {
							// Float division keeps the fraction from truncating to 0. For example,
							// 512 bytes of a 2048-byte entity gives 0.25 × 100 = 25.
							int progess = (int) (((float) num / fileTotalSize) * 100);
							CommonData.isUploading = true;
							// A message is sent only when the jump since the last handled value
							// exceeds the previous jump, or at 100. Starting from 0 and 0, a
							// reading of 3 is sent and diffProgess becomes 3. Once the handler has
							// set nowProgess to 3, a reading of 5 gives 2, which is not above 3,
							// so it is skipped and diffProgess becomes 2.
							if ((progess - nowProgess > diffProgess)
									|| progess == 100) {
								upHandler.sendEmptyMessage((int) (((float) num / fileTotalSize) * 100));
							}
							diffProgess = progess - nowProgess;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
		if (portraitPath == null) {
			ViewTools.showShortToast(aContext, "图片地址出错");
		} else {
			// The file sent is portraitPath, which is set only once the edited image has been
			// accepted.
			FileBody bin = new FileBody(new File(portraitPath));
			customMultipartEntity.addPart(path, bin);
			// Must follow addPart, or the length would not include the file and the percentages
			// would be wrong.
			fileTotalSize = customMultipartEntity.getContentLength();
			// The notification layout starts with the icon, a title and an empty bar. Id 4 is the
			// same notification that upHandler updates and the failure paths cancel.
			contentView = new RemoteViews(aContext.getPackageName(),
					R.layout.uploadnotification);
			contentView.setImageViewResource(R.id.ivNotify,
					R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.title, "正在上传图片");
			contentView.setProgressBar(R.id.pb, 100, 0, false);
			Intent intent = new Intent(aContext, LoveRegisterActivity.class);
			notification = UtilTools.startUploadNotify(aContext,
					R.drawable.ic_launcher, "正在上传图片", "都市快报", 4, intent,
					contentView, false, false);
			new UploadFileService(aContext,
					new BaseRequestAsyncTask.RequestServerListener() {
						@Override
						public void onRequestServerEnd(Object result) {
							// A null result means a network error. A JSON result with a non-empty
							// "path" continues to the form post. Anything else, including a
							// missing key or a failed cast that throws, is an upload error. Every
							// failure branch closes the dialog, cancels notification 4, clears
							// isUploading and re-enables the photo button.
							if (result != null) {
								try {
									if (((JSONObject) result).get("path").toString() != null
											&& !((JSONObject) result)
													.get("path").toString()
													.equals("")) {
										uploadPortraitUrl = ((JSONObject) result)
												.get("path").toString();
										// The form is posted only after the photo URL is known, so
										// it can carry uploadpicurl.
										submitRegister();
									} else {
										if (progressDialog.isShowing()) {
											progressDialog.dismiss();
										}
										ViewTools.showShortToast(aContext, "图片上传出错");
										notifiManager.cancel(4);
										CommonData.isUploading = false;
										btnUploadPortrait.setClickable(true);
									}
								} catch (Exception e) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									ViewTools.showShortToast(aContext, "图片上传出错");
									notifiManager.cancel(4);
									CommonData.isUploading = false;
									btnUploadPortrait.setClickable(true);
									e.printStackTrace();
								}
							} else {
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								ViewTools.showShortToast(aContext, "网络错误");
								notifiManager.cancel(4);
								CommonData.isUploading = false;
								btnUploadPortrait.setClickable(true);
							}
						}

						@Override
						public void onRequestServerBegin() {
							// Stored in the field so that AddUploadNews's begin callback sees it
							// showing and does not open a second dialog.
							progressDialog = ViewTools.showLoading(aContext,
									"正在上传...");
						}
					}).execute(path, customMultipartEntity);
		}
	}

	/**
	 * Returns true when the field is empty, meaning invalid. It also shows "<name> cannot be
	 * empty" and moves focus to the field.
	 */
	private boolean validateDataIsNull(EditText editText, String name) {
		if (UtilTools.isNullOrEmpty(editText.getText().toString())) {
			ViewTools.showShortToast(aContext, name + "不能为空");
			editText.requestFocus();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The whole string must match [0-9]*, so "25" passes, while "-5", "2.5" and " 25" fail. The
	 * empty string also matches, which is why callers check for emptiness first.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	/**
	 * Stops at the first failed check and shows its reason. The phone check looks only at length
	 * (7 to 12 characters), not at digits. Heart words and education are not checked.
	 */
	private boolean validateInfoSuccess() {
		// A photo is required. portraitPath is set only when the edited image is accepted.
		if (portraitPath == null) {
			ViewTools.showShortToast(aContext, "请上传照片");
			return false;
		}
		if (validateDataIsNull(etNickname, "昵称")) {
			return false;
		}
		if (validateDataIsNull(etPhone, "联系方式")) {
			return false;
		}
		String phone = etPhone.getText().toString();
		if (phone.length() < 7 || phone.length() > 12) {
			ViewTools.showShortToast(aContext, "联系方式7-12位");
			return false;
		}
		if (validateDataIsNull(etAge, "年龄")) {
			return false;
		} else {
			String age = etAge.getText().toString();
			if (!isNumeric(age)) {
				ViewTools.showShortToast(aContext, "年龄请输入数字");
				return false;
			}
			// The length test runs first so parseInt never sees more than 9 digits, which always
			// fit in an int. "0000000025" is rejected for length even though its value is 25. The
			// accepted range is 20 to 100 inclusive.
			if (age.length() > 9 || !(Integer.parseInt(age) >= 20 && Integer.parseInt(age) <= 100)) {
				ViewTools.showShortToast(aContext, "年龄范围20-100");
				return false;
			}
		}
		if (validateDataIsNull(etHeight, "身高")) {
			return false;
		} else {
			String height = etHeight.getText().toString();
			if (!isNumeric(height)) {
				ViewTools.showShortToast(aContext, "身高请输入数字");
				return false;
			}
			// Same guard as age, with an inclusive range of 100 to 230.
			if (height.length() > 9 || !(Integer.parseInt(height) >= 100 && Integer.parseInt(height) <= 230)) {
				ViewTools.showShortToast(aContext, "身高范围100-230");
				return false;
			}
		}

		if (validateDataIsNull(etSalary, "月薪")) {
			return false;
		}
		if (validateDataIsNull(etProfession, "职业")) {
			return false;
		}
		if (validateDataIsNull(etIsmarry, "婚史")) {
			return false;
		}
		if (validateDataIsNull(etAddress, "居住地")) {
			return false;
		}
		// Salary must be digits only, with no range or length limit, since it is sent as text.
		String salary = etSalary.getText().toString();
		if (!isNumeric(salary)) {
			ViewTools.showShortToast(aContext, "月薪请输入数字");
			return false;
		}
		return true;

	}

	/**
	 * The outer object holds userid (only when logged in), classid from sex, uploadtype 5,
	 * uploadpicurl when present, and the form fields nested under "loveinfo" as strings. A
	 * JSONException is only logged, and whatever was already put is still sent.
	 */
	private void submitRegister() {
		JSONObject jsonObject = new JSONObject();
		try {
			JSONObject loveInfoObject = new JSONObject();
			loveInfoObject.put("name", etNickname.getText().toString());
			loveInfoObject.put("height", etHeight.getText().toString());
			loveInfoObject.put("age", etAge.getText().toString());
			loveInfoObject.put("graduate", education);
			loveInfoObject.put("phonenum", etPhone.getText().toString());
			loveInfoObject.put("address", etAddress.getText().toString());
			loveInfoObject.put("profession", etProfession.getText().toString());
			loveInfoObject.put("ismarry", etIsmarry.getText().toString());
			loveInfoObject.put("pay", etSalary.getText().toString());
			loveInfoObject.put("sayword", etHeartWords.getText().toString());
			if (UtilTools.isLogin()) {
				jsonObject.put("userid", BaseApplication.getLoginUserBean()
						.getUserid());
			}
			if (sex == 1) {
				jsonObject.put("classid", 66);
			} else {
				jsonObject.put("classid", 67);
			}
			jsonObject.put("uploadtype", uploadTypeid);
			if (uploadPortraitUrl != null) {
				jsonObject.put("uploadpicurl", uploadPortraitUrl);
			}
			jsonObject.put("loveinfo", loveInfoObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new AddUploadNews().execute(jsonObject);
	}

	private String capturePath;
	/**
	 * Result code of HelperEditImageActivity, whose "path" extra carries the edited file.
	 */
	private static final int REQUESTCODE_FINAL = 1002;
	/**
	 * Last percentage the handler applied to the notification.
	 */
	private int nowProgess = 0;
	/**
	 * Last computed jump in percentage, compared against the next jump to throttle notification
	 * updates.
	 */
	private int diffProgess = 0;
	private int uploadTypeid = 5;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Accepts only an existing file whose path ends in "jpg" or "png". This suffix check is
		// case-sensitive and has no jpeg case.
		if (resultCode == RESULT_OK && requestCode == REQUESTCODE_FINAL) {
			capturePath = data.getStringExtra("path");
			File mFile = new File(capturePath);
			if (mFile.exists()
					&& (capturePath.endsWith("jpg") || capturePath
							.endsWith("png"))) {
				Bitmap bitmap = ImageTools.getimage(capturePath);
				DisplayMetrics metrics = new DisplayMetrics();
				aContext.getWindowManager().getDefaultDisplay()
						.getMetrics(metrics);
				float density = metrics.density;
				// 70 density-independent pixels; on a screen with density 2.0 this gives 140 × 140
				// pixels, which extractThumbnail crops to.
				int width = (int) (density * 70);
				int height = (int) (density * 70);
				bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height);
				// Set only after the file passed the checks. Both validation and upload depend on
				// it.
				portraitPath = capturePath;
				btnUploadPortrait.setBackgroundDrawable(new BitmapDrawable(
						bitmap));
			} else {
				ViewTools.showShortToast(aContext, "获取图片失败");
			}

		}

		if (resultCode == RESULT_OK && requestCode == 2) {
			Uri uri = data.getData();
			try {
				String[] pojo = { MediaStore.Images.Media.DATA };
				// Resolves the content Uri to a file path through the DATA column. A null cursor
				// shows a failure toast, and any exception, such as a null path reaching
				// toLowerCase, is caught and shows the same toast.
				Cursor cursor = managedQuery(uri, pojo, null, null, null);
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
						intent.putExtra("pathfrom", "submitjob");
						startActivityForResult(intent, REQUESTCODE_FINAL);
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
		// Forwards capturePath to the image editor, whose result comes back under
		// REQUESTCODE_FINAL.
		if (resultCode == RESULT_OK && requestCode == 1) {
			Intent intent = new Intent(aContext, HelperEditImageActivity.class);
			intent.putExtra("path", capturePath);
			intent.putExtra("pathfrom", "submitjob");
			startActivityForResult(intent, REQUESTCODE_FINAL);
		}
	}

	/**
	 * 提交表单内容
	 */
	private class AddUploadNews extends AddUploadnewsRequest {
		/**
		 * The begin callback opens a dialog only if none is showing. The end callback clears
		 * isUploading and closes the dialog. Result "1" shows success, "2" shows the server's
		 * message, and "3" shows a server error; both "2" and "3" re-enable the submit button. A
		 * null result has no further effect.
		 */
		public AddUploadNews() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerBegin() {
					if (progressDialog != null && progressDialog.isShowing()) {

					} else {
						progressDialog = ViewTools.showLoading(aContext,
								"正在上传...");
					}
				}

				@Override
				public void onRequestServerEnd(Object result) {
					CommonData.isUploading = false;
					progressDialog.dismiss();
					if (result == null) {

					} else {
						try {
							JSONObject jsonObject = (JSONObject) result;
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("1")) {
								ViewTools.showShortToast(aContext, "上传成功");
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("2")) {
								ViewTools.showShortToast(aContext, UtilTools
										.getJSONString("message", jsonObject));
								btnSubmit.setClickable(true);
							}
							if (UtilTools.getJSONString("result", jsonObject)
									.equals("3")) {
								ViewTools.showShortToast(aContext, "服务器错误");
								btnSubmit.setClickable(true);
							}
						} catch (Exception e) {
							// Parse failures also cancel notification 4 and re-enable the submit
							// button.
							e.printStackTrace();
							notifiManager.cancel(4);
							CommonData.isUploading = false;
							btnSubmit.setClickable(true);
						}
					}
				}
			});
		}
	}

}
