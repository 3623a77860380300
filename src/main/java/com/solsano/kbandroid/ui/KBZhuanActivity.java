/*
 * Runs a prize wheel that costs 50 points per spin. A tap checks the logged-in user's points and
 * confirms the cost unless the last spin landed on the free slot. It then rotates the wheel image
 * to the stop angle of a slot picked by weighted chance. While it spins, the back key and both
 * buttons are disabled and a repeating task flashes the light ring. When the wheel stops, the
 * prize minus 50 goes through PointUtil and a dialog shows the result, refreshing the balance on
 * confirm.
 */
package com.solsano.kbandroid.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.Random;

/**
 * 幸运大转盘
 *
 */
public class KBZhuanActivity extends BaseActivity {

	private Button btnLeft;
	private ImageButton ibZhuan;

	private ImageView ivPanContent;
	private ImageView ivPanBig;
	private ImageView ivLight;
	private ImageView ivPoint;

	private RelativeLayout rlKBDou;
	private TextView tvDouTotal;

	/**
	 * Filled by initData with the final rotation for each of the ten slots, indexed the same way
	 * as douArray.
	 */
	private float[] StopDegree = new float[10];
	/**
	 * Prize per slot; -1 marks the slot that grants another spin with no cost or reward.
	 */
	private int[] douArray = { 50, 30, 10, 200, 20, 50, 100, 30, -1, 30 };
	/**
	 * Set to true after landing on the -1 slot, which lets the next tap spin without the confirm
	 * dialog.
	 */
	private boolean gameAgain = false;
	/**
	 * Cleared during a spin, so the back key does nothing until the wheel stops.
	 */
	private boolean canBack = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				aContext.finish();
			}
		});

		ibZhuan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A balance below 50 blocks the spin before any dialog; this check applies to a
				// free spin too.
				if (BaseApplication.getLoginUserBean().getPoint() < 50) {
					ViewTools.showShortToast(aContext, "快报豆数量不够...");
				} else {
					if (!gameAgain) {
						ViewTools.showConfirm(aContext, "", "启动幸运大转盘需要消耗50个豆!", "确定", "取消", new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								ivPanContent.startAnimation(initAnimation());

							}
						}, new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}

						});
					} else {
						ivPanContent.startAnimation(initAnimation());
					}
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false in both cases; the key only finishes the screen when no spin is running.
		if (keyCode == KeyEvent.KEYCODE_BACK && canBack) {
			aContext.finish();
		}
		return false;
	}

	/**
	 * 
	 * @category 初始化数据
	 */
	@Override
	protected void initData() {
		// 先旋转50圈(18000度),再以18度为起点、每个扇形间隔36度定位
		for (int i = 0; i < 10; i++) {
			// Example: slot 3 stops at 18000 + 18 + 108 = 18126 degrees.
			StopDegree[i] = 18000 + 18 + i * 36;
		}
	}

	private RotateAnimation initAnimation() {
		int index;

		// random is 0 to 99, so each branch has a fixed share: 98-99 (2%) slot 3, 93-97 (5%) slot
		// 6, 83-92 and 73-82 (10% each) slots 0 and 5, 58-72, 43-57 and 28-42 (15% each) slots 9,
		// 1 and 7, 18-27 (10%) slot 4, 10-17 (8%) slot 2, and 0-9 (10%) slot 8, the -1 slot.
		int random = new Random().nextInt(100);
		if (random == 99 || random == 98) {//当随机数为98或者99时,设置为金额200
			index = 3;
		} else if (random > 92 && random <= 97) {
			index = 6;
		} else if (random > 82 && random <= 92) {
			index = 0;
		} else if (random > 72 && random <= 82) {
			index = 5;
		} else if (random > 57 && random <= 72) {
			index = 9;
		} else if (random > 42 && random <= 57) {
			index = 1;
		} else if (random > 27 && random <= 42) {
			index = 7;
		} else if (random > 17 && random <= 27) {
			index = 4;
		} else if (random > 9 && random <= 17) {
			index = 2;
		} else {
			index = 8;
		}
		final int over = index;
		// Rotates about the image centre from 0 to the stop angle over five seconds, and fillAfter
		// keeps the wheel at its final angle.
		RotateAnimation animation = new RotateAnimation(0f, StopDegree[index], Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(5000);
		animation.setFillAfter(true);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				btnLeft.setClickable(false);
				ibZhuan.setClickable(false);
				canBack = false;
				// Starts the light-flashing loop, which keeps reposting itself until
				// onAnimationEnd removes it.
				handler.post(task);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Stops the flashing before crediting points and re-enabling the controls.
				handler.removeCallbacks(task);
				GameOver(over);
				btnLeft.setClickable(true);
				ibZhuan.setClickable(true);
				canBack = true;
			}
		});
		return animation;
	}

	private void GameOver(int index) {
		// 结束转盘
		if (douArray[index] == -1) {
			// The free slot skips PointUtil, so that spin changes no points.
			gameAgain = true;
		} else {
			// the free spin is used up: the next one asks again
			gameAgain = false;
			// 增加奖励分数50分为默认启动消耗分数,减去
			PointUtil.addPoint(aContext, douArray[index] - 50, false);
			// The 50-point cost is folded into the delta: a 30 prize reports an increase of -20,
			// and a 200 prize reports +150.
			showMessage(aContext, "恭喜您抽中了" + douArray[index] + "快报豆(快报豆增加" + (douArray[index] - 50) + ")");
		}
	}

	public void showMessage(Context context, String message) {
		AlertDialog.Builder builders = new AlertDialog.Builder(context);
		builders.setTitle("提示信息");
		builders.setMessage(message);
		builders.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shows the balance after PointUtil has changed it, but only when a user is logged
				// in.
				if (UtilTools.isLogin()) {
					tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
				}
			}
		});
		builders.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (UtilTools.isLogin()) {
			tvDouTotal.setText(BaseApplication.getLoginUserBean().getPoint().toString());
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the light loop and drops queued flashes, so nothing touches the views after
		// destroy.
		handler.removeCallbacks(task);
		handler.removeMessages(1);
		super.onDestroy();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_zhuan);
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);

		rlKBDou = (RelativeLayout) findViewById(R.id.rlKBDou);
		rlKBDou.setVisibility(View.VISIBLE);

		tvDouTotal = (TextView) findViewById(R.id.tvDouTotal);
		TextView tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
		tvCenterTitle.setText("幸运大转盘");

		ibZhuan = (ImageButton) findViewById(R.id.ibZhuan);
		ivPanContent = (ImageView) findViewById(R.id.ivPanContent);
		ivPanBig = (ImageView) findViewById(R.id.ivPanBig);
		ivLight = (ImageView) findViewById(R.id.ivLight);
		ivPoint = (ImageView) findViewById(R.id.ivPoint);

		/*
		 * 按屏幕宽度的比例设置转盘各层的大小
		 */
		float width = (float) ((float) aContext.getWindowManager().getDefaultDisplay().getWidth() / 100.0);
		// width is one percent of screen width; on a 1080-pixel display it is 10.8, making the
		// layers 1026, 864, 702 and 432 pixels square.
		RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams((int) (width * 95), (int) (width * 95));
		RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams((int) (width * 80), (int) (width * 80));
		RelativeLayout.LayoutParams rl3 = new RelativeLayout.LayoutParams((int) (width * 65), (int) (width * 65));
		RelativeLayout.LayoutParams rl4 = new RelativeLayout.LayoutParams((int) (width * 40), (int) (width * 40));

		rl1.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl2.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl3.addRule(RelativeLayout.CENTER_IN_PARENT);
		rl4.addRule(RelativeLayout.CENTER_IN_PARENT);

		ivPanBig.setLayoutParams(rl1);
		ivLight.setLayoutParams(rl2);
		ivPanContent.setLayoutParams(rl3);
		ivPoint.setLayoutParams(rl4);

		// Fills StopDegree during setup, before any tap can start a spin.
		initData();

	}

	/**
	 * Picks the light drawable shown next and is flipped on each message.
	 */
	boolean flag = false;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (flag) {
					ivLight.setBackgroundResource(R.drawable.pan_bg_light1);
				} else {
					ivLight.setBackgroundResource(R.drawable.pan_bg_light2);
				}
				flag = !flag;
			}
		};
	};
	private Runnable task = new Runnable() {
		public void run() {
			// Reposts itself every 200 ms and sends message 1, so the light alternates five times
			// a second until removeCallbacks stops it.
			handler.postDelayed(this, 200);
			handler.sendEmptyMessage(1);
		}
	};

}
