/*
 * Shows a train-ticket search form on the fragment_traffic_all layout, with the hints set to
 * departure city and arrival city. The widget fields assigned in onCreateView are used later by
 * onActivityCreated, which loads the train notice in the background and wires up both buttons.
 * Search requires both fields to be non-empty and then opens TrainListActivity with the texts in
 * the "start" and "end" extras. Swap exchanges the two fields and confirms this with a toast.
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
import com.solsano.kbandroid.ui.TrainListActivity;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.ViewTools;

/**
 * [Describe]:火车票查询,在交通出行主界面。
 */
public class FragmenTrafficTrainItem extends BaseFragment {
    public static final String ARG_OBJECT = "object";

    private EditText etStart, etEnd;
    private ImageButton ibtnSearch, ibtnExchange;
    private TextView tvNotice;

    public FragmenTrafficTrainItem() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public void initData() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initData();

        View rootView = inflater.inflate(R.layout.fragment_traffic_all,
                container, false);

        etStart = (EditText) rootView.findViewById(R.id.etStart);
        etEnd = (EditText) rootView.findViewById(R.id.etEnd);
        // These hints override, in code, whatever the layout declares for the two fields.
        etStart.setHint("出发城市");
        etEnd.setHint("到达城市");
        ibtnSearch = (ImageButton)rootView.findViewById(R.id.ibtnSearch);
        ibtnExchange = (ImageButton)rootView.findViewById(R.id.ibtnExchange);
        tvNotice = (TextView)rootView.findViewById(R.id.tvNotice);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // doInBackground reads the train notice off the UI thread, and onPostExecute then updates
        // the view on the UI thread.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
            }

            @Override
            protected Object doInBackground(Object... params) {
                return FileHelper.getTextByline(CommonRequestUrl.noticeTrain, "utf-8");
            }

            @Override
            protected void onPostExecute(Object result) {
                // If the read produced nothing (null), the user gets a short "network error" toast
                // and the notice text stays as it was.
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
                // Only an exactly empty string is blocked, so whitespace-only input is accepted
                // and forwarded unchanged.
                if (etStart.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEnd.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    Intent intent = new Intent(aContext, TrainListActivity.class);
                    intent.putExtra("start", etStart.getText().toString());
                    intent.putExtra("end", etEnd.getText().toString());
                    startActivity(intent);
                }
            }
        });

        ibtnExchange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // temp holds the old start text because etStart is replaced before etEnd is set;
                // for example, "X"/"Y" becomes "Y"/"X".
                String temp = etStart.getText().toString();
                etStart.setText(etEnd.getText().toString());
                etEnd.setText(temp);
                ViewTools.showShortToast(aContext, "已调换起点、终点");
            }
        });
    }
}
