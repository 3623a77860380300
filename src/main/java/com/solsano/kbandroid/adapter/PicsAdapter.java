/*
 * Feeds a list view with one big-picture news row per bean: its title and the first picture URL,
 * shown through the shared ImageLoader with the placeholder options built in initData. Each row is
 * inflated once, its picture sized to the screen width by one third of it, and its views kept in a
 * holder on the tag. Every bind also sets a click listener that passes the row's NNewsBean to
 * JumpTools.JumpToShowView.
 */
package com.solsano.kbandroid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.view.AnimateFirstDisplayListener;

import java.util.List;

public class PicsAdapter extends BaseAdapter {

	/**
	 * Used for the display width when sizing the picture and as the starting point for
	 * JumpToShowView.
	 */
	public Activity context;

	/**
	 * Every element must be an NNewsBean, since getView and the click listener cast without
	 * checking.
	 */
	private List<BaseBean> list = null;

	private LayoutInflater mInflater = null;

	private boolean showPic;// 是否显示图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options640x320;// 640X320图片的显示配置
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public PicsAdapter(Activity c, List<BaseBean> l, LayoutInflater inflater,
			boolean showPic) {
		initData();
		context = c;
		list = l;
		mInflater = inflater;
		this.showPic = showPic;
	}

	/**
	 * One placeholder drawable covers loading, empty URI and failure; images are cached in memory
	 * and on disc and decoded as RGB_565.
	 */
	public void initData() {
		options640x320 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_640x320)
				.showImageForEmptyUri(R.drawable.image_load_640x320)
				.showImageOnFail(R.drawable.image_load_640x320)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * A null or empty list reports zero rows.
	 */
	public int getCount() {
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	
	/**
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            view
	 * @return 大图条目
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolderNews holderNews = null;
		if (convertView == null) {
			holderNews = new ViewHolderNews();
			convertView = mInflater.inflate(R.layout.item_news_bigpics_single,
					null, false);
			holderNews.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);
			holderNews.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
			// Full screen width by one third of it, with integer division: a 720-pixel-wide screen
			// gives 720 by 240.
			RelativeLayout.LayoutParams lpbig = new RelativeLayout.LayoutParams(
					context.getWindowManager().getDefaultDisplay().getWidth(),
					context.getWindowManager().getDefaultDisplay().getWidth()
							* 1 / 3);
			holderNews.ivPic.setLayoutParams(lpbig);
			convertView.setTag(holderNews);
		} else {
			holderNews = (ViewHolderNews) convertView.getTag();
		}
		if (list != null && list.size() > 0) {
			NNewsBean bean = (NNewsBean) list.get(position);
			holderNews.tvTitle.setText(NStringTools.GetResultString(
					bean.getNewstitle(), ""));
			List<String> listsmallpicno = UtilTools.getListUrls(NStringTools
					.GetResultString(bean.getListpicurl(),""));// 获取所有的URL信息
			// With showPic false the loader is skipped and the image view is left as it is.
			if (showPic) {
				if (listsmallpicno != null && listsmallpicno.size() > 0) {
					imageLoader.displayImage(listsmallpicno.get(0),
							holderNews.ivPic, options640x320,
							animateFirstListener);
				} else {
					// An empty URI shows the empty-URI placeholder rather than a recycled row's
					// old picture.
					imageLoader.displayImage("", holderNews.ivPic,
							options640x320, animateFirstListener);
				}
			}
			// The listener is replaced on every bind, so a recycled row opens the bean at its
			// current position; the bean is read from list at click time, not at bind time.
			final int currentPosition = position;
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					JumpTools.JumpToShowView(context,
							(NNewsBean) list.get(currentPosition));
				}
			});
		}
		return convertView;
	}

	/**
	 * Title and picture views of one row, looked up once at inflation.
	 */
	private class ViewHolderNews {

		TextView tvTitle;

		ImageView ivPic;
	}

}
