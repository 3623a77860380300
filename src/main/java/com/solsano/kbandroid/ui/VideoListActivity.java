/*
 * Shows a paged, pull-to-refresh list of videos for the video class passed in the launching
 * Intent, and opens a player when a row is tapped. onCreate builds the views and then fetches page
 * 1 through onRefreshData; pulling down repeats that fetch, while reaching the last row or tapping
 * the footer calls onLoadMore for the next page. Both send a JSON request through GetVideoList,
 * whose end callback either replaces or extends videoList depending on the shared isClear flag,
 * then sets hasMore from the server's allcount. pageIndex, isLoadingMore and hasMore are shared
 * between the request paths and the scroll listener, and VideoListAdapter renders whichever list
 * object videoList currently refers to.
 */
package com.solsano.kbandroid.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.bean.NewsVideoBean;
import com.solsano.kbandroid.bean.TVideoclassBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频列表
 */
public class VideoListActivity extends BaseActivity {
    private PullToRefreshListView mPullRefreshListView;  // 下拉刷新控件
    /**
     * Starts null until initData creates it; after the first successful page it is replaced by the
     * parsed list object, and the adapter is rebuilt around that new object.
     */
    private List<BaseBean> videoList;                    // 视频列表数据list
    private RelativeLayout loadingFooter;                // 视频列表视图底部加载更多
    private ListView videoListView;                      // 视频列表视图
    private Button btnLeft;                              // 标题栏左键
    private View rlreload;                               // 重新加载
    private View rlloading;
    /**
     * Appended to CommonData.SPREFRESHTIME to form both the preferences name and the key under
     * which the last refresh time is stored and read.
     */
    private String videolist = "videolist";              // 刷新时间标识

    protected ImageLoader imageLoader = ImageLoader.getInstance(); //图片组件
    private VideoListAdapter videoListAdapter;           // 视频列表数据适配器
    private DisplayImageOptions optionspic;              // 图片参数

    /**
     * Last page requested; a load-more raises it before sending, and a failure steps it back so
     * the same page is asked for again.
     */
    private int pageIndex = 1;                           // 当前页数
    private boolean showPic = true;                      // 是否显示图片
    /**
     * Read by the response callback: true makes a successful page replace the list, false appends
     * it.
     */
    private boolean isClear = false;                     // 是否清空列表
    /**
     * Guards the last-item listener so scrolling cannot start a second load-more while one is
     * pending.
     */
    private boolean isLoadingMore = false;               // 是否正在加载更多
    /**
     * Set from the server's allcount after each successful page, or cleared on result "2"; while
     * false the last-item listener stops requesting.
     */
    private boolean hasMore = true;                      // 是否还有更多数据
    private TVideoclassBean tVideoclassBean;             // 视频分类


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run first because it calls initData, which sets tVideoclassBean, and
        // onRefreshData reads that bean for the class id.
        initView();
        onRefreshData();

        // 标题栏左键返回
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });

        // 尾部加载更多数据
        loadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoadMore();
            }
        });

        // 播放视频
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a data row here; a tapped position n is read from videoList
                // index n-1, so the first video is position 1.
                if (position != 0) {
                    NNewsBean nNewsBean = (NNewsBean) videoList.get(position - 1);
                    if(!NStringTools.isNullorEmpty(nNewsBean.getNewsvideourl())) {
                        // Only URLs containing the "{$}" marker are split by
                        // UtilTools.getVideoUrls, and only the first entry is played; any other
                        // URL, an empty split or a missing URL shows the same toast.
                        if(nNewsBean.getNewsvideourl().contains("{$}")) {
                            List<BaseBean> 	newsVideolist = UtilTools.getVideoUrls(nNewsBean.getNewsvideourl());

                            if (newsVideolist != null && newsVideolist.size() > 0) {
                                JumpTools.JumpToPlayVideo(aContext, ((NewsVideoBean)newsVideolist.get(0)).getUrl(), nNewsBean.getNewstitle());
                            } else {
                                ViewTools.showShortToast(aContext, "视频暂时无法播放");
                            }
                        }else{
                            ViewTools.showShortToast(aContext, "视频暂时无法播放");
                        }
                    }else{
                        ViewTools.showShortToast(aContext, "视频暂时无法播放");
                    }
                }
            }
        });

        // 显示上次刷新时间
        mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // "从未刷新" is returned when no refresh time has been recorded yet.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + videolist, CommonData.SPREFRESHTIME + videolist, "从未刷新");
                mPullRefreshListView.getLoadingLayoutProxy().setLastUpdatedLabel(DateHelper.cntTimeDifference(oldRefreshTime, "前"));
                // Returning false leaves the touch unconsumed, so the pull gesture still proceeds.
                return false;
            }
        });

        // 下拉刷新数据
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                onRefreshData();
            }
        });

        // 加载更多数据
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // The footer click calls onLoadMore without this check; only the scroll trigger is
                // guarded.
                if (!isLoadingMore && hasMore) onLoadMore();
            }
        });
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_videolist);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);
        findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.video_bg);
        rlreload = findViewById(R.id.rlreload);
        rlloading = findViewById(R.id.rlloading);
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setShowIndicator(false);
        videoListView = mPullRefreshListView.getRefreshableView();
        videoListView.setFadingEdgeLength(0);
        // The footer is switched by mode number through this helper: 2 here and after each request
        // ends, 1 when a request begins, and 4 when no more pages remain or result "2" or "3"
        // arrives.
        loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
        // videoList is still null here because initData runs below; getCount returns 0 for a null
        // list, and this adapter is replaced once the first page arrives.
        videoListAdapter = new VideoListAdapter(aContext, videoList);
        videoListView.setAdapter(videoListAdapter);
        videoListView.addFooterView(loadingFooter);
        initData();
    }

    @Override
    protected void initData() {
        // RGB_565 stores two bytes per pixel instead of four, halving thumbnail memory; loading,
        // empty-URI and failed loads all show the same placeholder.
        optionspic = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_small_image) // 下载过程中图片
                .showImageForEmptyUri(R.drawable.load_small_image) // 如果图片未找到
                .showImageOnFail(R.drawable.load_small_image) // 下载失败显示图片
                .cacheInMemory(true) // 是否缓存内存
                .cacheOnDisc(true) // 是否缓存文件
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        videoList = new ArrayList<BaseBean>();

        // The Intent must carry extras with a "videoclass" entry, since its id is sent with every
        // request.
        tVideoclassBean = (TVideoclassBean)getIntent().getExtras().getSerializable("videoclass");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 开始刷新数据
     */
    public void onRefreshData() {
        showPic = NetTools.checkOutShowPic(aContext);
        // Resetting to page 1 with isClear set makes the callback drop the old rows before adding
        // the new page.
        isClear = true;
        pageIndex = 1;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("newsclassid", tVideoclassBean.getId());
            jsonObject.put("pageindex", pageIndex);
            // Each page holds up to 8 items; with allcount 20, pages 1 to 3 bring the list to 8,
            // 16 and 20 rows.
            jsonObject.put("pagesize", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new GetVideoList().execute(jsonObject);
    }

    /**
     * 开始加载更多
     */
    public void onLoadMore() {
        showPic = NetTools.checkOutShowPic(aContext);
        isClear = false;
        isLoadingMore = true;
        JSONObject jsonObject = new JSONObject();
        try {
            // Raised before the request is sent; the end callback lowers it again if the result is
            // null or parsing throws, so after a failed attempt at page 4 it is back at 3.
            pageIndex = pageIndex + 1;
            jsonObject.put("newsclassid", tVideoclassBean.getId());
            jsonObject.put("pageindex", pageIndex);
            jsonObject.put("pagesize", 8);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new GetVideoList().execute(jsonObject);
    }

    /**
     * 视频列表请求Service
     */
    private class GetVideoList extends GetNewsListService {
        public GetVideoList() {
            super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
                @Override
                public void onRequestServerBegin() {
                    // The reload view is hidden at every request start and shown again only by the
                    // exception branch below.
                    rlreload.setVisibility(View.GONE);
                    ViewTools.getMoreFooterView(aContext, 1, loadingFooter);
                }

                @Override
                public void onRequestServerEnd(Object result) {
                    // Cleared before any parsing, so a failed or unexpected response still
                    // re-enables the scroll trigger.
                    isLoadingMore = false;
                    mPullRefreshListView.onRefreshComplete();
                    // rlloading is only ever hidden here, so it disappears after the first
                    // response of any kind.
                    rlloading.setVisibility(View.GONE);

                    ViewTools.getMoreFooterView(aContext, 2, loadingFooter);

                    try {

                        if (result != null) {
                            JSONObject resultJson = (JSONObject) result;
                            // Result "1" carries a page, while "2" and "3" carry a message; any
                            // other value changes nothing beyond the resets above.
                            if ("1".equals(resultJson.getString("result"))) {

                                if (isClear) {
                                    videoList.clear();
                                }

                                // An empty list, whether from a refresh or from nothing having
                                // loaded yet, is replaced by the parsed list; that needs a new
                                // adapter because the old adapter still holds the previous list
                                // object, and only this path records the refresh time.
                                if (videoList == null || videoList.size() == 0) {
                                    videoList = UtilTools.getListFromJSONArray(resultJson.getJSONArray("list"), new NNewsBean(), NNewsBean.class);
                                    videoListAdapter = new VideoListAdapter(aContext, videoList);
                                    videoListView.setAdapter(videoListAdapter);
                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + videolist, CommonData.SPREFRESHTIME + videolist, DateHelper.getNow());

                                } else {
                                    // Appends in place; the adapter shares this list object, so
                                    // notifyDataSetChanged below is enough to show the new rows.
                                    videoList.addAll(UtilTools.getListFromJSONArray(resultJson.getJSONArray("list"), new NNewsBean(), NNewsBean.class));
                                }

                                videoListAdapter.notifyDataSetChanged();

                                // Compares the server total with rows held: allcount 20 and 16
                                // rows keeps hasMore true, and after the next 4 rows it becomes
                                // false.
                                if (resultJson.getInt("allcount") > videoList.size()) {
                                    hasMore = true;
                                    ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
                                } else {
                                    hasMore = false;
                                    ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
                                }

                            } else if ("2".equals(resultJson.getString("result"))) {
                                ViewTools.showShortToast(aContext, resultJson.getString("message"));
                                hasMore = false;
                                ViewTools.getMoreFooterView(aContext, 4, loadingFooter);

                            } else if ("3".equals(resultJson.getString("result"))) {
                                ViewTools.showShortToast(aContext, resultJson.getString("message"));
                                ViewTools.getMoreFooterView(aContext, 4, loadingFooter);
                            }
                        } else {
                            // A null result means nothing was parsed; stepping back keeps
                            // pageIndex on the last page that loaded, never below 1.
                            if (pageIndex > 1) {
                                pageIndex = pageIndex - 1;
                            }
                        }
                    } catch (Exception e) {
                        if (pageIndex > 1) {
                            pageIndex = pageIndex - 1;
                        }
                        // The reload view appears only when at most one row is loaded, so a failed
                        // load-more over a full list does not cover it.
                        if (videoList.size() > 1) {
                            rlreload.setVisibility(View.GONE);
                        } else {
                            rlreload.setVisibility(View.VISIBLE);
                        }
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * 视频列表Adapter
     */
    public class VideoListAdapter extends BaseAdapter {
        private Context context;
        /**
         * Holds the caller's list object itself, so rows added to that same object show after
         * notifyDataSetChanged.
         */
        private List<BaseBean> list;

        public VideoListAdapter(Context context, List<BaseBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public int getCount() {
            // Tolerates null because the first adapter is created before videoList exists.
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
            final ViewHolder viewHolder;
            // Recycled rows keep their ViewHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_videolist, null, false);

                viewHolder.ivVideoPic = (ImageView) convertView.findViewById(R.id.ivVideoPic);
                viewHolder.tvVideoName = (TextView) convertView.findViewById(R.id.tvVideoName);
                viewHolder.tvVideoCreateTime = (TextView) convertView.findViewById(R.id.tvVideoCreateTime);


                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (list != null && list.size() > 0) {
            /* 控件赋值 */
                NNewsBean nNewsBean = (NNewsBean) list.get(position);
                // Only the first URL parsed from the picture field is used as the thumbnail.
                List<String> listpic = UtilTools.getListUrls(NStringTools.GetResultString(nNewsBean.getListpicurl(),""));
                if(listpic!=null&&listpic.size()>0) {
                    // 视频缩略图
                    imageLoader.displayImage(listpic.get(0), viewHolder.ivVideoPic, optionspic);
                }else{
                    imageLoader.displayImage("", viewHolder.ivVideoPic, optionspic);
                }

                viewHolder.tvVideoName.setText(nNewsBean.getNewstitle());
                // The raw creation time is passed through DateHelper.getNewsCreateTime for display
                // rather than shown as received.
                viewHolder.tvVideoCreateTime.setText(DateHelper.getNewsCreateTime(nNewsBean.getCreatetime()));

            }

            return convertView;
        }

        private class ViewHolder {
            ImageView ivVideoPic;         // 视频图片
            TextView tvVideoName;         // 视频标题
            TextView tvVideoCreateTime;   // 视频发布时间
        }
    }
}
