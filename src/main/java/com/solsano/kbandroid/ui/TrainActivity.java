/*
 * Lets the user enter departure and arrival cities for a train search, swap them, and open the
 * train result list, while a notice text is fetched in the background. onCreate sets the layout,
 * runs initData (empty) and initView, then starts an AsyncTask. Its background step reads text
 * from the noticeTrain address through FileHelper, and its result step, on the UI thread, puts the
 * text into tvNotice or shows a network-error toast when the result is null. initView has to run
 * before the task starts, since the result step writes to tvNotice.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.common.CommonRequestUrl;
import com.solsano.own.tools.FileHelper;
import com.solsano.own.tools.ViewTools;

/**
 * 查火车
 */
public class TrainActivity extends BaseActivity {
    private Button btnLeft = null;
    private TextView tvCenterTitle = null;

    private ImageButton ibtnSearch = null;
    private ImageButton ibtnExchange = null;
    private EditText etStart = null;
    private EditText etEnd = null;

    private TextView tvNotice = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_train_plane);
        initData();
        initView();

        // onPreExecute adds nothing beyond the superclass call, so no loading state is shown while
        // the notice is read.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object... params) {
                return FileHelper.getTextByline(CommonRequestUrl.noticeTrain, "utf-8");
            }

            @Override
            protected void onPostExecute(Object result) {
                // A null result is the only failure case handled here; any non-null value is shown
                // through toString.
                if (result != null) {
                    tvNotice.setText(result.toString());
                } else
                    ViewTools.showShortToast(aContext, "网络错误");
            }

        }.execute();
    }

    @Override
    protected void initView() {
        btnLeft = (Button) findViewById(R.id.btnLeft);
        tvCenterTitle = (TextView) findViewById(R.id.tvCenterTitle);
        btnLeft.setVisibility(View.VISIBLE);
        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvCenterTitle.setText("查火车");

        etStart = (EditText) findViewById(R.id.etStart);
        etEnd = (EditText) findViewById(R.id.etEnd);
        // Hints are set in code, replacing whatever hints the layout gives these fields.
        etStart.setHint("出发城市");
        etEnd.setHint("到达城市");
        ibtnSearch = (ImageButton) findViewById(R.id.ibtnSearch);
        ibtnSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Start is checked before end; an empty start shows its toast even when end is
                // also empty.
                if (etStart.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEnd.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    // TrainListActivity receives the cities under the same "start" and "end" keys
                    // that TrafficAllActivity uses.
                    Intent intent = new Intent(aContext, TrainListActivity.class);
                    intent.putExtra("start", etStart.getText().toString());
                    intent.putExtra("end", etEnd.getText().toString());
                    startActivity(intent);
                }
            }
        });
        ibtnExchange = (ImageButton) findViewById(R.id.ibtnExchange);
        ibtnExchange.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The start text is saved before etStart is overwritten; without temp both fields
                // would end up with the end text. Example: "A" to "B" becomes "B" to "A".
                String temp = etStart.getText().toString();
                etStart.setText(etEnd.getText().toString());
                etEnd.setText(temp);
                ViewTools.showShortToast(aContext, "已调换起点、终点");
            }
        });

        tvNotice = (TextView) findViewById(R.id.tvNotice);
    }

    @Override
    protected void initData() {

    }
}
