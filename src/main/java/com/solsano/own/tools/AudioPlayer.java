/*
 * Streams a news audio clip through one static MediaPlayer that every instance shares, and mirrors
 * its state into the title, time text, seek bar and play/pause button the caller passes in. The
 * constructor stores the views and takes the URL from the bean; only when no player exists yet
 * does it create, configure and synchronously prepare one. restorePlayerView rebinds new views to
 * the existing player. A 200 ms Timer posts to handleProgress while audio plays and the seek bar
 * is not pressed. playNet and pauseNet toggle playback and the ongoing notification, and finish
 * cancels the timer and releases the player.
 */
package com.solsano.own.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.bean.NewsAudioBean;
import com.solsano.kbandroid.ui.ListenNewsActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AudioPlayer implements OnBufferingUpdateListener, OnCompletionListener, OnPreparedListener {
	public static MediaPlayer mediaPlayer = null;								// 媒体播放器
	public static String mAudioUrl = null;								// 音频播放地址		
	public static NewsAudioBean mNewsAduioBean = null;				// 音频数据实体
	/**
	 * Set only when a non-null bean arrives, so it keeps the previous news id otherwise; static,
	 * so it outlives the instance.
	 */
	public static Integer mCurNewsId = -1;							// 当前新闻ID

	public static Timer mTimer = null;									// 时间控制器

	private  SeekBar skbProgress = null;								// 播放进度
	private  ImageButton btnPlayOrPause = null;							// 播放/暂停按钮
	private  TextView tvTitle = null;									// 音频标题
	private  TextView tvTime = null;									// 播放时间
	private  Handler mHandler = null;									// 主Handler
	
	private static Context mContext = null;								// 上下文
	
	private int mBufferingProgress = 0;									// 缓冲进度
	private int playPosition;											// 播放位置
	/**
	 * Points at the most recently constructed player; finish clears it.
	 */
	public static AudioPlayer instance = null;

	// 实例化===============================================================================================
	
	/**
	 * 构造函数
	 */
	public AudioPlayer(Context context,NewsAudioBean bean,TextView tv_title,SeekBar seek,TextView tv_time,
			ImageButton button_play_or_pause,Handler mMainHandler) {
		this.skbProgress = seek;
		this.tvTitle = tv_title;
		this.tvTime = tv_time;
		this.btnPlayOrPause = button_play_or_pause;
		this.mContext = context;
		this.mHandler = mMainHandler;
		
		instance = this;
		
		// Must run before the prepare step below, because initMediaPlayerPrepare reads the static
		// mAudioUrl that this call fills in.
		initAudioDataByBean(context,bean);
		try {
			// Only the first construction, or the first after finish, builds and loads a player;
			// later constructions keep the existing player and its loaded clip even when the new
			// bean points elsewhere.
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				initMediaPlayerSettings(mediaPlayer);
				initMediaPlayerPrepare(mAudioUrl);
				initMediaPlayerView(mediaPlayer);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("mediaPlayer", "error", ex);
		}

		// Each construction cancels the timer held in mTimer and starts a new 200 ms one there,
		// which finish() cancels.
		if (mTimer != null) {
			mTimer.cancel();
		}
		mTimer = new Timer();
		mTimer.schedule(mTimerTask, 0, 200);
	}
	
	/**
	 * 用于重置控件
	 */
	public void restorePlayerView(TextView tv_title,SeekBar seek,TextView tv_time,
			ImageButton button_play_or_pause,Handler mMainHandler) {
		this.skbProgress = seek;
		this.tvTitle = tv_title;
		this.tvTime = tv_time;
		this.btnPlayOrPause = button_play_or_pause;
		this.mHandler = mMainHandler;
		
		// 更新数据
		int position = mediaPlayer.getCurrentPosition();
		int duration = mediaPlayer.getDuration();
		
		// The guard avoids dividing by zero before duration is known. Example: seek max 100,
		// position 30000 ms, duration 120000 ms gives 100*30000/120000 = 25.
		if (duration > 0) {
			long pos = skbProgress.getMax() * position / duration;
			skbProgress.setSecondaryProgress(mBufferingProgress);
			skbProgress.setProgress((int) pos);
			tvTime.setText(getLegalTime(position) + "/" + getLegalTime(duration));
		}
		
		tv_title.setText(mNewsAduioBean.getTitle());

		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				setPlayStateView();
			} else {
				setPauseStateView();
			}
		} else {
			setPauseStateView();
		}
	}
	
	/**
	 * 用于通过bean重新设置控件和音频数据
	 */
	public void restorePlayerView(NewsAudioBean bean,TextView tv_title,SeekBar seek,TextView tv_time,
			ImageButton button_play_or_pause,Handler mMainHandler) {
		this.skbProgress = seek;
		this.tvTitle = tv_title;
		this.tvTime = tv_time;
		this.btnPlayOrPause = button_play_or_pause;
		this.mHandler = mMainHandler;
		
		// Loads a different clip into the existing player: the prepare step resets it, so playback
		// stops and the views show the paused state.
		initAudioDataByBean(mContext,bean);
		initMediaPlayerPrepare(mAudioUrl);
		initMediaPlayerView(mediaPlayer);
	}
	
	/**
	 * 通过bean获取并设置音频URL和新闻ID
	 * 
	 * @param context
	 * @param bean
	 */
	public void initAudioDataByBean(Context context,NewsAudioBean bean) {
		mNewsAduioBean = bean;

		if (bean != null) {
			mCurNewsId = bean.getNewsId();
		}
		
		if (bean != null) {
			if (bean.getUrl() != null) {
				// The URL field may hold several addresses joined by "{$}", and only the first is
				// used. A non-null URL always returns here, even if the split yields nothing; the
				// toast appears only when the URL itself is null.
				List<String> list = NStringTools.nSplit(bean.getUrl(), "{$}");
				if (list != null && list.size() > 0) {
					mAudioUrl = list.get(0);
				}
				return;
			}
			ViewTools.showShortToast(context, "音频链接有误");
		}
	}

	// 重置控件状态=========================================================================================
	/**
	 * 设置播放状态对应的View
	 */
	public void setPlayStateView() {
		btnPlayOrPause.setBackgroundResource(R.drawable.audioplayer_button_pause);
	}

	/**
	 * 设置暂停状态对应的View
	 */
	public void setPauseStateView() {
		btnPlayOrPause.setBackgroundResource(R.drawable.audioplayer_button_play);
	}

	/**
	 * 初始化MediaPlayer对应的View设置
	 */
	public void initMediaPlayerView(MediaPlayer mediaPlayer) {
		if (mediaPlayer != null) {
			tvTitle.setText(getAudioTitle());
			
			int position = mediaPlayer.getCurrentPosition();
			int duration = mediaPlayer.getDuration();
			
			tvTime.setText(getLegalTime(position) + "/" + getLegalTime(duration));
			
			setPauseStateView();
		} else {
			tvTitle.setText("");
			tvTime.setText("00:00/00:00");
			setPauseStateView();
		}
	}

	// 初始化与前期加载===================================================================
	/**
	 * 初始化mediaPlayer对应的Settings设置
	 */
	public void initMediaPlayerSettings(MediaPlayer mediaPlayer) {
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnBufferingUpdateListener(this);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
	}

	/**
	 * 只预加载mediaPlayer，不播放
	 */
	public void initMediaPlayerPrepare(String URL) {
		// reset returns the player to the idle state so setDataSource is accepted; prepare blocks
		// until the stream is ready. Any failure is printed and swallowed.
		mediaPlayer.reset();
		try {
			mediaPlayer.setDataSource(URL);
			mediaPlayer.prepare();
			// Replaces this class as the prepared listener, carrying the current playPosition so a
			// later prepare can seek there.
			mediaPlayer.setOnPreparedListener(new MyPreparedListener(playPosition));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (mediaPlayer != null) {
			// A paused player is left untouched; only a playing one is stopped.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				try {
					// A stopped MediaPlayer must be prepared again before start can be called, so
					// this keeps playNet usable after stop.
					mediaPlayer.prepare();
				} catch (Exception e) {
					e.printStackTrace();
				}
				setPauseStateView();
				clearNotification();
			}
		}
	}
	
	/**
	 * 播放完毕事件
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		clearNotification();
		setPauseStateView();
	}

	/**
	 * 缓冲更新事件
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int bufferingProgress) {
		// Kept as the seek bar's secondary progress, which the progress handler and
		// restorePlayerView draw.
		mBufferingProgress = bufferingProgress;
		int currentProgress = skbProgress.getMax() * mediaPlayer.getCurrentPosition() / mediaPlayer.getDuration();
	}

	/**
	 * 准备完毕事件
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("mediaPlayer", "onPrepared");
	}
	
	/**
	 * 播放音频
	 */
	public void playNet() {
		try {
			mediaPlayer.start();
		} catch (IllegalStateException e) {
			ViewTools.showShortToast(mContext, "音频链接有误");
			return;
		}
		setPlayStateView();
		showNotification();
	}
	
	/**
	 * 暂停音频
	 */
	public void pauseNet() {
		mediaPlayer.pause();
		setPauseStateView();
		clearNotification();
	}
	
	/**
	 * 时间转文本
	 * @param milliTime
	 * @return
	 */
	String getLegalTime(int milliTime) {
		// Splits milliseconds into minutes and seconds, each zero-padded to two digits. Example:
		// 125000 ms gives 2 min and 5 s, so "02:05". Minutes are not capped at 60, so 3725000 ms
		// gives "62:05", and a negative value gives "00:00".
		StringBuffer legalTime = new StringBuffer();

		if (milliTime < 0) {
			return legalTime.append("00:00").toString();
		}

		int temp = milliTime / 1000 / 60;
		if (temp != 0) {
			if (temp < 10) {
				legalTime.append("0" + temp);
			} else {
				legalTime.append(temp);
			}
		} else {
			legalTime.append("00");
		}

		legalTime.append(":");

		temp = (milliTime / 1000) % 60;
		if (temp != 0) {
			if (temp < 10) {
				legalTime.append("0" + temp);
			} else {
				legalTime.append(temp);
			}
		} else {
			legalTime.append("00");
		}
		
		return legalTime.toString();
	}
	
	/**
	 * 发出通知 (PS:打开媒体播放器)
	 */
	private void showNotification() {
		// Posts an ongoing notification under id 0, the same id clearNotification cancels, so
		// repeated calls replace it instead of stacking. Tapping it opens ListenNewsActivity with
		// FLAG_ACTIVITY_SINGLE_TOP.
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 建立通知
		Notification n = new Notification();

		n.icon = com.beldara.image.R.drawable.ic_launcher;
		n.flags |= Notification.FLAG_ONGOING_EVENT;
		n.audioStreamType = Notification.STREAM_DEFAULT;

		CharSequence from = "都市快报客户端";
		CharSequence message = "正在收听：" + getAudioTitle();

		try {
			Intent notificationIntent = new Intent(mContext, ListenNewsActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent contentItent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);
			n.setLatestEventInfo(mContext, from, message, contentItent);

			notificationManager.notify(0, n);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 清理通知
	 */
	private void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);
	}

	/**
	 * 获取当前音频的标题
	 * 
	 * @return
	 */
	public String getAudioTitle() {
		// Falls back to the fixed program name when there is no bean or its title is null or
		// empty.
		String title = "都市快报音频节目";
		if(mNewsAduioBean != null){
			if(mNewsAduioBean.getTitle() != null && !mNewsAduioBean.getTitle().equals("")){
				title = mNewsAduioBean.getTitle() ;
			}
		}
		
		return title;
	}
	
	/**
	 * 结束音频服务
	 */
	public static void finish(){
		// Static, so it works without an instance. The timer is cancelled first, and the player is
		// released under the same class lock the timer task uses, so the task never sees a
		// half-released player.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}

		synchronized (AudioPlayer.class) {
			if(mediaPlayer != null){
				mediaPlayer.stop();
				mediaPlayer.release(); // 释放音频播放器
				mediaPlayer = null;
			}
		}

		if(instance != null){
			instance = null;
		}
	}

	/**
	 * 准备完毕事件
	 */
	private final class MyPreparedListener implements OnPreparedListener {
		/**
		 * Seeks to the saved position once preparation finishes; a position of 0 or less leaves
		 * playback at the start.
		 */
		private int playPosition;

		// 准备完毕后，跳转到playPosition位置开始播放
		public MyPreparedListener(int playPosition) {
			this.playPosition = playPosition;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			if (playPosition > 0) {
				mediaPlayer.seekTo(playPosition);
			}
		}
	}
	
	/**
	 * 时间控制器
	 */
	TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run() {
			synchronized (AudioPlayer.class) {
				if (mediaPlayer == null) {
					return;
				}
				if (mediaPlayer.isPlaying() && skbProgress.isPressed() == false) {
					handleProgress.sendEmptyMessage(0);
				}
			}
		}
	};

	/**
	 * 通过handle实时控制控件
	 */
	Handler handleProgress = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int position = 0;
				int duration = 0;
				
				if(mediaPlayer != null){
					position = mediaPlayer.getCurrentPosition();
					duration = mediaPlayer.getDuration();
				}

				// If the player is gone, duration stays 0 and this skips the update instead of
				// dividing by zero.
				if (duration > 0) {
					long pos = skbProgress.getMax() * position / duration;
					skbProgress.setSecondaryProgress(mBufferingProgress);
					skbProgress.setProgress((int) pos);
					tvTime.setText(getLegalTime(position) + "/" + getLegalTime(duration));
				}
				break;
			}
		}
	};
	
}
