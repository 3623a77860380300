/*
 * Shows one multiple-choice question: its text, the options split from the bean's options string,
 * and a commit button. The bean and the question's position come from the constructor, or from the
 * saved Bundle after recreation. onCreateView builds the adapter before onActivityCreated attaches
 * it. Tapping a row toggles its checkbox and records the new state in the adapter's
 * position-to-boolean map, which getView reads back when rows are redrawn. Commit asks the hosting
 * KBQuestionActivity to move one page forward.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.bean.KQainfoBean;
import com.solsano.kbandroid.ui.KBQuestionActivity;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.view.ListViewInScroll;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State arrives through the two-argument constructor. When the framework recreates the fragment
 * with the empty constructor, the state comes back from the saved Bundle.
 */
@SuppressLint("ValidFragment")
public class FragmentMultipleQAContentItem extends BaseFragment {
	private TextView qtContent;
	private Button qtCommit;
	private ListViewInScroll lvOptions;
	List<String> optionList;
	MultipleAdapter optionAdapter;
	KQainfoBean bean;
	/**
	 * Page index of this question. Commit moves the pager to positionCurrent + 1.
	 */
	private int positionCurrent;

	public FragmentMultipleQAContentItem(int positionCurrent, KQainfoBean bean) {
		this.bean = bean;
		this.positionCurrent = positionCurrent;
	}
	public FragmentMultipleQAContentItem() {
	}

	@Override
	public void initData() {
		// The options string is split on the "{$}" token. The order of the resulting list gives
		// the positions used as keys in the checked-state map.
		optionList = NStringTools.nSplit(bean.getOptions(), "{$}");
		optionAdapter = new MultipleAdapter(optionList);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// KQainfoBean is Serializable, which lets the whole bean be saved so the question can be
		// rebuilt later.
		outState.putSerializable("bean", bean);
		outState.putInt("positionCurrent", positionCurrent);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The values are restored only when the constructor did not supply a bean.
		if (bean == null && savedInstanceState != null) {
			bean = (KQainfoBean) savedInstanceState.getSerializable("bean");
			positionCurrent = savedInstanceState.getInt("positionCurrent");
		}
		// An existing adapter is kept when only the view is rebuilt, so options that were already
		// checked keep their state.
		if (optionAdapter == null) {
			initData();
		}

		View rootView = inflater.inflate(R.layout.fragment_multiple_question,
				container, false);
		qtContent = (TextView) rootView.findViewById(R.id.qtContent);
		qtCommit = (Button) rootView.findViewById(R.id.qtCommit);
		lvOptions = (ListViewInScroll) rootView.findViewById(R.id.lvOptions);
		qtContent.setText(bean.getName());
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		lvOptions.setAdapter(optionAdapter);
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int positon, long id) {
				CheckBox cbOption = (CheckBox) view
						.findViewById(R.id.cbOption);
				// The checkbox is toggled on the clicked row, then its new state is copied into
				// the map so a redraw keeps it.
				cbOption.toggle();
				optionAdapter.map.put(positon,
						cbOption.isChecked());
			}
		});

		qtCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((KBQuestionActivity) aContext)
						.switchPagerCurrentItem(positionCurrent + 1);
			}
		});
	}

	private class MultipleAdapter extends BaseAdapter {

		private List<String> list;
		/**
		 * Every key from 0 to size-1 starts as false, so map.get in getView always finds a value
		 * to unbox.
		 */
		private Map<Integer, Boolean> map;

		public MultipleAdapter(List<String> list) {
			this.list = list;
			map = new HashMap<Integer, Boolean>();
			for (int i = 0; i < list.size(); i++) {
				map.put(i, false);
			}
		}
	

		@Override
		public int getCount() {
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
			// A new row is inflated on every call, with nothing reused. The checked state
			// therefore comes only from the map.
			View view = mInflater
					.inflate(R.layout.item_qa_multiple, null, false);
			CheckBox cbOption = (CheckBox) view.findViewById(R.id.cbOption);
			TextView tvOption = (TextView) view.findViewById(R.id.tvOption);
			tvOption.setText(list.get(position));
			cbOption.setChecked(map.get(position));
			return view;
		}
	}
}
