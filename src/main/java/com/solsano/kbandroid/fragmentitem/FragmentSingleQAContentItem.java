/*
 * Shows one single-choice question and records the tapped option in the hosting question activity.
 * The options come from splitting the bean's options string on {$}. On any page before the last, a
 * tap hands the option index and the question id to the activity, each followed by its divider,
 * and moves to the next page. On the last page, the tap hands both over without a divider and then
 * posts the activity's gathered ids and answers with the user id. The request shows a loading
 * dialog while it runs, and on result 1 it passes the returned points and correct count back to
 * the activity.
 */
package com.solsano.kbandroid.fragmentitem;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.kbandroid.base.BaseFragment;
import com.solsano.kbandroid.base.BaseRequestAsyncTask;
import com.solsano.kbandroid.bean.KQainfoBean;
import com.solsano.kbandroid.bean.LoginUserBean;
import com.solsano.kbandroid.request.AddQAServiceRequest;
import com.solsano.kbandroid.ui.KBQuestionActivity;
import com.solsano.kbandroid.ui.LoginActivity;
import com.solsano.own.common.PointUtil;
import com.solsano.own.tools.NStringTools;
import com.solsano.own.tools.UtilTools;
import com.solsano.own.tools.ViewTools;
import com.solsano.own.view.ListViewInScroll;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单选题的显示Item
 */
@SuppressLint("ValidFragment")
public class FragmentSingleQAContentItem extends BaseFragment  {

	// 题目
	private TextView qtContent;
	// 选项列表
	private ListViewInScroll lvOptions;
	KQainfoBean bean;
	List<String> optionList;
	SingleOptionAdapter optionAdapter;
	private ProgressDialog progressDialog;
	private int positionCurrent;
	/**
	 * Added after each option index handed to the activity from pages before the last; the last
	 * page adds none.
	 */
	private String dividerAndswer="{$$}";
	// 分隔符，也用于拆分选项
	private String dividerQaids="{$}";
	public FragmentSingleQAContentItem(){
		
	}
	public FragmentSingleQAContentItem(int positionCurrent,KQainfoBean bean) {
		this.bean=bean;
		this.positionCurrent=positionCurrent;
	}
	@Override
	public void initData() {
		// Needs lvOptions, found in onCreateView, and a restored bean, which is why
		// onActivityCreated calls this and onCreateView does not.
		optionList=NStringTools.nSplit(bean.getOptions(), dividerQaids);
		optionAdapter=new SingleOptionAdapter(optionList);
		lvOptions.setAdapter(optionAdapter);
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("bean", bean);
		outState.putInt("positionCurrent", positionCurrent);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
			// Restores only when no bean came through the constructor, so a page the system
			// recreates gets back its question and index.
			if (bean == null && savedInstanceState != null) {
				bean = (KQainfoBean) savedInstanceState.getSerializable("bean");
				positionCurrent = savedInstanceState.getInt("positionCurrent");
			}
			View rootView = inflater.inflate(R.layout.fragment_single_question,
					container, false);
			qtContent = (TextView) rootView.findViewById(R.id.qtContent);
			lvOptions = (ListViewInScroll) rootView.findViewById(R.id.lvOptions);
			qtContent.setText(bean.getName());
		return rootView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
		lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// A logged-out user gets a confirm dialog and nothing is recorded: one button
				// opens LoginActivity and the other only dismisses. Otherwise the page checks
				// whether it is the last one. With getTotalItem 5, positionCurrent 2 gives 5 != 3
				// and moves to page 3, while positionCurrent 4 gives 5 == 5 and submits.
				if(!UtilTools.isLogin()){
		        	ViewTools.showConfirm(aContext,
		        			"","登录后才能参与问答",
							"登录","取消",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent Intent1 = new Intent(aContext,LoginActivity.class);
									startActivity(Intent1);// 跳转至登录界面
								}
							},new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
		        	
		        }
				else{
					// 选择选项后，不允许再次点击
					lvOptions.setEnabled(false);
					// 如果当前页的位置于最大页相同，提交所有的答案，否则跳转下一页
					if(((KBQuestionActivity)aContext).getTotalItem()!=positionCurrent+1){
						((KBQuestionActivity)(aContext)).setAnswer(NStringTools.intToString(position)+dividerAndswer);
						((KBQuestionActivity)(aContext)).setQaids(bean.getId()+dividerQaids);
						((KBQuestionActivity)(aContext)).switchPagerCurrentItem(positionCurrent+1);
					}
					else{
						((KBQuestionActivity)aContext).setAnswer(NStringTools.intToString(position));
						((KBQuestionActivity)(aContext)).setQaids(""+bean.getId());
						
						// 提交所有的回答
						if(UtilTools.isLogin()){
							// Reached only on the last page. The ids and answers are read back
							// from the activity after this page has passed its own values to
							// setQaids and setAnswer.
							LoginUserBean userBean= BaseApplication.getLoginUserBean();
							JSONObject params = new JSONObject();
							try {
								params.put("qaids", ((KBQuestionActivity)(aContext)).getQaids());
								params.put("userid", userBean.getUserid());
								params.put("answer", ((KBQuestionActivity)aContext).getAnswer());
							} catch (JSONException e) {
								e.printStackTrace();
								
							}
							// The list was disabled before this point, so a second tap on this
							// page cannot send the request again.
							new AddQAService().execute(params);
						}
						
					}
				}
			}
		});
	}
	private class AddQAService extends AddQAServiceRequest {

		public AddQAService() {
			super(aContext, new BaseRequestAsyncTask.RequestServerListener() {
				@Override
				public void onRequestServerEnd(Object requestResult) {
					// Closes the loading dialog opened in onRequestServerBegin before the result
					// is checked.
					progressDialog.dismiss();
					try {
						if (requestResult != null) {
							JSONObject jsonObject = (JSONObject) requestResult;
							if(UtilTools.getJSONString("result",jsonObject).equals("1")){
								// A missing or non-numeric point or num throws
								// NumberFormatException, which the catch below only logs. In that
								// case no points are added and the page does not move.
								int point=Integer.parseInt(UtilTools.getJSONString("point",jsonObject));
								int num=Integer.parseInt(UtilTools.getJSONString("num",jsonObject));
								((KBQuestionActivity)aContext).addPoint(point);
								((KBQuestionActivity)aContext).setTotalQACorrect(num);
								((KBQuestionActivity)(aContext)).switchPagerCurrentItem(positionCurrent+1);
								// The same point value goes to both the activity's total and
								// PointUtil.
								PointUtil.addPoint(aContext, point, true);								
							}
							// Codes 2 and 3 both show the server's message. A null result or any
							// other code leaves the page in place with its list still disabled.
							if (UtilTools.getJSONString("result",jsonObject).equals("2")) {
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message",jsonObject).toString());
							}
							if (UtilTools.getJSONString("result",jsonObject).equals("3")) {
								ViewTools.showShortToast(aContext,UtilTools.getJSONString("message",jsonObject).toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onRequestServerBegin() {
					progressDialog=ViewTools.showLoading(aContext, "正在提交答案...");
				}
			});
		}

		;
	}
	/**
	 * Each row is inflated fresh, without reusing convertView, and shows
	 * NStringTools.intToString(position) and a colon before the option text.
	 */
	private class SingleOptionAdapter extends BaseAdapter{

		private List<String> list;
		public SingleOptionAdapter(List<String>list){
			this.list=list;
		}
		@Override
		public int getCount() {
			// A null option list gives zero rows instead of failing.
			return null!=list ? list.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position serves as the id, and the click listener sends this position, not
			// the option text, as the answer.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=mInflater.inflate(R.layout.item_qa_single, null, false);
			final TextView tvOption=(TextView)view.findViewById(R.id.tvOption);
			tvOption.setText(NStringTools.intToString(position)+": "+list.get(position));
			return view;
		}
		
	}
}
