/*
 * Shows a pull-to-refresh list of job posts for one class id, fetched page by page through
 * GetNewsListService, with a horizontal pager of top items placed as the list's first row.
 * onActivityCreated binds the adapter and starts onRefreshData, which also calls BindGallery to
 * fetch the top items. Pulling down calls onRefreshData again, while reaching the last row or
 * tapping the footer calls onLoadMore. GetNewsList replies replace or extend newsList depending on
 * whether a refresh started them, then update hasMore and the footer; GetToppic replies rebuild
 * the pager and its dot indicator. The fields isClear, isLoadingMore, hasMore, pageIndex and
 * showPic are shared between the request starters and the reply listeners, so the order of calls
 * matters.
 */
package com.solsano.kbandroid.fragmentitem;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseBean;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.NNewsBean;
import com.solsano.kbandroid.request.GetNewsListService;
import com.solsano.own.common.CommonData;
import com.solsano.own.common.CommonStaticData;
import com.solsano.own.common.JumpTools;
import com.solsano.own.tools.DateHelper;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.NetTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.tools.WeatherTools;
import com.solsano.own.view.TopPicViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentJobsItem extends BaseFragment {
    public static final String ARG_OBJECT = "object";
    /**
     * Argument key whose string value onCreateView reads into requestClassid; the arguments bundle
     * must hold it before the fragment creates its view.
     */
    public static final String ARG_REQUEST = "request";
    private PullToRefreshListView mPullRefreshListView;
    private LinearLayout llIndicator;
    private ViewPager toppicPager;
    /**
     * Replaced by a new adapter each time a successful top-item reply with items arrives.
     */
    private ToppicViewPagerAdapter picViewPagerAdapter;
    private ListView newmainlist;
    private RelativeLayout loadingFooter;
    /**
     * 重载布局
     */
    private RelativeLayout rlreload;
    /**
     * 加载中布局
     */
    private RelativeLayout rlloading;
    /**
     * True while the most recently started list request is a refresh; each GetNewsList listener
     * copies it when created, so every reply acts on the value from when its own request started.
     */
    private boolean isClear = false;
    /**
     * 是否正在加载更多
     */
    private boolean isLoadingMore = false;
    /**
     * 是否还有更多数据
     */
    private boolean hasMore = true;
    /**
     * 显示图片？
     */
    private boolean showPic = true;
    /**
     * Rows of the list. A first or refreshed page replaces this with a new list object and later
     * pages append to it; the adapter is rebuilt whenever the object changes.
     */
    private List<BaseBean> newsList;
    /**
     * Starts with one empty bean so its size is not zero before the first reply, which replaces
     * the whole list.
     */
    private List<BaseBean> topNewsList;
    private NewsAdapter newsAdapter;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions optionstoppic;
    DisplayImageOptions optionslist;
    /**
     * Header view holding the top pager and the dot indicator; NewsAdapter returns this single
     * instance for row 0 instead of inflating one per row.
     */
    private View convert;
    /**
     * 读取类型id
     */
    private int newstypeid = 14;
    /**
     * 分页初始页
     */
    private int pageIndex = 1;
    private String newsclassid = "";
    /**
     * 请求的classid
     */
    private String requestClassid;
    /**
     * 分页显示行数
     */
    private int pagesize = 8;

    /**
     * 初始化数据
     */
    @Override
    public void initData() {

        // The lists and the adapter are created here, before onCreateView builds the views that
        // use them.
        newsList = new ArrayList<BaseBean>();
        topNewsList = new ArrayList<BaseBean>();
        topNewsList.add(new NNewsBean());
        newsAdapter = new NewsAdapter(aContext, newsList);

        // 显示toppic图片用
        optionstoppic = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_big_image)
                .showImageForEmptyUri(R.drawable.load_big_image)
                .showImageOnFail(R.drawable.load_big_image).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        // 显示列表图片用
        optionslist = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_load_320x240)
                .showImageForEmptyUri(R.drawable.image_load_320x240)
                .showImageOnFail(R.drawable.image_load_320x240).cacheInMemory(true)
                .cacheOnDisc(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initData has to run first, because topNewsList goes to the pager adapter below and
        // newsAdapter is bound in onActivityCreated.
        initData();

        // Requires arguments holding ARG_REQUEST; the value keys both the requests and the stored
        // refresh time.
        requestClassid = getArguments().getString(ARG_REQUEST);
        View rootView = inflater.inflate(R.layout.fragment_list_jobs, container,
                false);

        rlreload = (RelativeLayout) rootView
                .findViewById(R.id.rlreload);
        rlloading = (RelativeLayout) rootView
                .findViewById(R.id.rlloading);

        mPullRefreshListView = (PullToRefreshListView) rootView
                .findViewById(R.id.pull_refresh_list);

        mPullRefreshListView.setShowIndicator(false);

        // The inner ListView gets the adapter, the footer and the item clicks, while the wrapper
        // handles the pull gesture.
        newmainlist = mPullRefreshListView.getRefreshableView();

        newmainlist.setFadingEdgeLength(0);


        // Inflated without a parent, because NewsAdapter.getView later returns it as the list's
        // row 0.
        convert = mInflater.inflate(R.layout.top_pic_viewpager_line, null);

        toppicPager = (TopPicViewPager) convert.findViewById(R.id.toppicPager);

        // The pager is as wide as the display and half as tall, using integer division: a
        // 1080-pixel-wide display gives 540 and a 721-pixel one gives 360.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getWidth()*1/2);
        toppicPager.setLayoutParams(lp);
        // The header and the pager stay hidden until GetToppic receives a non-empty list.
        convert.setVisibility(View.GONE);
        toppicPager.setVisibility(View.GONE);

        llIndicator = (LinearLayout) convert.findViewById(R.id.llIndicator);

        picViewPagerAdapter = new ToppicViewPagerAdapter(topNewsList);

        toppicPager.setAdapter(picViewPagerAdapter);

        // 初始化loading
        loadingFooter = ViewTools.getMoreFooterView(aContext, 2, loadingFooter);
        // 把加载more页面加载footview
        newmainlist.addFooterView(loadingFooter);

        ((ImageView) rootView.findViewById(R.id.ivWeatherShow))
                .setImageResource(WeatherTools.getSmallImage(aContext));

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 给ListView绑定适配器
        newmainlist.setAdapter(newsAdapter);

        // The first refresh starts only after the adapter is set, so its reply can update the
        // list.
        onRefreshData();

        // 重新加载
        rlreload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The loading layout shows during the retry; onRequestServerEnd hides it again
                // whatever the reply.
                rlloading.setVisibility(View.VISIBLE);

                onRefreshData();
            }
        });

        // 底部点击重新加载
        loadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer loads the next page directly, without the isLoadingMore and
                // hasMore checks used when scrolling.
                onLoadMore();
            }
        });

        // 点击list
        newmainlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions 0 and 1 are ignored, and position p opens newsList item p - 2, so
                // position 2 opens the first item.
                if (position != 0 && position != 1) {
                    JumpTools.JumpToShowView(aContext,
                            (NNewsBean) newsList.get(position - 2));
                    // After the detail view opens, the item's id is recorded as read.
                    UtilTools.addReadId(aContext, ((NNewsBean) newsList.get(position - 2)).getId().toString());
                }
            }
        });
        this.mPullRefreshListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The stored last refresh time is read on every touch, with both name arguments
                // built from SPREFRESHTIME and requestClassid; "从未刷新" is the default when nothing
                // was stored yet.
                String oldRefreshTime = UtilTools.getStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + "" + requestClassid, CommonData.SPREFRESHTIME + "" + requestClassid, "从未刷新");

                mPullRefreshListView
                        .getLoadingLayoutProxy()
                        .setLastUpdatedLabel(
                                DateHelper.cntTimeDifference(oldRefreshTime,"前"));
                // Returning false leaves the touch unconsumed, so the pull and scroll handling
                // still receive it.
                return false;
            }
        });

        // 当listview刷新时
        mPullRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
                    // 当下拉刷新时调用
                    @Override
                    public void onRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // Do work to refresh the list here.
                        onRefreshData();
                    }
                });
        // 当listview加载更多时
        mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            // 滚到底部时被调用
            @Override
            public void onLastItemVisible() {
                // Scrolling to the end starts a load only when no load-more is in flight and the
                // last reply reported more rows.
                if (!isLoadingMore && hasMore) onLoadMore();
            }
        });

        toppicPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // 遍历父容器里的所有子组件，
                for (int i = 0; i < llIndicator.getChildCount(); i++) {
                    // Every dot is reset to the normal drawable before one is focused.
                    llIndicator.getChildAt(i).setBackgroundResource(
                            R.drawable.dot_normal);
                }

                // The pager reports many times the item count, so the real index is position
                // modulo the list size; with 3 items, page 7 focuses dot 1.
                llIndicator.getChildAt(position % topNewsList.size())
                        .setBackgroundResource(R.drawable.dot_focused);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    /**
     * 下拉更新
     *
     */
    public void onRefreshData() {

        // showPic is read again from NetTools before each request, so rows bound after the reply
        // use the current value.
        showPic = NetTools.checkOutShowPic(aContext);
        // A refresh also reloads the top items.
        BindGallery();

        // isClear must be set before the GetNewsList below is constructed, because its listener
        // copies the flag at that moment.
        isClear = true;

        // A refresh always restarts at the first page.
        pageIndex = 1;

        JSONObject params = new JSONObject();
        try {
            params.put("newstypeid", newstypeid);
            params.put("newsclassid", requestClassid);

            params.put("pageindex", pageIndex);

            params.put("pagesize", pagesize);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new GetNewsList().execute(params);
    }

    /**
     * 滚动至底部更多
     */
    public void onLoadMore() {

        showPic = NetTools.checkOutShowPic(aContext);

        isClear = false;
        // Blocks further scroll-triggered loads until this request's reply clears the flag.
        isLoadingMore = true;

        JSONObject params = new JSONObject();
        try {
            // pageIndex is raised before sending. A null or failed reply lowers it again, so a
            // failed page-3 request leaves it at 2 and the next load asks for page 3 again.
            pageIndex++;

            params.put("newstypeid", newstypeid);
            params.put("newsclassid", requestClassid);

            params.put("pageindex", pageIndex);

            params.put("pagesize", pagesize);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        new GetNewsList().execute(params);
    }

    /**
     * Requests the top items with newstypeid -1 and no paging fields; GetToppic handles the reply.
     */
    private void BindGallery() {
        JSONObject params = new JSONObject();
        try {
            params.put("newstypeid", -1);
            params.put("newsclassid", requestClassid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        new GetToppic().execute(params);
    }

    /**
     * 定制栏目变化后重新刷新
     */
    @Override
    public void onResume() {
        super.onResume();
        // CommonStaticData.isCustomed_1 is a shared static flag. It is cleared after one refresh,
        // so later resumes do not reload until it is set again.
        if (CommonStaticData.isCustomed_1) {
            onRefreshData();
            setNewsClassId();
            CommonStaticData.isCustomed_1 = false;
        }
    }

    /**
     * Copies the stored news class-id string into newsclassid with every comma replaced by "$", so
     * "3,5,9" becomes "3$5$9". When nothing is selected, newsclassid is left unchanged.
     */
    private void setNewsClassId() {
        String classIdStr = getCustomIdStrFromSP(1);
        if (classIdStr != null) {
            classIdStr = classIdStr.replace(",", "$");
            newsclassid = classIdStr;
        }
    }

    /**
     * 从SharedPreferences读取定制的栏目id串，typeid为1时取新闻，否则取图片
     */
    private String getCustomIdStrFromSP(int typeid) {
        SharedPreferences sp = aContext.getSharedPreferences(CommonData.SP_CUSTOMNEWS, 0);
        String classIdStr;
        if (typeid == 1) {
            classIdStr = sp.getString(CommonData.KEY_CUSTOMNEWS_IDS, null);
        } else {
            classIdStr = sp.getString(CommonData.KEY_CUSTOMPIC_IDS, null);
        }
        // A stored value that is just one comma counts as no selection, so callers get null for
        // it, the same as for a missing key.
        if (classIdStr == null || classIdStr.equals(",")) {
            classIdStr = null;
        }
        return classIdStr;
    }

    /*
     * 异步请求List
     */
    private class GetNewsList extends GetNewsListService {

        /**
         * Each instance handles one page request; the listener passed to the superclass receives
         * that request's begin and end callbacks.
         */
        public GetNewsList() {
            super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

                // Copied from isClear when this listener is created, so a refresh reply still
                // clears the list even if a load-more starts before the reply arrives.
                private final boolean clearOnReply = isClear;

                @Override
                public void onRequestServerBegin() {

                    // The reload layout is hidden while the request runs.
                    rlreload.setVisibility(View.GONE);
                    // 初始化loading
                    ViewTools.getMoreFooterView(aContext, 1, loadingFooter);

                }

                @Override
                public void onRequestServerEnd(Object result) {

                    // Only a load-more reply clears isLoadingMore; a refresh reply leaves the flag
                    // as it is.
                    if (!clearOnReply) isLoadingMore = false;
                    // The pull indicator is closed and the loading layout hidden on every reply,
                    // including null and failing ones.
                    mPullRefreshListView.onRefreshComplete();

                    rlloading.setVisibility(View.GONE);
                    // 初始化加载到最底层布局
                    ViewTools.getMoreFooterView(aContext, 2, loadingFooter);

                    JSONObject jsonObject = null;
                    try {

                        // A null result only lowers pageIndex back, and the rows, hasMore and the
                        // reload layout stay unchanged.
                        if (result != null) {
                            jsonObject = (JSONObject) result;
                            // 提示成功后才真正执行
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {

                                // clearOnReply is true only for requests started by onRefreshData, so a
                                // refresh replaces the rows while a load-more appends to them.
                                if (clearOnReply) {
                                    newsList.clear();
                                }

                                // After a refresh has cleared the list, or when nothing was loaded
                                // yet, the parsed page becomes a new list object. A new adapter is
                                // bound because the old one still holds the previous list. The
                                // refresh time is stored only on this path.
                                if (newsList == null || newsList.size() == 0) {

                                    newsList = UtilTools.getListFromJSONArray(
                                            jsonObject.getJSONArray("list"),
                                            new NNewsBean(), NNewsBean.class);
                                    newsAdapter = new NewsAdapter(aContext,
                                            newsList);
                                    newmainlist.setAdapter(newsAdapter);

                                    UtilTools.setStringSharedPreferences(aContext, CommonData.SPREFRESHTIME + "" + requestClassid, CommonData.SPREFRESHTIME + "" + requestClassid, DateHelper.getNow());
                                } else {
                                    // Otherwise the page is appended to the existing list, which
                                    // the current adapter already holds.
                                    newsList.addAll(UtilTools
                                            .getListFromJSONArray(
                                                    jsonObject
                                                            .getJSONArray("list"),
                                                    new NNewsBean(),
                                                    NNewsBean.class));
                                }
                                // 更新adapter的数据集
                                newsAdapter.notifyDataSetChanged();
                                // 判断是否允许加载更多
                                if (jsonObject.getInt("allcount") > newsList
                                        .size()) {
                                    // More rows are expected while the reply's allcount exceeds
                                    // the rows held; allcount 20 with 16 rows keeps loading, and
                                    // 20 rows stops.
                                    hasMore = true;
                                    ViewTools.getMoreFooterView(aContext, 2,
                                            loadingFooter);
                                } else {
                                    hasMore = false;
                                    ViewTools.getMoreFooterView(aContext, 4,
                                            loadingFooter);
                                }

                            } else if (UtilTools.getJSONString("result",
                                    jsonObject).equals("2")) {
                                // A result of "2" shows the server's message and stops further
                                // loading. Any other result value leaves the rows and hasMore
                                // unchanged.
                                ViewTools.showShortToast(aContext, UtilTools
                                        .getJSONString("message", jsonObject)
                                        .toString());
                                hasMore = false;
                                ViewTools.getMoreFooterView(aContext, 4,
                                        loadingFooter);
                            }

                        } else {
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                        }

                    } catch (Exception e) {
                        // Parsing or casting failures roll back the page number, the same as a
                        // null reply.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        // The reload layout appears only when at most one row is held, so a failed
                        // first load offers a retry while a failed later page keeps the rows on
                        // screen.
                        if (newsList.size() > 1) {
                            rlreload.setVisibility(View.GONE);
                        } else {
                            rlreload.setVisibility(View.VISIBLE);
                        }
                        ViewTools.showShortToast(aContext, "获取数据失败");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /*
     * 获取置顶新闻
     */
    private class GetToppic extends GetNewsListService {

        /**
         * Handles the top-item reply. Parsing exceptions are printed and leave the pager as it
         * was, and a null result changes nothing.
         */
        public GetToppic() {
            super(aContext, new BaseRequestAsyncTask.RequestServerListener() {

                @Override
                public void onRequestServerBegin() {
                }

                @Override
                public void onRequestServerEnd(Object result) {

                    if (result != null) {
                        try {
                            JSONObject jsonObject = (JSONObject) result;
                            // 提示成功后才真正执行
                            if (UtilTools.getJSONString("result", jsonObject)
                                    .equals("1")) {

                                // The whole top list is replaced, so onPageSelected and the new
                                // pager adapter both work with the new items.
                                topNewsList = UtilTools.getListFromJSONArray(
                                        jsonObject.getJSONArray("list"),
                                        new NNewsBean(), NNewsBean.class);

                                // An empty top list hides the header row and the pager.
                                if (newsList == null
                                        || topNewsList.size() == 0) {
                                    convert.setVisibility(View.GONE);
                                    toppicPager.setVisibility(View.GONE);
                                } else {
                                    // 显示出来
                                    convert.setVisibility(View.VISIBLE);
                                    toppicPager.setVisibility(View.VISIBLE);

                                    // A new adapter is set so the pager rebuilds its pages from
                                    // the new list.
                                    picViewPagerAdapter = new ToppicViewPagerAdapter(
                                            topNewsList);

                                    toppicPager.setAdapter(picViewPagerAdapter);

                                    // One dot is created per top item, each 10 by 10 pixels with
                                    // 5-pixel margins, and the first is focused to match the
                                    // pager's initial page.
                                    llIndicator.removeAllViews();
                                    for (int i = 0; i < topNewsList.size(); i++) {
                                        LinearLayout.LayoutParams llLayou = new LinearLayout.LayoutParams(
                                                10, 10);

                                        View dotview = mInflater.inflate(
                                                R.layout.dot, null);
                                        // 给消息对象’加上id用来查找
                                        dotview.setId(i);
                                        dotview.setTag(i);
                                        llLayou.setMargins(5, 5, 5, 5);
                                        dotview.setLayoutParams(llLayou);
                                        if (i == 0) {
                                            dotview.setBackgroundResource(R.drawable.dot_focused);
                                        }

                                        llIndicator.addView(dotview);

                                    }

                                }

                            } else {
                                // A result other than "1" also hides the header.
                                convert.setVisibility(View.GONE);
                                toppicPager.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * The header row at position 0 is always the shared convert view, followed by one row per list
     * item at positions 1 and up.
     */
    public class NewsAdapter extends BaseAdapter {

        final int TYPE_1 = 0;
        final int TYPE_2 = 1;
        private Context context;
        private List<BaseBean> list;

        public NewsAdapter(Context context, List<BaseBean> list) {
            super();
            this.context = context;
            this.list = list;

        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_1;
            } else
                return TYPE_2;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            // A null or empty list gives zero rows, so the header row appears only once at least
            // one news row exists; 8 items give 9 rows.
            if (list == null || list.size() <= 0)
                return 0;
            return list.size() + 1;// 前台不从0开始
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
            ViewHolder holder = null;

            int type = getItemViewType(position);
            // For a new row, type 0 takes the shared header view, and type 1 inflates the job row
            // and caches its image and text views in a ViewHolder tag.
            if (convertView == null) {

                switch (type) {
                    case TYPE_1:
                        ViewHolder0 holder0 = new ViewHolder0();
                        holder0.convert = convert;
                        convertView = convert;
                        convertView.setTag(holder0);
                        break;
                    case TYPE_2:

                        holder = new ViewHolder();
                        convertView = mInflater.inflate(R.layout.item_jobs_view, null, false);
                        holder.newsPic = (ImageView) convertView.findViewById(R.id.newsPic);
                        holder.newsTitle = (TextView) convertView
                                .findViewById(R.id.newsTitle);
                        holder.tvTitle = (TextView) convertView
                                .findViewById(R.id.tvTitle);
                        holder.tvNum = (TextView) convertView
                                .findViewById(R.id.tvNum);
                        holder.tvStudy = (TextView) convertView
                                .findViewById(R.id.tvStudy);
                        holder.tvExperience = (TextView) convertView
                                .findViewById(R.id.tvExperience);
                        holder.tvTime = (TextView) convertView
                                .findViewById(R.id.tvTime);
                        convertView.setTag(holder); // 用于将数据保存在View里面
                        break;
                    default:
                        break;
                }


            } else {
                // Recycled rows reuse the cached holder; for type 0 the shared header view is
                // returned again.
                switch (type) {
                    case TYPE_1:
                        ViewHolder0 holderw = (ViewHolder0) convertView.getTag();
                        convertView = convert;
                        break;
                    case TYPE_2:
                        holder = (ViewHolder) convertView.getTag(); // 得到一个VIew供修改数据
                        break;
                    default:
                        break;
                }

            }
            switch (type) {
                case TYPE_1:
                    convertView = convert;

                    break;
                case TYPE_2:
                    if (list != null && list.size() > 0) {

                        // Row position p shows list item p - 1, because position 0 is the header.
                        NNewsBean bean = (NNewsBean) list.get(position - 1);// 前台不从0开始

                        holder.newsTitle.setText(bean.getNewstitle());
                        // The labels are reset to their bare form first, so a recycled row does
                        // not keep values from an earlier item whose summary did not split into
                        // five parts.
                        holder.tvTitle.setText("岗位：");
                        holder.tvNum.setText("人数：");
                        holder.tvStudy.setText("学历：");
                        holder.tvExperience.setText("经验：");
                        holder.tvTime.setText("时间：");
                        if(bean.getSummary()!=null&&!bean.getSummary().equals("")){
                            // The summary holds fields separated by "{$}". The row values are filled
                            // only when it splits into exactly five parts: post, number of people,
                            // education, experience and time.
                            if(bean.getSummary().contains("{$}")){
                                // For example "Clerk{$}3{$}Bachelor{$}2 years{$}Full-time" gives
                                // five parts and fills all five labels, while a four-part summary
                                // leaves only the bare labels.
                                List<String> list = NStringTools.nSplit(bean.getSummary(),"{$}");
                                if(list!=null && list.size() == 5){
                                    holder.tvTitle.setText("岗位："+list.get(0));
                                    holder.tvNum.setText("人数："+list.get(1));
                                    holder.tvStudy.setText("学历："+list.get(2));
                                    holder.tvExperience.setText("经验："+list.get(3));
                                    holder.tvTime.setText("时间："+list.get(4));
                                }
                            }

                        }

                        // The image URL list is derived from the bean's list-picture string, and
                        // only its first URL is displayed.
                        List<String> listsmallpicno = UtilTools
                                .getListUrls(NStringTools.GetResultString(
                                        bean.getListpicurl(),
                                        ""));
                        if (bean.getListpicurl() != null
                                && !bean.getListpicurl().equals("")) {
                            // When showPic is false, no image request is made and the row shows
                            // the empty-uri placeholder.
                            if (showPic
                                    && listsmallpicno != null
                                    && listsmallpicno.size() > 0)
                                imageLoader.displayImage(
                                        listsmallpicno.get(0),
                                        holder.newsPic, optionslist);
                            else
                                imageLoader.displayImage("",
                                        holder.newsPic, optionslist);
                        } else {
                            // An empty uri makes the image loader show the empty-uri placeholder
                            // set in optionslist.
                            imageLoader.displayImage("",
                                    holder.newsPic, optionslist);
                        }

                    }

                    break;


                default:

            }

            return convertView;
        }

        private class ViewHolder0 {
            View convert;

        }

        private class ViewHolder {
            ImageView newsPic;
            TextView newsTitle;
            TextView tvTitle;
            TextView tvNum;
            TextView tvStudy;
            TextView tvExperience;
            TextView tvTime;
        }
    }

    /**
     * Reports the item count times 9999, so a few items can be swiped through many times, with
     * each page showing item position % size.
     */
    public class ToppicViewPagerAdapter extends PagerAdapter {

        private List<BaseBean> list;

        public ToppicViewPagerAdapter(List<BaseBean> list) {
            this.list = list;

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this page.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mInflater.inflate(R.layout.gv_top_news_item, null);

            ViewHold holder = new ViewHold();
            holder.ivPic = (ImageView) view.findViewById(R.id.ivToppic);
            holder.ivTitle = (TextView) view.findViewById(R.id.tvTopnews);
            // Each page image gets the pager's size: the full display width by half of it.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getWidth()*1/2);
            holder.ivPic.setLayoutParams(lp);

            if (list != null && list.size() > 0) {

                // With 3 items, page 4 shows item 1.
                final NNewsBean bean = (NNewsBean) list.get(position
                        % list.size());

                holder.ivTitle.setText(bean.getNewstitle());

                // When showPic is false, no image is requested for the page.
                if (showPic)
                    imageLoader.displayImage(bean.getListpicurl(), holder.ivPic,
                            optionstoppic);

                // Tapping the image opens the detail view for that page's item.
                holder.ivPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JumpTools.JumpToShowView(aContext, bean);
                    }
                });
            }
            container.addView(view);


            return view;
        }

        @Override
        public int getCount() {
            if (list != null) {
                // With 3 items the pager reports 29997 pages; a null list reports 0.
                return list.size() * 9999;
            } else
                return 0;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key, so comparing by identity is
            // enough.
            return arg0 == arg1;
        }

        private class ViewHold {
            private ImageView ivPic;
            private TextView ivTitle;

        }

    }
}
