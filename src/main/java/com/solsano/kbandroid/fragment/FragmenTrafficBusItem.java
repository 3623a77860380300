/*
 * Shows a bus-route search form with start and end fields, a search button, a swap button and a
 * notice text. onCreateView inflates the layout and stores the widgets in fields, and
 * onActivityCreated relies on those fields, so it must run after the view exists. A background
 * task loads the bus notice text into the notice view. The search button checks both fields and
 * opens BusMapActivity with them as "start" and "end" extras, and the swap button exchanges the
 * two entries.
 */
package com.solsano.kbandroid.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.ui.BusMapActivity;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.ViewTools;

/**
 * [Describe]:公交出行,在交通出行主界面。
 */
public class FragmenTrafficBusItem extends BaseFragment {
    public static final String ARG_OBJECT = "object";

    private EditText etStart, etEnd;
    private ImageButton ibtnSearch, ibtnExchange;
    private TextView tvNotice;

    public FragmenTrafficBusItem() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initData();

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_traffic_all,
                container, false);

        etStart = (EditText) rootView.findViewById(R.id.etStart);
        etEnd = (EditText) rootView.findViewById(R.id.etEnd);
        ibtnSearch = (ImageButton)rootView.findViewById(R.id.ibtnSearch);
        ibtnExchange = (ImageButton)rootView.findViewById(R.id.ibtnExchange);
        tvNotice = (TextView)rootView.findViewById(R.id.tvNotice);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The notice is fetched off the main thread, and onPostExecute runs back on the UI thread,
        // which is why it may write to tvNotice.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... params) {
                return FileHelper.getTextByline(CommonRequestUrl.noticeBus, "utf-8");
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result shows a short "network error" toast and leaves the notice text
                // unchanged.
                if (result != null) {
                    tvNotice.setText(result.toString());
                } else {
                    ViewTools.showShortToast(aContext,"网络错误");
                }
            }
        }.execute();

        ibtnSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a completely empty field is rejected, so a field holding just spaces passes
                // and is sent on as typed.
                if (etStart.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEnd.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    Intent intent = new Intent(aContext, BusMapActivity.class);
                    intent.putExtra("start", etStart.getText().toString());
                    intent.putExtra("end", etEnd.getText().toString());
                    startActivity(intent);
                }
            }
        });

        ibtnExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The start text is copied first because setting etStart on the next line would
                // overwrite it; for example, start "A" and end "B" become start "B" and end "A".
                String temp = etStart.getText().toString();
                etStart.setText(etEnd.getText().toString());
                etEnd.setText(temp);
                ViewTools.showShortToast(aContext, "已调换起点、终点");
            }
        });
    }
}
