package com.solsano.kbandroid.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.PopupOverlay;

/**
 * 公交换乘地图：点击地图时关闭弹出的站点信息
 */
public class MyRouteMapView extends MapView {

	static PopupOverlay pop = null;

	public MyRouteMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (pop != null && event.getAction() == MotionEvent.ACTION_DOWN) {
			pop.hidePop();
		}
		return super.onTouchEvent(event);
	}
}
