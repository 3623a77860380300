/*
 * Feeds a list view with news rows drawn from a list of beans, each cast to NNewsBean, and picks
 * one of four row layouts per item from the digits in its list-type value. getView inflates the
 * chosen layout once, caches its child views in a matching holder stored as the view's tag, and on
 * every call rebinds title, comment count, mark label, pictures and the delete checkbox. Pictures
 * go through the shared ImageLoader with one of two option sets built in initData, and only while
 * showPic is true. The delete checkbox appears only after setShowDeleteButton(true), and then
 * takes its checked state from deleteList at the same position.
 */
package com.solsano.kbandroid.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.view.AnimateFirstDisplayListener;

import java.util.List;

public class NewsStoreAdapter extends BaseAdapter {
	/**
	 * Read in getView only for the display width when sizing picture views.
	 */
	public Activity context;
	/**
	 * Row data; every element must be an NNewsBean, because getItemViewType and getView cast each
	 * one without checking.
	 */
	private List<BaseBean> list = null;
	/**
	 * Checked state per row, read by position in setDeleteCheckBox; only the second constructor
	 * sets it.
	 */
	private List<Boolean> deleteList = null;
	private LayoutInflater mInflater = null;
	private boolean showPic;// 是否显示图片
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options320x240;// 320X240图片的显示配置
	DisplayImageOptions options640x320;// 640X320图片的显示配置
	/**
	 * Read in setDeleteCheckBox on each bind, so rows already on screen change only when they are
	 * bound again.
	 */
	private boolean isShowDeleteButton = false;
	/**
	 * Holds showListType from the first constructor and stays -1 with the second.
	 */
	int level = -1;
	// 每个Item类型的tag,常量
	final int TYPE_SMALLPIC_NOSUM = 0;// 小图 无摘要
	final int TYPE_SMALLPIC = 1;// 小图 有摘要
	final int TYPE_PICS = 2;// 组图
	final int TYPE_BIGPIC = 3;// 主图
	/**
	 * One listener instance is shared by every image load in this adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Constructor for lists without delete mode: deleteList stays null, and showListType is kept
	 * in level.
	 */
	public NewsStoreAdapter(Activity c, List<BaseBean> l,
			LayoutInflater inflater, boolean showPic, int showListType) {
		// The option sets don't depend on any argument, so building them before the fields are
		// assigned is harmless.
		initData();
		context = c;
		list = l;
		mInflater = inflater;
		this.showPic = showPic;
		level = showListType;
	}

	/**
	 * Constructor for the editable list: it supplies deleteList, and level keeps its -1 default.
	 */
	public NewsStoreAdapter(Activity c, List<BaseBean> l,
			List<Boolean> deleteList, LayoutInflater inflater, boolean showPic) {
		initData();
		context = c;
		list = l;
		this.deleteList = deleteList;
		mInflater = inflater;
		this.showPic = showPic;
	}

	/**
	 * The 320x240 set serves the small-picture and group rows, the 640x320 set the big-picture
	 * row; each uses one placeholder drawable for loading, empty URI and failure alike.
	 */
	public void initData() {
		options320x240 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_320x240)
				.showImageForEmptyUri(R.drawable.image_load_320x240)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.image_load_320x240)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				// 考虑exif的旋转值
				.bitmapConfig(Bitmap.Config.RGB_565)// 图片编码是RGB565
				.build();
		options640x320 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.image_load_640x320)
				.showImageForEmptyUri(R.drawable.image_load_640x320)
				.showImageOnFail(R.drawable.image_load_640x320)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getViewTypeCount() {
		// ListView keeps a separate recycle pool per type, so this count must match the four TYPE_
		// constants and getItemViewType may only return 0 to 3.
		return 4;
	}

	/**
	 * Takes effect on the next bind of each row; the adapter does not refresh the list itself.
	 */
	public void setShowDeleteButton(boolean isShow) {
		this.isShowDeleteButton = isShow;
	}

	/**
	 * Maps the list-type value by substring search on its string form, with "1" tested first: "13"
	 * gives TYPE_SMALLPIC_NOSUM because it contains "1", "24" gives TYPE_SMALLPIC because "2" is
	 * tested before "4", and null or a value with none of 1 to 4 falls back to
	 * TYPE_SMALLPIC_NOSUM.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = TYPE_SMALLPIC_NOSUM;
		NNewsBean bean = (NNewsBean) list.get(position);
		if (bean.getNewslisttype() != null) {
			if (!bean.getNewslisttype().toString().contains("1")) {
				if (bean.getNewslisttype().toString().contains("2")) {
					type = TYPE_SMALLPIC;
				} else if (bean.getNewslisttype().toString().contains("3")) {
					type = TYPE_PICS;
				} else if (bean.getNewslisttype().toString().contains("4")) {
					type = TYPE_BIGPIC;
				}
			}
		}
		return type;
	}

	/**
	 * A null or empty list reports zero rows, so getView is not asked for any position.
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

	/**
	 * The id is just the position, so it shifts when items are inserted or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 
	 * @param position
	 *            位置
	 * @param convertView
	 *            view
	 * @return 这是做了小图(有无摘要)、组图和大图的处理
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only the holder matching this row's type gets assigned below; the other three stay null
		// and are never touched for this position.
		ViewHolderNews holderNews = null;
		ViewHolderSmallPic holderSmallPic = null;
		ViewHolderPics holderPics = null;
		ViewHolderBigPic holderBigPic = null;
		int type = getItemViewType(position);
		// Nothing to recycle: inflate this type's layout without attaching it to a parent, look up
		// its children once, and keep them in the tag for later reuse.
		if (convertView == null) {
			switch (type) {
			case TYPE_SMALLPIC_NOSUM:
				holderNews = new ViewHolderNews();
				convertView = mInflater.inflate(
						R.layout.item_newsstore_smarl_nosum, null, false);
				holderNews.ivPic = (ImageView) convertView
						.findViewById(R.id.ivPic);
				holderNews.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holderNews.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holderNews.tvMarkCustom = (TextView) convertView
						.findViewById(R.id.tvMarkCustom);
				holderNews.ivMarkComment = (ImageView) convertView
						.findViewById(R.id.ivMarkComment);
				holderNews.checkbDelete = (CheckBox) convertView
						.findViewById(R.id.checkbDelete);
				convertView.setTag(holderNews);
				break;
			case TYPE_SMALLPIC:
				holderSmallPic = new ViewHolderSmallPic();
				convertView = mInflater.inflate(R.layout.item_newsstore_smallpic,
						null, false);
				holderSmallPic.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holderSmallPic.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holderSmallPic.tvMarkCustom = (TextView) convertView
						.findViewById(R.id.tvMarkCustom);
				holderSmallPic.ivMarkComment = (ImageView) convertView
						.findViewById(R.id.ivMarkComment);
				holderSmallPic.tvSummary = (TextView) convertView
						.findViewById(R.id.tvSummary);
				holderSmallPic.ivPic = (ImageView) convertView
						.findViewById(R.id.ivPic);
				holderSmallPic.checkbDelete = (CheckBox) convertView
						.findViewById(R.id.checkbDelete);
				convertView.setTag(holderSmallPic);
				
				break;
			case TYPE_PICS:
				holderPics = new ViewHolderPics();
				convertView = mInflater.inflate(R.layout.item_newsstore_pics,
						null, false);
				holderPics.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holderPics.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holderPics.tvMarkCustom = (TextView) convertView
						.findViewById(R.id.tvMarkCustom);
				holderPics.ivPic1 = (ImageView) convertView
						.findViewById(R.id.ivPic1);
				holderPics.ivPic2 = (ImageView) convertView
						.findViewById(R.id.ivPic2);
				holderPics.ivPic3 = (ImageView) convertView
						.findViewById(R.id.ivPic3);
				holderPics.checkbDelete = (CheckBox) convertView
						.findViewById(R.id.checkbDelete);
				// Each group picture is screen width / 3.5 wide and width * 3 / 14 high, a 4:3
				// box: a 1080-pixel-wide screen gives 308 by 231 after truncation. One params
				// object, with 5-pixel margins and centred in its parent, is shared by all three
				// image views.
				RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams((int) (context
						.getWindowManager().getDefaultDisplay().getWidth() / 3.5),
						(int) (context.getWindowManager().getDefaultDisplay()
								.getWidth() * 3 / 14.0));// 按屏幕宽度设定图片控件的宽高
				ll.setMargins(5, 5, 5, 5);
				ll.addRule(RelativeLayout.CENTER_IN_PARENT);
				holderPics.ivPic1.setLayoutParams(ll);
				holderPics.ivPic2.setLayoutParams(ll);
				holderPics.ivPic3.setLayoutParams(ll);
				convertView.setTag(holderPics);
				break;
			case TYPE_BIGPIC:
				holderBigPic = new ViewHolderBigPic();
				convertView = mInflater.inflate(R.layout.item_newsstore_bigpic,
						null, false);
				holderBigPic.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holderBigPic.tvCommentNum = (TextView) convertView
						.findViewById(R.id.tvCommentNum);
				holderBigPic.tvMarkCustom = (TextView) convertView
						.findViewById(R.id.tvMarkCustom);
				holderBigPic.ivPic = (ImageView) convertView
						.findViewById(R.id.ivPic);
				holderBigPic.checkbDelete = (CheckBox) convertView
						.findViewById(R.id.checkbDelete);
				// The big picture spans the full screen width at one third of it in height, by
				// integer division: 1080 wide gives 1080 by 360.
				RelativeLayout.LayoutParams lpbig = new RelativeLayout.LayoutParams(
						context.getWindowManager().getDefaultDisplay()
								.getWidth(), context.getWindowManager()
								.getDefaultDisplay().getWidth()
								* 1
								/ 3);
				holderBigPic.ivPic.setLayoutParams(lpbig);
				convertView.setTag(holderBigPic);
				break;
			default:
				break;
			}
		} else {
			// A recycled view comes from the pool for the same type, so its tag holds the matching
			// holder class and the cast succeeds.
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
		// Binding runs on every call, fresh or recycled, so each branch sets every view it uses,
		// including visibility, to clear what an earlier row left.
		if (list != null && list.size() > 0) {
			switch (type) {
			case TYPE_SMALLPIC_NOSUM:
				NNewsBean bean = (NNewsBean) list.get(position);
				holderNews.tvTitle.setText(NStringTools.GetResultString(
						bean.getNewstitle(), ""));
				// A null comment count hides both the number and its icon with GONE so they take
				// no space; any other value, zero included, is shown.
				if (bean.getCommentnum() != null) {
					holderNews.tvCommentNum.setText(NStringTools
							.GetResultString(bean.getCommentnum().toString(),
									""));
					holderNews.tvCommentNum.setVisibility(View.VISIBLE);
					holderNews.ivMarkComment.setVisibility(View.VISIBLE);
				} else {
					holderNews.tvCommentNum.setVisibility(View.GONE);
					holderNews.ivMarkComment.setVisibility(View.GONE);
				}
				// When the mark yields null the label is cleared and made INVISIBLE, which keeps
				// its space in the row, unlike the GONE used for the comment count.
				if (NStringTools.getOtherString(bean.getNewslistmark()) != null) {
					holderNews.tvMarkCustom.setVisibility(View.VISIBLE);
					holderNews.tvMarkCustom.setText(NStringTools
							.getOtherString(bean.getNewslistmark()));
				} else {
					holderNews.tvMarkCustom.setText("");
					holderNews.tvMarkCustom.setVisibility(View.INVISIBLE);
				}
				// Only the first URL parsed from the picture field is used for this row.
				List<String> listsmallpicno = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getListpicurl(), ""));// 获取所有的URL信息
				// With showPic false the loader is not called and the image view is left as it is.
				if (showPic) {
					if (listsmallpicno != null && listsmallpicno.size() > 0) {
						imageLoader.displayImage(listsmallpicno.get(0),
								holderNews.ivPic, options320x240,
								animateFirstListener);
					} else {
						// An empty URI makes the loader show the empty-URI placeholder, so the row
						// does not keep the picture of whatever item it showed before.
						imageLoader.displayImage("", holderNews.ivPic,
								options320x240, animateFirstListener);
					}
				}
				// Must run for every row so a recycled view gains or loses the checkbox to match
				// the current mode.
				setDeleteCheckBox(holderNews.checkbDelete, position);
				break;
			case TYPE_SMALLPIC:
				// The bean variable declared in the first case is reused, since all cases of one
				// switch share a scope.
				bean = (NNewsBean) list.get(position);
				holderSmallPic.tvTitle.setText(NStringTools.GetResultString(
						bean.getNewstitle(), ""));
				holderSmallPic.tvSummary.setText(NStringTools.GetResultString(
						bean.getSummary(), ""));
				if (bean.getCommentnum() != null) {
					holderSmallPic.tvCommentNum.setText(NStringTools
							.GetResultString(bean.getCommentnum().toString(),
									""));
					holderSmallPic.tvCommentNum.setVisibility(View.VISIBLE);
					holderSmallPic.ivMarkComment.setVisibility(View.VISIBLE);
				} else {
					holderSmallPic.tvCommentNum.setVisibility(View.GONE);
					holderSmallPic.ivMarkComment.setVisibility(View.GONE);
				}
				List<String> listsmallpic = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getListpicurl(), ""));// 获取所有的URL信息
				if (showPic) {
					if (listsmallpic != null && listsmallpic.size() > 0) {
						imageLoader.displayImage(listsmallpic.get(0),
								holderSmallPic.ivPic, options320x240,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holderSmallPic.ivPic,
								options320x240, animateFirstListener);
					}
				}
				if (NStringTools.getOtherString(bean.getNewslistmark()) != null) {
					holderSmallPic.tvMarkCustom.setVisibility(View.VISIBLE);
					holderSmallPic.tvMarkCustom.setText(NStringTools
							.getOtherString(bean.getNewslistmark()));
				} else {
					holderSmallPic.tvMarkCustom.setText("");
					holderSmallPic.tvMarkCustom.setVisibility(View.INVISIBLE);
				}
				setDeleteCheckBox(holderSmallPic.checkbDelete, position);
				break;
			case TYPE_PICS:
				bean = (NNewsBean) list.get(position);
				holderPics.tvTitle.setText(NStringTools.GetResultString(
						bean.getNewstitle(), ""));
				// This layout has no comment icon, so only the number's visibility changes.
				if (bean.getCommentnum() != null) {
					holderPics.tvCommentNum.setText(NStringTools
							.GetResultString(bean.getCommentnum().toString(),
									""));
					holderPics.tvCommentNum.setVisibility(View.VISIBLE);
				} else {
					holderPics.tvCommentNum.setVisibility(View.GONE);
				}
				List<String> listpics = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getListpicurl(), ""));// 获取所有的URL信息
				if (showPic) {
					// Fills the three slots from the first three URLs and gives each slot without
					// one the empty-URI placeholder: two URLs fill ivPic1 and ivPic2 and blank
					// ivPic3; none blanks all three.
					if (listpics != null && listpics.size() > 2) {
						imageLoader.displayImage(listpics.get(0),
								holderPics.ivPic1, options320x240,
								animateFirstListener);
						imageLoader.displayImage(listpics.get(1),
								holderPics.ivPic2, options320x240,
								animateFirstListener);
						imageLoader.displayImage(listpics.get(2),
								holderPics.ivPic3, options320x240,
								animateFirstListener);
					} else if (listpics != null && listpics.size() > 1) {
						imageLoader.displayImage(listpics.get(0),
								holderPics.ivPic1, options320x240,
								animateFirstListener);
						imageLoader.displayImage(listpics.get(1),
								holderPics.ivPic2, options320x240,
								animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3,
								options320x240, animateFirstListener);
					} else if (listpics != null && listpics.size() > 0) {
						imageLoader.displayImage(listpics.get(0),
								holderPics.ivPic1, options320x240,
								animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic2,
								options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3,
								options320x240, animateFirstListener);
					} else {
						imageLoader.displayImage("", holderPics.ivPic1,
								options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic2,
								options320x240, animateFirstListener);
						imageLoader.displayImage("", holderPics.ivPic3,
								options320x240, animateFirstListener);
					}
				}

				// Same mark rule as the other row types: null hides the label with INVISIBLE after
				// clearing its text.
				if (NStringTools.getOtherString(bean.getNewslistmark()) != null) {
					holderPics.tvMarkCustom.setVisibility(View.VISIBLE);
					holderPics.tvMarkCustom.setText(NStringTools
							.getOtherString(bean.getNewslistmark()));
				} else {
					holderPics.tvMarkCustom.setText("");
					holderPics.tvMarkCustom.setVisibility(View.INVISIBLE);
				}
				setDeleteCheckBox(holderPics.checkbDelete, position);
				break;
			case TYPE_BIGPIC:
				bean = (NNewsBean) list.get(position);
				holderBigPic.tvTitle.setText(NStringTools.GetResultString(
						bean.getNewstitle(), ""));
				if (NStringTools.getOtherString(bean.getNewslistmark()) != null) {
					holderBigPic.tvMarkCustom.setVisibility(View.VISIBLE);
					holderBigPic.tvMarkCustom.setText(NStringTools
							.getOtherString(bean.getNewslistmark()));
				} else {
					holderBigPic.tvMarkCustom.setText("");
					holderBigPic.tvMarkCustom.setVisibility(View.INVISIBLE);
				}
				// Like the group row, this layout has no comment icon to toggle.
				if (bean.getCommentnum() != null) {
					holderBigPic.tvCommentNum.setText(NStringTools
							.GetResultString(bean.getCommentnum().toString(),
									""));
					holderBigPic.tvCommentNum.setVisibility(View.VISIBLE);
				} else {
					holderBigPic.tvCommentNum.setVisibility(View.GONE);
				}
				List<String> listBigpic = UtilTools.getListUrls(NStringTools
						.GetResultString(bean.getListpicurl(), ""));// 获取所有的URL信息
				if (showPic) {
					// Uses the 640x320 options, so the placeholder matches the wide picture box.
					if (listBigpic != null && listBigpic.size() > 0) {
						imageLoader.displayImage(listBigpic.get(0),
								holderBigPic.ivPic, options640x320,
								animateFirstListener);
					} else {
						imageLoader.displayImage("", holderBigPic.ivPic,
								options640x320, animateFirstListener);
					}
				}
				setDeleteCheckBox(holderBigPic.checkbDelete, position);
				break;

			default:
				break;
			}
		}
		return convertView;
	}

	/**
	 * Child views of the no-summary layout, looked up once at inflation.
	 */
	private class ViewHolderNews {
		CheckBox checkbDelete;

		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;

		ImageView ivPic;
		ImageView ivMarkComment;
	}

	/**
	 * Child views of the small-picture layout, which adds the summary text.
	 */
	private class ViewHolderSmallPic {
		CheckBox checkbDelete;

		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;
		TextView tvSummary;

		ImageView ivPic;
		ImageView ivMarkComment;
	}

	/**
	 * Child views of the group layout with its three picture slots.
	 */
	private class ViewHolderPics {
		CheckBox checkbDelete;

		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;

		ImageView ivPic1;
		ImageView ivPic2;
		ImageView ivPic3;
	}

	/**
	 * Child views of the big-picture layout, which has no comment icon.
	 */
	private class ViewHolderBigPic {
		CheckBox checkbDelete;

		TextView tvTitle;
		TextView tvCommentNum;
		TextView tvMarkCustom;

		ImageView ivPic;
	}

	/**
	 * 编辑可用时，该Item后面多了一个删除列表的多选框
	 */
	public void setDeleteCheckBox(CheckBox checkBox, int position) {
		// In delete mode deleteList must have an entry at position; a null entry fails when
		// unboxed for setChecked.
		if (isShowDeleteButton) {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(deleteList.get(position));
		} else {
			checkBox.setVisibility(View.GONE);
		}
	}
}
