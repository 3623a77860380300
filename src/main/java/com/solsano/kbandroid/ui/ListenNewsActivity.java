/*
 * Shows one audio news item with a title, a play/pause button, a seek bar, the elapsed time and a
 * picture, all driven by the shared static AudioPlayer. onCreate reads the NewsAudioBean from the
 * intent. Depending on whether the item came from a news detail page and matches the news id
 * already playing, it either reattaches the existing player to this screen's views or loads the
 * new item and starts network playback. initAudioPlayerView then wires the button and seek bar to
 * the player, and the picture is taken from the bean the player holds. The top-left button and the
 * back key both return to the main navigation screen.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.own.tools.AudioPlayer;
import com.solsano.own.tools.UtilTools;

import java.util.List;

public class ListenNewsActivity extends BaseActivity {
	private Button btnLeft;//左上返回按钮
	
	private TextView tvAudioTitle = null;// 歌曲名称
	private ImageButton btnPlayOrPause = null;// 播放 暂停按钮
	private TextView tvTime = null;// 播放时间
	private SeekBar seekBar = null;// 进度条
	private ImageView ibNewsAudioPic = null;//新闻语音图标
	/**
	 * Target position in milliseconds; it is recomputed on every seek bar change and applied only
	 * when dragging stops.
	 */
	private int mProgress = 0;// 播放进度
	
	int mCurrentUrlPos = 0;// 当前播放的音乐
	String mAudioUrl = "";// 当前音乐文件的url
	String mAudioTitle = "";	//当前音乐的title
	List<String> mAudioUrlList = null; //音乐url链接列表
	private NewsAudioBean mNewsAduioBean;	//音频新闻bean
	DisplayImageOptions optionstoppic;	//语音图片显示选项

	/**
	 * Set from the "isfromnewsdetail" extra; it decides whether the incoming bean replaces what
	 * the shared player holds.
	 */
	private boolean isFromNewsDetail = false; //是否由新闻详情页跳转打开的语音专辑

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_listennews);
		super.onCreate(savedInstanceState);
		
		initView();
		
		Intent intent = getIntent();
		mNewsAduioBean = (NewsAudioBean)intent.getSerializableExtra("newsbean");
		isFromNewsDetail = intent.getBooleanExtra("isfromnewsdetail", false);
		// The extras are removed once read, so later reads of this same intent no longer find
		// them.
		intent.removeExtra("newsbean");
		intent.removeExtra("islaunchplay");

		// From a news detail page, a matching news id only reattaches the views and playback
		// continues; any other item is loaded into the player, current playback is stopped and the
		// new audio is started over the network.
		if (isFromNewsDetail){
			if (AudioPlayer.instance != null && AudioPlayer.mediaPlayer != null){
				Integer newsId = mNewsAduioBean.getNewsId();
				if (newsId != null && AudioPlayer.mCurNewsId != null && newsId.equals(AudioPlayer.mCurNewsId)){
					AudioPlayer.instance.restorePlayerView(tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
				}
				else{
					AudioPlayer.instance.restorePlayerView(mNewsAduioBean, tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
					if (AudioPlayer.mediaPlayer.isPlaying()){
						AudioPlayer.instance.stop();
					}
					AudioPlayer.instance.playNet();
				}
			}
			else{
				AudioPlayer.instance = new AudioPlayer(aContext, mNewsAduioBean, tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
				if (AudioPlayer.mediaPlayer.isPlaying()){
					AudioPlayer.instance.stop();
				}
				AudioPlayer.instance.playNet();
			}			
		}
		else{
			// Opened from anywhere else, the player keeps what it is playing and is only created
			// when none exists yet.
			if (AudioPlayer.instance == null){
				AudioPlayer.instance = new AudioPlayer(aContext, mNewsAduioBean, tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
			}
			else{
				AudioPlayer.instance.restorePlayerView(tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
			}
		}
			
		initAudioPlayerView();
		
		optionstoppic = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.image_load_640x320)
				.showImageForEmptyUri(R.drawable.image_load_640x320).showImageOnFail(R.drawable.image_load_640x320)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		
		// 填充显示布局数据
		if (AudioPlayer.mNewsAduioBean != null){
			// The picture comes from the player's bean rather than mNewsAduioBean, so it belongs
			// to the audio actually loaded.
			String audioPicUrl = AudioPlayer.mNewsAduioBean.getAudioPicurl();
			if (audioPicUrl != null && !audioPicUrl.equals("")){
				imageLoader.displayImage(audioPicUrl, ibNewsAudioPic, optionstoppic);
			}
		}
	}

	/**
	 * Makes the same choice as onCreate in reduced form: it creates the player if none exists, and
	 * otherwise hands it the given bean only when coming from a news detail page.
	 */
	public void initAudioPlayer(NewsAudioBean bean){
		if (AudioPlayer.instance == null){
			AudioPlayer.instance = new AudioPlayer(aContext, bean, tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
		}
		else{
			if (isFromNewsDetail){
				AudioPlayer.instance.restorePlayerView(bean, tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
			}
			else{
				AudioPlayer.instance.restorePlayerView(tvAudioTitle, seekBar, tvTime, btnPlayOrPause, null);
			}
		}
	}
	
	public void initAudioPlayerView() {
		btnPlayOrPause.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles on the player's own state rather than a local flag, so the button
				// follows playback started on another screen.
				if (AudioPlayer.mediaPlayer.isPlaying()){
					AudioPlayer.instance.pauseNet();
				}
				else{
					AudioPlayer.instance.playNet();
				}
			}
		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// 当拖动停止后跳到某一播放位置
				AudioPlayer.mediaPlayer.seekTo(mProgress);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Maps the bar position onto the track length; for example, a duration of 240000
				// ms, progress 25 and max 100 give 60000 ms.
				mProgress = (AudioPlayer.mediaPlayer.getDuration() * progress) / seekBar.getMax();
			}
		});

	}	
	
	@Override
	protected void initView() {
		findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_detail);
		
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);									//**************设置空间布局显示和隐藏
		btnLeft.setOnClickListener(new View.OnClickListener() {						//********设置点击事件监听
			public void onClick(View v) {
				// Relaunches the main navigation activity by class and package name, then finishes
				// this one.
				UtilTools.startApp(aContext, MainNavigationActivity.class.getName(),
						"com.solsano.kbandroid", "com.solsano.kbandroid.ui.MainNavigationActivity");
				aContext.finish();
			}
		});
		
		tvAudioTitle = (TextView) findViewById(R.id.tvAudioTitle);
		btnPlayOrPause = (ImageButton) findViewById(R.id.btnPlayOrPause);
		tvTime = (TextView) findViewById(R.id.tvTime);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		ibNewsAudioPic = (ImageView) findViewById(R.id.ibNewsAudioPic);
	}

	

	
	@Override
	protected void initData() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
		
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the top-left button; the event is still passed to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			UtilTools.startApp(aContext, MainNavigationActivity.class.getName(),
					"com.solsano.kbandroid", "com.solsano.kbandroid.ui.MainNavigationActivity");
			aContext.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
