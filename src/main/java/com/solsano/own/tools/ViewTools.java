package com.solsano.own.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsano.kbandroid.R;

/**
 * Toasts, dialogs and small view helpers.
 */
public class ViewTools {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLongToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** Shows and returns a spinning dialog with msg. */
	public static ProgressDialog showLoading(Context context, String msg) {
		return showLoading(context, null, msg);
	}

	public static ProgressDialog showLoading(Context context, String title, String msg) {
		return ProgressDialog.show(context, title, msg);
	}

	/** A dialog with an OK and a cancel button. */
	public static void showConfirm(Context context, String title, String msg, String okText,
			String cancelText, DialogInterface.OnClickListener ok,
			DialogInterface.OnClickListener cancel) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(okText, ok).setNegativeButton(cancelText, cancel).show();
	}

	/** A message with a 确定 button that closes it. */
	public static void showMessage(Context context, String msg) {
		new AlertDialog.Builder(context).setTitle("提示").setMessage(msg)
				.setPositiveButton("确定", null).show();
	}

	/** A message that can only be left through its one button (or what onKey does). */
	public static void showMessage(Activity activity, String title, String msg, String btnText,
			DialogInterface.OnClickListener ok, DialogInterface.OnKeyListener onKey) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
				.setPositiveButton(btnText, ok).setOnKeyListener(onKey).setCancelable(false)
				.show();
	}

	/** True, with a toast "label不能为空" and the focus on the field, when editText is empty. */
	public static boolean validateDataIsNull(Context context, EditText editText, String label) {
		if (editText.getText().toString().trim().length() == 0) {
			showShortToast(context, label + "不能为空");
			editText.requestFocus();
			return true;
		}
		return false;
	}

	/**
	 * The list footer (R.layout.loading_footer, inflated when footer is null) set to a state:
	 * 1 loading, 2 点击加载更多, 3 and 4 nothing more to load (loadingOut). The footer is clickable
	 * in states 2 and 3, so a click there asks for the next page again.
	 */
	public static RelativeLayout getMoreFooterView(Context context, int state,
			RelativeLayout footer) {
		if (footer == null) {
			footer = (RelativeLayout) LayoutInflater.from(context).inflate(
					R.layout.loading_footer, null);
		}
		footer.findViewById(R.id.loadingRun).setVisibility(
				state == 1 ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.loadingNormal).setVisibility(
				state == 2 ? View.VISIBLE : View.GONE);
		footer.findViewById(R.id.loadingOut).setVisibility(
				state == 3 || state == 4 ? View.VISIBLE : View.GONE);
		footer.setEnabled(state == 2 || state == 3);
		return footer;
	}

	/** Makes listView as tall as all its rows, for a list inside a ScrollView. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
