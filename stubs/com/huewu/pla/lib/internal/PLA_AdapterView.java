// Stands in for huewu's PLA_AdapterView (pinterest-like adapter view): a vertical scrolling view
// laying the adapter's items out in two columns (item i in column i % 2) between header and
// footer views. Item positions count the headers first, as in a ListView.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class PLA_AdapterView<T extends Adapter> extends ScrollView {
    private static final int COLUMNS = 2;

    public interface OnItemClickListener {
        void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id);
    }

    protected final LinearLayout headers;
    protected final LinearLayout footers;
    private final LinearLayout[] columns = new LinearLayout[COLUMNS];
    private final List<View> itemViews = new ArrayList<View>();
    private T adapter;
    private OnItemClickListener onItemClickListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public PLA_AdapterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        headers = new LinearLayout(context);
        headers.setOrientation(LinearLayout.VERTICAL);
        body.addView(headers);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < COLUMNS; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        body.addView(row);
        footers = new LinearLayout(context);
        footers.setOrientation(LinearLayout.VERTICAL);
        body.addView(footers);
        addView(body);
    }

    public T getAdapter() {
        return adapter;
    }

    public void setAdapter(T adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        itemViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillColumns();
    }

    public void addHeaderView(View v) {
        headers.addView(v);
    }

    public void addFooterView(View v) {
        // A view added again stays where it is.
        if (v.getParent() != footers) {
            footers.addView(v);
        }
    }

    public void removeFooterView(View v) {
        footers.removeView(v);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Asks the adapter for every item again, handing back the view it gave for that index. */
    private void fillColumns() {
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        int count = adapter == null ? 0 : adapter.getCount();
        // Every item's view is built and added again on each data change, not only the rows on
        // screen, and the view last returned for the same index comes back as the convert view
        // whatever its view type; a ListView-style adapter view instead makes views only for
        // visible rows and recycles them by view type.
        for (int i = 0; i < count; i++) {
            LinearLayout column = columns[i % COLUMNS];
            View old = i < itemViews.size() ? itemViews.get(i) : null;
            View view = adapter.getView(i, old, column);
            if (i < itemViews.size()) {
                itemViews.set(i, view);
            } else {
                itemViews.add(view);
            }
            final int position = headers.getChildCount() + i;
            final long id = adapter.getItemId(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(PLA_AdapterView.this, v, position, id);
                    }
                }
            });
            column.addView(view);
        }
        while (itemViews.size() > count) {
            itemViews.remove(itemViews.size() - 1);
        }
    }
}
