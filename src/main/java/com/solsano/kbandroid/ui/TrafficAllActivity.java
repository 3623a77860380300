/*
 * Collects a start and an end place for three kinds of trip (bus, plane, train), each with its own
 * pair of text fields and search image, and opens a different screen for each kind. onCreate must
 * run initView before wiring the click listeners, because the listeners read the field references
 * that initView assigns. Each search listener checks the start field first and then the end field,
 * so one tap shows at most one missing-input toast. Both texts travel to the next screen under the
 * extras keys "start" and "end".
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseFragmentActivity;
import com.solsano.own.tools.ViewTools;

/**
 * 查交通
 */
public class TrafficAllActivity extends BaseFragmentActivity {
    /**
     * Back button in the title bar; initView makes it visible and onCreate makes it close this
     * screen.
     */
    private Button btnLeft = null;

    private EditText etStartBus = null;
    private EditText etEndBus = null;
    private ImageView ivSearchBus = null;
    private EditText etStartPlane = null;
    private EditText etEndPlane = null;
    private ImageView ivSearchPlane = null;
    private EditText etStartTrain = null;
    private EditText etEndTrain = null;
    private ImageView ivSearchTrain = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // loadData and initData have empty bodies, so the screen shows only the layout and the
        // empty fields.
        loadData();

        btnLeft.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                aContext.finish();
            }
        });

        ivSearchBus.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only an empty text is rejected; a field holding only spaces passes this check
                // and is sent as it is.
                if (etStartBus.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEndBus.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    // Bus search opens the map screen with the two place names; the receiver must
                    // read the same "start" and "end" keys.
                    Intent intent = new Intent(aContext, BusMapActivity.class);
                    intent.putExtra("start", etStartBus.getText().toString());
                    intent.putExtra("end", etEndBus.getText().toString());
                    startActivity(intent);
                }
            }
        });

        ivSearchPlane.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (etStartPlane.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEndPlane.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    // Plane search passes the names to a web screen under the same keys as the bus
                    // search.
                    Intent intent = new Intent(aContext, PlaneWebActivity.class);
                    intent.putExtra("start", etStartPlane.getText().toString());
                    intent.putExtra("end", etEndPlane.getText().toString());
                    startActivity(intent);
                }
            }
        });

        ivSearchTrain.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (etStartTrain.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入起点名");
                } else if (etEndTrain.getText().toString().equals("")) {
                    ViewTools.showLongToast(aContext, "请输入终点名");
                } else {
                    // Train search opens the train result list, which reads "start" and "end" and
                    // sends them on as "from" and "to".
                    Intent intent = new Intent(aContext, TrainListActivity.class);
                    intent.putExtra("start", etStartTrain.getText().toString());
                    intent.putExtra("end", etEndTrain.getText().toString());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    private void loadData() {

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_trafficall);
        // The shared title bar gets a background drawable specific to this screen.
        findViewById(R.id.rlTitleContent).setBackgroundResource(R.drawable.topcontent_bg_traffic);
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setVisibility(View.VISIBLE);

        etStartBus = (EditText) findViewById(R.id.etStartBus);
        etEndBus = (EditText) findViewById(R.id.etEndBus);
        ivSearchBus = (ImageView) findViewById(R.id.ivSearchBus);
        etStartTrain = (EditText) findViewById(R.id.etStartTrain);
        etEndTrain = (EditText) findViewById(R.id.etEndTrain);
        ivSearchTrain = (ImageView) findViewById(R.id.ivSearchTrain);
        etStartPlane = (EditText) findViewById(R.id.etStartPlane);
        etEndPlane = (EditText) findViewById(R.id.etEndPlane);
        ivSearchPlane = (ImageView) findViewById(R.id.ivSearchPlane);

        // initData runs last, after every view reference has been set.
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen and still passes the event on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            aContext.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
