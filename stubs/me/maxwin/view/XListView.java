// Stands in for maxwin's XListView (here on the two-column PLA list): pulling down at the top
// past a threshold and letting go asks the listener to refresh; tapping the footer or scrolling
// to the bottom asks it to load more. The header is the list's position 0.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;

public class XListView extends PLA_AdapterView<ListAdapter> {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private final LinearLayout header;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footer;
    private final int pullThreshold;
    private IXListViewListener listener;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loading;
    private int pulled;
    private float lastY;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pullThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerHint);
        header.addView(headerTime);
        addHeaderView(header);
        setPulled(0);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pullThreshold / 4, 0, pullThreshold / 4);
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setPullLoadEnable(false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable) {
            footer.setText("查看更多");
            addFooterView(footer);
        } else {
            footers.removeView(footer);
        }
    }

    public void setRefreshTime(String time) {
        headerTime.setText("最近更新：" + time);
    }

    public void stopRefresh() {
        refreshing = false;
        setPulled(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    /** Shows the header at the given height, with the hint for that height. */
    private void setPulled(int height) {
        pulled = Math.max(height, 0);
        header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, pulled));
        headerHint.setText(refreshing ? "正在刷新..." : pulled >= pullThreshold ? "松开刷新数据" : "下拉刷新");
    }

    private void startLoadMore() {
        if (pullLoadEnable && !loading && !refreshing && listener != null) {
            loading = true;
            footer.setText("正在加载...");
            listener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - lastY;
            lastY = ev.getRawY();
            if (!refreshing && getScrollY() == 0 && (dy > 0 || pulled > 0)) {
                // The header follows half the finger's travel.
                setPulled(pulled + (int) (dy / 2));
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (!refreshing && pulled >= pullThreshold && listener != null) {
                refreshing = true;
                setPulled(pullThreshold);
                listener.onRefresh();
            } else if (!refreshing) {
                setPulled(0);
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Scrolling down to the bottom starts loading at once in this stub, while maxwin's
        // XListView waits until the footer is pulled up past a set distance and let go.
        if (t > oldt && t + getHeight() >= getChildAt(0).getHeight()) {
            startLoadMore();
        }
    }
}
