/*
 * Shows one free-text question and posts the typed answer, the question id and the logged-in
 * user's id to the server. The question bean and page index come from the two-argument constructor
 * and are written to the saved state. When the system recreates the page through the empty
 * constructor, onCreateView reads them back. The commit listener is attached in onActivityCreated,
 * after onCreateView has found the views, and a result of 1 from the request moves the activity's
 * pager on by one page.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.KQainfoBean;
import com.solsano.kbandroid.request.AddQAServiceRequest;
import com.solsano.kbandroid.ui.KBQuestionActivity;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one free-text question from bean and sends the typed answer. bean comes from the
 * two-argument constructor and is kept in the saved state, so a page the system recreates with the
 * empty constructor shows the same question.
 */
@SuppressLint("ValidFragment")
public class FragmentQAContentItem extends BaseFragment  {

	// 问题的显示内容
	private TextView qtContent;
	// 回答问题的显示内容
	private TextView etAnswer;
	// 提交答案
	private Button qtCommit;
	/**
	 * Question shown on this page; getName fills the question text and getId goes into the request
	 * as id.
	 */
	KQainfoBean bean;
	/**
	 * Zero-based page index; a successful answer moves the pager to positionCurrent+1, so page 2
	 * goes to page 3.
	 */
	private int positionCurrent;
	public FragmentQAContentItem(){
	}
	public FragmentQAContentItem(int positionCurrent,KQainfoBean bean) {
		this.bean=bean;
		this.positionCurrent=positionCurrent;
	}
	@Override
	public void initData() {
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match the reads in onCreateView, or a recreated page keeps a null bean
		// and fails at setText.
		outState.putSerializable("bean", bean);
		outState.putInt("positionCurrent", positionCurrent);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
			// Restores only when bean is null, so saved state does not replace a bean given
			// through the constructor.
			if (bean == null && savedInstanceState != null) {
				bean = (KQainfoBean) savedInstanceState.getSerializable("bean");
				positionCurrent = savedInstanceState.getInt("positionCurrent");
			}
			initData();
			View rootView = inflater.inflate(R.layout.fragment_square_question,
					container, false);
			qtContent = (TextView) rootView.findViewById(R.id.qtContent);
			etAnswer = (TextView) rootView.findViewById(R.id.etAnswer);
			qtCommit = (Button) rootView.findViewById(R.id.qtCommit);
			qtContent.setText(bean.getName());
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 提交当前答案
		qtCommit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Input made only of spaces trims to empty, so it shows the reminder toast instead
				// of sending.
				if(!TextUtils.isEmpty(etAnswer.getText().toString().trim())){
					JSONObject params = new JSONObject();
					try {
						params.put("id", bean.getId());
						params.put("userid", BaseApplication.getLoginUserBean().getUserid());
						params.put("answer", etAnswer.getText().toString().trim());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new AddQAService().execute(params);
				}else{
					ViewTools.showShortToast(aContext, "请认真回答问题");
				}
			}
		});
	}
	/**
	 * The listener acts on the result code: 1 moves to the next page, 2 shows the server's
	 * message, and 3 shows a fixed error toast. A null result or any other code does nothing.
	 */
	private class AddQAService extends AddQAServiceRequest {

		public AddQAService() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object requestResult) {
					try {
						if (requestResult != null) {
							JSONObject jsonObject = (JSONObject) requestResult;
							if(UtilTools.getJSONString("result",jsonObject).equals("1")){
								((KBQuestionActivity)(aContext)).switchPagerCurrentItem(positionCurrent+1);
							}
							if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message",jsonObject).toString());
							}
							if (UtilTools.getJSONString("result",jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext,"服务器错误");
							}
						}
					} catch (Exception e) {
						// Cast or parse failures are only logged, so the page stays where it is.
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
				}
			});
		}

		;
	}
}
