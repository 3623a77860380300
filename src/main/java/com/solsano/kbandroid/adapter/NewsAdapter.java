/*
 * Adapts a list of news beans for an Android list view, picking one of four row layouts per item:
 * small picture without summary, small picture with summary, a strip of three pictures, or one big
 * picture. getItemViewType maps each bean's list-type string to a layout id, and getView uses that
 * id to inflate or reuse a row, cache its child views in a per-layout holder, fill text and
 * visibility, and hand picture URLs to the shared ImageLoader. initData must run before any row is
 * bound, because getView reads the display options it builds. Each row's click passes the bean at
 * that position to JumpTools.JumpToShowView.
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

public class NewsAdapter extends BaseAdapter {

	/**
	 * Used to read the display width when sizing picture views, and as the Activity passed to
	 * JumpTools when a row is tapped.
	 */
	public Activity context;
	private LayoutInflater mInflater;
	/**
	 * The caller's list itself is kept, not copied. Every element is cast to NNewsBean in
	 * getItemViewType and getView, so it must hold only NNewsBean instances.
	 */
	private List<BaseBean> list;

	/**
	 * When false, getView never calls the image loader, so picture views keep whatever they
	 * already show.
	 */
	private boolean showPic;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Options for the small and three-picture layouts, built in initData.
	 */
	DisplayImageOptions options320x240;

	/**
	 * Options for the big-picture layout only, built in initData.
	 */
	DisplayImageOptions options640x320;

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	public NewsAdapter(Activity context, List<BaseBean> list, LayoutInflater mInflater, boolean showPic) {
		super();
		// Runs before the fields below are assigned; initData touches only the option fields, so
		// the order is harmless.
		initData();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
		this.showPic = showPic;
	}

	/**
	 * Stays -1 unless the five-argument constructor sets it.
	 */
	int level = -1;

	public NewsAdapter(Activity context, List<BaseBean> list, LayoutInflater mInflater, boolean showPic, int level) {
		super();
		initData();
		this.context = context;
		this.list = list;
		this.mInflater = mInflater;
		this.showPic = showPic;
		this.level = level;
	}

	/**
	 * The two option sets differ only in their placeholder drawable, which is shown while loading,
	 * for an empty URI and on failure. Both cache in memory and on disc, and decode to RGB_565,
	 * which takes two bytes per pixel instead of four for ARGB_8888.
	 */
	public void initData() {
		options320x240 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_320x240) // resource or drawable
				.showImageForEmptyUri(R.drawable.image_load_320x240) // resource or drawable
				.showImageOnFail(R.drawable.image_load_320x240) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		options640x320 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_640x320) // resource or drawable
				.showImageForEmptyUri(R.drawable.image_load_640x320) // resource or drawable
				.showImageOnFail(R.drawable.image_load_640x320) // resource or drawable
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	// 控制的类型：
	final int TYPE_SMALLPIC_NOSUM = 0;// 无摘要的小图样式
	final int TYPE_SMALLPIC = 1;// 小图标
	final int TYPE_PICS = 2;// 连续三条图片
	final int TYPE_BIGPIC = 3;// 大图样式

	/**
	 * The four type constants run from 0 to 3. The list view needs every value from
	 * getItemViewType to be below this count, so a new layout type means raising it.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		// A null list type, or one containing none of the digits 1 to 4, falls back to the small
		// picture with summary.
		int result = TYPE_SMALLPIC;

		NNewsBean newsBean = (NNewsBean) list.get(position);

		if (newsBean.getNewslisttype() != null) {
			// Digits are tested with contains, in order, so the first match wins: "12" gives
			// TYPE_SMALLPIC_NOSUM, "34" gives TYPE_PICS, and "41" gives TYPE_SMALLPIC_NOSUM.
			if (newsBean.getNewslisttype().toString().contains("1")) {
				result = TYPE_SMALLPIC_NOSUM;
			} else if (newsBean.getNewslisttype().toString().contains("2")) {
				result = TYPE_SMALLPIC;
			} else if (newsBean.getNewslisttype().toString().contains("3")) {
				result = TYPE_PICS;
			} else if (newsBean.getNewslisttype().toString().contains("4")) {
				result = TYPE_BIGPIC;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		// A null or empty list reports zero rows, so getView and getItemViewType are not called
		// for it.
		if (list != null && list.size() > 0) {
			return list.size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; ids are not stable across changes to the list.
		return position;
	}

	/**
	 * Each holder caches the child views of one layout and is stored as the row's tag, so a reused
	 * row skips findViewById. Holders differ by layout: the three-picture and big-picture ones
	 * have no comment icon, and only the small-picture one has a summary.
	 */
	private class ViewHolderNews {
		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;
		ImageView ivMarkComment;

		ImageView ivPic;
	}

	private class ViewHolderSmallPic {
		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;
		ImageView ivMarkComment;
		TextView tvSummary;

		ImageView ivPic;
	}

	private class ViewHolderPics {
		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;

		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
	}

	private class ViewHolderBigPic {
		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;

		ImageView ivPic;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolderNews holderNews = null;
		ViewHolderSmallPic holderSmallPic = null;
		ViewHolderPics holderPics = null;
		ViewHolderBigPic holderBigPic = null;

		// The type decides both which holder a reused row is cast to and which binding branch
		// runs. The list view only hands back rows made for the same type, which keeps the casts
		// below valid.
		int type = getItemViewType(position);

		// A new row is inflated with a null root, so its layout parameters come from the parent
		// when it is attached.
		if (convertView == null) {
			switch (type) {
			case TYPE_SMALLPIC_NOSUM:// 小图无摘要样式
				holderNews = new ViewHolderNews();
				convertView = mInflater.inflate(R.layout.item_news_smarl_nosum, null, false);

				holderNews.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);
				holderNews.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holderNews.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
				holderNews.tvMarkCustom = (TextView) convertView.findViewById(R.id.tvMarkCustom);
				holderNews.ivMarkComment = (ImageView) convertView.findViewById(R.id.ivMarkComment);

				convertView.setTag(holderNews);
				break;
			case TYPE_SMALLPIC:// 小图加新闻样式
				holderSmallPic = new ViewHolderSmallPic();
				convertView = mInflater.inflate(R.layout.item_news_smallpic, null, false);

				holderSmallPic.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holderSmallPic.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
				holderSmallPic.tvMarkCustom = (TextView) convertView.findViewById(R.id.tvMarkCustom);
				holderSmallPic.ivMarkComment = (ImageView) convertView.findViewById(R.id.ivMarkComment);
				holderSmallPic.tvSummary = (TextView) convertView.findViewById(R.id.tvSummary);

				holderSmallPic.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);

				convertView.setTag(holderSmallPic);
				break;
			case TYPE_PICS:// 连续多张图片样式
				holderPics = new ViewHolderPics();
				convertView = mInflater.inflate(R.layout.item_news_pics, null, false);

				holderPics.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holderPics.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
				holderPics.tvMarkCustom = (TextView) convertView.findViewById(R.id.tvMarkCustom);

				holderPics.ivPic1 = (ImageView) convertView.findViewById(R.id.ivPic1);
				holderPics.ivPic2 = (ImageView) convertView.findViewById(R.id.ivPic2);
				holderPics.ivPic3 = (ImageView) convertView.findViewById(R.id.ivPic3);

				// Each of the three pictures is width / 3.5 wide and width * 3 / 14 high, a 4:3
				// ratio. On a 1080-pixel display that is 308 by 231 after truncation.
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(
						(int) (context.getWindowManager().getDefaultDisplay().getWidth() / 3.5),
						(int) (context.getWindowManager().getDefaultDisplay().getWidth() * 3 / 14.0));

				// The margins are in pixels, not dp.
				ll.setMargins(5, 5, 5, 5);
				ll.addRule(RelativeLayout.CENTER_IN_PARENT);

				// One LayoutParams object is shared by all three pictures, so a change to it
				// affects all three.
				holderPics.ivPic1.setLayoutParams(ll);
				holderPics.ivPic2.setLayoutParams(ll);
				holderPics.ivPic3.setLayoutParams(ll);

				convertView.setTag(holderPics);
				break;
			case TYPE_BIGPIC:// 大图加新闻样式
				holderBigPic = new ViewHolderBigPic();
				convertView = mInflater.inflate(R.layout.item_news_bigpic, null, false);

				holderBigPic.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holderBigPic.tvCommentNum = (TextView) convertView.findViewById(R.id.tvCommentNum);
				holderBigPic.tvMarkCustom = (TextView) convertView.findViewById(R.id.tvMarkCustom);

				holderBigPic.ivPic = (ImageView) convertView.findViewById(R.id.ivPic);

				// Full display width and a third of it in height, using integer division: 1080
				// gives 1080 by 360.
				RelativeLayout.LayoutParams lpbig = new RelativeLayout.LayoutParams(
						context.getWindowManager().getDefaultDisplay().getWidth(), context.getWindowManager()
								.getDefaultDisplay().getWidth()
								* 1 / 3);

				holderBigPic.ivPic.setLayoutParams(lpbig);

				convertView.setTag(holderBigPic);
				break;
			default:
				break;
			}
		} else {
			// Only the tag is read here; sizes set when the row was created are kept.
			switch (type) {
			case TYPE_SMALLPIC_NOSUM:
				holderNews = (ViewHolderNews) convertView.getTag();
				break;
			case TYPE_SMALLPIC:
				holderSmallPic = (ViewHolderSmallPic) convertView.getTag();
				break;
			case TYPE_PICS:
				holderPics = (ViewHolderPics) convertView.getTag();
				break;
			case TYPE_BIGPIC:
				holderBigPic = (ViewHolderBigPic) convertView.getTag();
				break;
			default:
				break;
			}
		}

		// The binding is skipped for a null or empty list; with getCount at zero this branch is
		// not expected to be false.
		if (list != null && list.size() > 0) {

			NNewsBean newsBean = null;

			switch (type) {
			case TYPE_SMALLPIC_NOSUM:

				newsBean = (NNewsBean) list.get(position);

				holderNews.tvTitle.setText(NStringTools.GetResultString(newsBean.getNewstitle(), ""));

				if (newsBean.getCommentnum() != null) {
					holderNews.tvCommentNum.setText(NStringTools.GetResultString(newsBean.getCommentnum().toString(),
							""));
					holderNews.tvCommentNum.setVisibility(View.VISIBLE);
					holderNews.ivMarkComment.setVisibility(View.VISIBLE);

				} else {
					holderNews.tvCommentNum.setVisibility(View.GONE);
					holderNews.ivMarkComment.setVisibility(View.GONE);
				}
				// A blank or whitespace-only mark hides the label.
				if (NStringTools.getOtherString(newsBean.getNewslistmark()) != null
						&& !NStringTools.getOtherString(newsBean.getNewslistmark()).trim().equals("")) {
					holderNews.tvMarkCustom.setVisibility(View.VISIBLE);
					holderNews.tvMarkCustom.setText(NStringTools.getOtherString(newsBean.getNewslistmark()));
				} else {
					holderNews.tvMarkCustom.setText("");
					// INVISIBLE rather than GONE keeps the label's space, so rows with and without
					// a mark line up the same.
					holderNews.tvMarkCustom.setVisibility(View.INVISIBLE);
				}
				List<String> listsmallpicno = UtilTools.getListUrls(NStringTools.GetResultString(
						newsBean.getListpicurl(), ""));
				// An empty URI makes the loader show the options' empty-URI placeholder, which
				// also replaces a picture left over from a reused row.
				if (showPic) {
					if (listsmallpicno != null && listsmallpicno.size() > 0) {
						imageLoader.displayImage(listsmallpicno.get(0), holderNews.ivPic, options320x240,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holderNews.ivPic, options320x240, animateFirstListener);
					}

				}
				break;
			case TYPE_SMALLPIC:
				newsBean = (NNewsBean) list.get(position);
				holderSmallPic.tvTitle.setText(NStringTools.GetResultString(newsBean.getNewstitle(), ""));

				// 特定类型的新闻以来源代替摘要
				if (newsBean.getNewstypeid() != null
						&& newsBean.getNewstypeid().contains("{$}11{$}")) {
					// A type id holding that token shows the news source in the summary slot;
					// other ids show the summary.
					holderSmallPic.tvSummary.setText(NStringTools.GetResultString(newsBean.getNewsfrom(),
							""));
				} else {
					holderSmallPic.tvSummary.setText(NStringTools.GetResultString(newsBean.getSummary(), ""));
				}

				// A null comment count hides both the number and its icon; here and in the
				// no-summary layout the icon follows the number.
				if (newsBean.getCommentnum() != null) {
					holderSmallPic.tvCommentNum.setText(NStringTools.GetResultString(
							newsBean.getCommentnum().toString(), ""));
					holderSmallPic.tvCommentNum.setVisibility(View.VISIBLE);
					holderSmallPic.ivMarkComment.setVisibility(View.VISIBLE);

				} else {
					holderSmallPic.tvCommentNum.setVisibility(View.GONE);
					holderSmallPic.ivMarkComment.setVisibility(View.GONE);
				}
				List<String> listsmallpic = UtilTools.getListUrls(NStringTools.GetResultString(
						newsBean.getListpicurl(), ""));
				if (showPic) {
					if (listsmallpic != null && listsmallpic.size() > 0) {
						imageLoader.displayImage(listsmallpic.get(0), holderSmallPic.ivPic, options320x240,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holderSmallPic.ivPic, options320x240, animateFirstListener);
					}
				}

				if (NStringTools.getOtherString(newsBean.getNewslistmark()) != null
						&& !NStringTools.getOtherString(newsBean.getNewslistmark()).trim().equals("")) {
					holderSmallPic.tvMarkCustom.setVisibility(View.VISIBLE);
					holderSmallPic.tvMarkCustom.setText(NStringTools.getOtherString(newsBean.getNewslistmark()));

				} else {
					holderSmallPic.tvMarkCustom.setText("");
					holderSmallPic.tvMarkCustom.setVisibility(View.INVISIBLE);
				}

				break;
			case TYPE_PICS:
				newsBean = (NNewsBean) list.get(position);
				holderPics.tvTitle.setText(NStringTools.GetResultString(newsBean.getNewstitle(), ""));
				if (newsBean.getCommentnum() != null) {
					holderPics.tvCommentNum.setText(NStringTools.GetResultString(newsBean.getCommentnum().toString(),
							""));
					holderPics.tvCommentNum.setVisibility(View.VISIBLE);

				} else {
					holderPics.tvCommentNum.setVisibility(View.GONE);
				}

				List<String> listpics = UtilTools.getListUrls(NStringTools.GetResultString(newsBean.getListpicurl(), ""));
				if (showPic) {
					// Pictures are filled from the first URL on; slots with no URL get the
					// placeholder. Two URLs fill the first two and blank the third; zero URLs
					// blank all three.
					if (listpics != null && listpics.size() > 2) {
						imageLoader
								.displayImage(listpics.get(0), holderPics.ivPic1, options320x240, animateFirstListener);
						imageLoader
								.displayImage(listpics.get(1), holderPics.ivPic2, options320x240, animateFirstListener);
						imageLoader
								.displayImage(listpics.get(2), holderPics.ivPic3, options320x240, animateFirstListener);
					} else if (listpics != null && listpics.size() > 1) {
						imageLoader
								.displayImage(listpics.get(0), holderPics.ivPic1, options320x240, animateFirstListener);
						imageLoader
								.displayImage(listpics.get(1), holderPics.ivPic2, options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3, options320x240, animateFirstListener);

					} else if (listpics != null && listpics.size() > 0) {
						imageLoader
								.displayImage(listpics.get(0), holderPics.ivPic1, options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic2, options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3, options320x240, animateFirstListener);
					} else {
						imageLoader.displayImage("", holderPics.ivPic1, options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic2, options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3, options320x240, animateFirstListener);
					}
				}

				if (NStringTools.getOtherString(newsBean.getNewslistmark()) != null
						&& !NStringTools.getOtherString(newsBean.getNewslistmark()).trim().equals("")) {
					holderPics.tvMarkCustom.setVisibility(View.VISIBLE);
					holderPics.tvMarkCustom.setText(NStringTools.getOtherString(newsBean.getNewslistmark()));
				} else {
					holderPics.tvMarkCustom.setText("");
					holderPics.tvMarkCustom.setVisibility(View.INVISIBLE);
				}

				break;
			case TYPE_BIGPIC:
				newsBean = (NNewsBean) list.get(position);

				holderBigPic.tvTitle.setText(NStringTools.GetResultString(newsBean.getNewstitle(), ""));
				if (NStringTools.getOtherString(newsBean.getNewslistmark()) != null
						&& !NStringTools.getOtherString(newsBean.getNewslistmark()).trim().equals("")) {
					holderBigPic.tvMarkCustom.setVisibility(View.VISIBLE);
					holderBigPic.tvMarkCustom.setText(NStringTools.getOtherString(newsBean.getNewslistmark()));
				} else {
					holderBigPic.tvMarkCustom.setText("");
					holderBigPic.tvMarkCustom.setVisibility(View.INVISIBLE);
				}

				if (newsBean.getCommentnum() != null) {
					holderBigPic.tvCommentNum.setText(NStringTools.GetResultString(newsBean.getCommentnum().toString(),
							""));
					holderBigPic.tvCommentNum.setVisibility(View.VISIBLE);

				} else {
					holderBigPic.tvCommentNum.setVisibility(View.GONE);
				}

				List<String> listBigpic = UtilTools
						.getListUrls(NStringTools.GetResultString(newsBean.getListpicurl(), ""));
				if (showPic) {
					// Only the first URL is used, even if the bean lists more.
					if (listBigpic != null && listBigpic.size() > 0) {
						imageLoader
								.displayImage(listBigpic.get(0), holderBigPic.ivPic, options640x320, animateFirstListener);
					} else {
						imageLoader.displayImage("", holderBigPic.ivPic, options640x320, animateFirstListener);
					}
				}
				break;
			default:
				break;
			}

			// Copied into a final local so the anonymous listener can capture it. The bean is read
			// from the list at click time, not when the row was bound.
			final int currentPosition = position;

			// A new listener is set on every bind, so a reused row always opens the item it shows
			// now.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					JumpTools.JumpToShowView(context, (NNewsBean) list.get(currentPosition));

				}
			});
		}

		return convertView;
	}
}
