/*
 * Plays a video whose address, title and news id arrive in the launching intent, under a top title
 * bar, a bottom control bar and a pop-up volume bar. onCreate finds the views, loads four slide
 * animations that show or hide the two bars, passes the URI to the video view and wires the
 * listeners. Three main-thread handlers share the timing: one hides the volume bar after two
 * seconds, one hides both bars after five idle seconds (and clears the soft keyboard on resume),
 * and one polls the playback position every second. Each user action cancels the pending hide
 * message and posts it again, so the bars stay up while in use.
 */
package com.solsano.kbandroid.ui;

import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonData;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.view.MySeekBar;
import com.solsano.own.view.MyVideoView;

/** 视频播放界面 */
public class PlayVideoActivity extends BaseActivity
{
	private RelativeLayout rlTitleBar;
	private RelativeLayout rlController;
	private RelativeLayout rlVolume;
	private RelativeLayout rlWait;
	private Animation vtPushdown;
	private Animation vtPushup;
	private Animation vbPushdown;
	private Animation vbPushup;
	private ImageView btnVolume;
	private ImageView btnStart;
	private ImageView btnShare;
	private Button btnBack;
	private MyVideoView myVideoView;
	private MySeekBar sbVolume;
	private SeekBar sbController;
	private TextView tvCurrent;
	private TextView tvDuration;
	private TextView tvTitle;
	
	private Handler volumeBarHandler;	//隐藏音量条
	private Handler titleHandler;		//隐藏顶部栏
	private Handler controllerHandler;	//视频控制
	
	private AudioManager mAudioManager;
	
	private String videoUrl;	//视频地址
	private String newsTitle;
	private String newsId;
	private String sampleShare;

	/**
	 * Message code used by both hide handlers; removeMessages(HIDEBAR) cancels a pending hide
	 * without touching the code 1000 posted from onResume.
	 */
	private static final int HIDEBAR = 0;
	/**
	 * Idle time in milliseconds, 5000, before both bars slide away.
	 */
	private static int hideBarTime = 1000 * 5;
	private boolean isSeeking;	//控制栏手动操作，影响自动刷新
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		
		// initView reads the intent through initData first, so videoUrl and newsTitle are set
		// before bindVideo and setText use them.
		initView();
		
		vtPushdown = AnimationUtils.loadAnimation(this, R.anim.anim_vt_pushdown);
		// The title bar is made visible when the slide-in starts, so the slide can be seen, and
		// gone only when the slide-out ends, so the slide-out can be seen too.
		vtPushdown.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				rlTitleBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation){}
		});
		vtPushup = AnimationUtils.loadAnimation(this, R.anim.anim_vt_pushup);
		vtPushup.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation){}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				rlTitleBar.setVisibility(View.GONE);
			}
		});
		// The controller follows the same rule: gone after sliding down, visible as soon as it
		// starts sliding up.
		vbPushdown = AnimationUtils.loadAnimation(this, R.anim.anim_vb_pushdown);
		vbPushdown.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation){}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation)
			{
				rlController.setVisibility(View.GONE);
			}
		});
		vbPushup = AnimationUtils.loadAnimation(this, R.anim.anim_vb_pushup);
		vbPushup.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				rlController.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation){}
			@Override
			public void onAnimationEnd(Animation animation){}
		});
		
		// Must run before the last line of onCreate, because bindVideo is where controllerHandler
		// is created.
		bindVideo();
		
		tvTitle.setText(newsTitle);
		
		sbVolume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// The stream volume is written only when it differs, so the setProgress call
				// below, which mirrors the current volume, neither sets it again nor plays the
				// feedback sound requested by FLAG_PLAY_SOUND.
				if(progress != mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC))
				{
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_PLAY_SOUND);
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				// While the thumb is held neither bar may auto-hide; on release the volume bar
				// gets 2 s and the bars 5 s.
				volumeBarHandler.removeMessages(HIDEBAR);
				titleHandler.removeMessages(HIDEBAR);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				volumeBarHandler.sendEmptyMessageDelayed(HIDEBAR, 2000);
				titleHandler.sendEmptyMessageDelayed(HIDEBAR, hideBarTime);
			}
		});
		
		volumeBarHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				if(rlVolume.getVisibility() == View.VISIBLE)
					rlVolume.setVisibility(View.GONE);
			}
		};
		titleHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// Code 1000 comes only from onResume, half a second after the screen shows, and
				// hides an implicitly shown soft keyboard; every other code hides the bars.
				if(msg.what == 1000)
				{
					((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(myVideoView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
				}
				else
				{
					hideBar();
				}
			}
		};
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				aContext.finish();
			}
		});
		
		btnStart.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Any tap on play/pause restarts the 5 s countdown and closes the volume bar
				// before toggling playback.
				titleHandler.removeMessages(HIDEBAR);
				titleHandler.sendEmptyMessageDelayed(HIDEBAR, hideBarTime);
				rlVolume.setVisibility(View.GONE);
				if(myVideoView.isPlaying())
				{
					btnStart.setImageResource(R.drawable.btn_play);
					myVideoView.pause();
				}
				else
				{
					btnStart.setImageResource(R.drawable.btn_stop);
					myVideoView.start();
				}
			}
		});
		
		//显示/隐藏音量调控条
		btnVolume.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Closing by hand also drops the pending 2 s hide; opening restarts both
				// countdowns.
				if(rlVolume.getVisibility() == View.VISIBLE)
				{
					volumeBarHandler.removeMessages(HIDEBAR);
					rlVolume.setVisibility(View.GONE);
				}
				else if(rlVolume.getVisibility() == View.GONE)
				{
					rlVolume.setVisibility(View.VISIBLE);
					volumeBarHandler.removeMessages(HIDEBAR);
					volumeBarHandler.sendEmptyMessageDelayed(HIDEBAR, 2000);
					titleHandler.removeMessages(HIDEBAR);
					titleHandler.sendEmptyMessageDelayed(HIDEBAR, hideBarTime);
				}
			}
		});
		
		mAudioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
		int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		sbVolume.setProgress(volume);
		
		// measure(0, 0) passes an unspecified spec so both views report a size before the first
		// layout pass.
		btnVolume.measure(0, 0);
		rlController.measure(0, 0);
		
		int btnCount = 4; // 按钮个数计算左边距
		// Aligns the volume bar over the volume button as if the controller were four equal slots:
		// an 800 px controller and a 60 px button give (200 - 60) / 2 = 70, plus 5, a left margin
		// of 75.
		int rlVolumeLeft = (rlController.getMeasuredWidth() / btnCount - btnVolume.getMeasuredWidth()) / 2;
		RelativeLayout.LayoutParams volumeBarParams = (RelativeLayout.LayoutParams)rlVolume.getLayoutParams();
		volumeBarParams.leftMargin = rlVolumeLeft + 5;
		rlVolume.setLayoutParams(volumeBarParams);
		
		// Starts the once-a-second progress loop; its handler posts the next message at the end of
		// each run.
		controllerHandler.sendMessageDelayed(new Message(), 1000);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		titleHandler.sendEmptyMessageDelayed(1000, 500);
	}
	
	@Override
	protected void onDestroy()
	{
		// Stops the progress loop, which would otherwise keep posting itself after the activity is
		// gone.
		controllerHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	/** 视频播放、控制 */
	private void bindVideo()
	{
		myVideoView.setVideoURI(Uri.parse(videoUrl));
		myVideoView.requestFocus();
		// Keeps the display on while this view is attached, so playback is not interrupted by
		// screen timeout.
		myVideoView.setKeepScreenOn(true);
		
		//播放完成
		myVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				// Reaching the end of the video closes the screen.
				aContext.finish();
			}
		});
		
		myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				// Once the stream is ready the wait view is swapped for both bars, and the 5 s
				// hide countdown begins.
				rlTitleBar.setVisibility(View.VISIBLE);
				rlWait.setVisibility(View.GONE);
				rlController.setVisibility(View.VISIBLE);
				rlVolume.setVisibility(View.GONE);
				
				titleHandler.removeMessages(HIDEBAR);
				titleHandler.sendEmptyMessageDelayed(HIDEBAR, hideBarTime);
				
				// The seek bar works in milliseconds: max is the duration and progress the
				// position, so seekTo takes the progress directly.
				sbController.setMax(myVideoView.getDuration());
				myVideoView.setBackgroundColor(Color.parseColor("#00000000"));
				tvDuration.setText(UtilTools.formatLongToTimeStr((long)myVideoView.getDuration(), "HH:mm:ss"));
				
				myVideoView.start();
			}
		});
		
		myVideoView.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Only ACTION_DOWN toggles the bars; returning false leaves the event to the video
				// view.
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{
					titleHandler.removeMessages(HIDEBAR);
					if(rlTitleBar.getVisibility() == View.VISIBLE)
					{
						hideBar();
					}
					else
					{
						showBar();
					}
				}
				return false;
			}
		});
		
		//视频控制
		sbController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				// Seeking happens once, on release, rather than on every progress change during
				// the drag.
				isSeeking = false;
				int position = sbController.getProgress();
				myVideoView.seekTo(position);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				isSeeking = true;
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){}
		});
		
		//每秒刷新播放进度
		controllerHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				// While the user drags, the position is not written back, so the thumb does not
				// jump under the finger.
				if(!isSeeking)
				{
					int position = myVideoView.getCurrentPosition();
					sbController.setProgress(position);
					tvCurrent.setText(UtilTools.formatLongToTimeStr((long)position, "HH:mm:ss"));
					// Buffered part in the same millisecond units: 40 percent of a 150000 ms video
					// gives 60000.
					sbController.setSecondaryProgress(myVideoView.getBufferPercentage() * myVideoView.getDuration() / 100);
				}
				controllerHandler.sendMessageDelayed(new Message(), 1000);
			}
		};
		myVideoView.start();
	}
	
	@Override
	protected void initView()
	{
		initData();
		myVideoView = (MyVideoView)findViewById(R.id.myVideoView);
		rlTitleBar = (RelativeLayout)findViewById(R.id.rlTitleBar);
		btnBack = (Button)findViewById(R.id.btnBack);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		rlVolume = (RelativeLayout)findViewById(R.id.rlVolume);
		sbVolume = (MySeekBar)findViewById(R.id.sbVolume);
		rlController = (RelativeLayout)findViewById(R.id.rlController);
		btnVolume = (ImageView)findViewById(R.id.btnVolume);
		btnStart = (ImageView)findViewById(R.id.btnStart);
		btnShare = (ImageView)findViewById(R.id.btnShare);
		sbController = (SeekBar)findViewById(R.id.sbController);
		tvCurrent = (TextView)findViewById(R.id.tvCurrent);
		tvDuration = (TextView)findViewById(R.id.tvDuration);
		rlWait = (RelativeLayout)findViewById(R.id.rlWait);
		//控制条长度
		float rlControllerWidth = getWindowManager().getDefaultDisplay().getWidth() - 60*4*getResources().getDisplayMetrics().density;
		rlController.getLayoutParams().width = (int)rlControllerWidth;
	}
	
	private void hideBar()
	{
		rlVolume.setVisibility(View.GONE);
		// The views become GONE only in the animations' end callbacks, not here.
		rlTitleBar.startAnimation(vtPushup);
		rlController.startAnimation(vbPushdown);
	}
	
	private void showBar()
	{
		rlTitleBar.startAnimation(vtPushdown);
		rlController.startAnimation(vbPushup);
		// Showing the bars always starts a fresh 5 s countdown to hide them.
		titleHandler.removeMessages(HIDEBAR);
		titleHandler.sendEmptyMessageDelayed(HIDEBAR, hideBarTime);
	}
	
	@Override
	protected void initData()
	{
		// A missing extra leaves its field null.
		newsId = getIntent().getStringExtra(CommonData.INTENT_NEWS_ID);
		newsTitle = getIntent().getStringExtra(CommonData.INTENT_NEWS_TITLE);
		videoUrl = getIntent().getStringExtra(CommonData.INTENT_VIDEO_URL);
	}
}
