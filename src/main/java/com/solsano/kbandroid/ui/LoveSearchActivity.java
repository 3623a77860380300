/*
 * Builds a search form where the user picks a sex with two buttons and optional age, height,
 * education and salary ranges from four radio groups. Each radio listener writes a fixed label
 * into its field, and the sex buttons set an integer and swap both buttons' backgrounds. Pressing
 * search runs search(), which turns unset criteria into null. If at least one criterion is set, it
 * starts LoveSearchResultActivity with all five values as extras; otherwise it shows a toast.
 * onCreate calls initView, which inflates the layout, finds the views and then attaches the
 * listeners through initViewSetting.
 */
package com.solsano.kbandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.solsano.kbandroid.R;
import com.solsano.kbandroid.base.BaseActivity;
import com.solsano.own.tools.ViewTools;

public class LoveSearchActivity extends BaseActivity {
	/**
	 * An empty string means the criterion is unchosen; search() replaces unchosen values with null
	 * before sending them as extras.
	 */
	private String age="";
	private String height="";
	private String graduate="";
	private String pay="";
	/**
	 * 0 for female, which is the default and matches the backgrounds set in initView, and 1 for
	 * male. A sex choice alone never lets search() proceed.
	 */
	private Integer sex=0;
	private RadioGroup rgAge;
	private RadioGroup rgHeight;
	private RadioGroup rgEducation;
	private RadioGroup rgSalary;
	private Button btnSearch;
	private Button btnLeft;

	private Button btnFemale;
	private Button btnMale;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only initView is called here; initData is empty and this class never calls it.
		initView();
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_lovesearch);
		this.findViewById(R.id.rlTitleContent).setBackgroundResource(
				R.drawable.topcontent_bg_love);

		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnFemale = (Button) findViewById(R.id.btnFemale);
		btnMale = (Button) findViewById(R.id.btnMale);
		// These starting backgrounds match sex's default of 0. Each click handler sets sex and
		// swaps both drawables, so the two buttons always show opposite states.
		btnFemale.setBackgroundResource(R.drawable.kuailove_female_btn_normal);
		btnMale.setBackgroundResource(R.drawable.kuailove_male_btn_press);

		btnFemale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 0;
				btnFemale.setBackgroundResource(R.drawable.kuailove_female_btn_normal);
				btnMale.setBackgroundResource(R.drawable.kuailove_male_btn_press);
			}
		});
		btnMale.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sex = 1;
				btnMale.setBackgroundResource(R.drawable.kuailove_male_btn_normal);
				btnFemale.setBackgroundResource(R.drawable.kuailove_female_btn_press);
			}
		});

		rgHeight = (RadioGroup) findViewById(R.id.rgHeight);
		rgEducation = (RadioGroup) findViewById(R.id.rgEducation);
		rgSalary = (RadioGroup) findViewById(R.id.rgSalary);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		
		// This must run after btnSearch is found, because initViewSetting attaches the search
		// click listener to it.
		initViewSetting();
	}

	@Override
	protected void initData() {

	}
	
	protected void initViewSetting() {
		setGroupAge();
		setGroupHeight();
		setGroupEducation();
		setGroupSalary();
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
	}
	
	/**
	 * Example: if only height "160-170" was chosen, age, graduate and pay become null, isReady is
	 * true, and the result screen gets height, three null extras and sex. If nothing was chosen,
	 * all four become null and the toast shows. The nulls are written back to the fields, so they
	 * persist until a radio selection replaces them.
	 */
	private void search(){
		boolean isReady=false;
		if(age!=null&&!age.equals("")){
			isReady=true;
		}else{
			age=null;
		}
		
		if(height!=null&&!height.equals("")){
			isReady=true;
		}else{
			height=null;
		}
		
		if(graduate!=null&&!graduate.equals("")){
			isReady=true;
		}else{
			graduate=null;
		}
		
		if(pay!=null&&!pay.equals("")){
			isReady=true;
		}else{
			pay=null;
		}

		// The search proceeds only when at least one of the four string criteria was set.
		if(isReady){
			Intent intent=new Intent(aContext, LoveSearchResultActivity.class);
			intent.putExtra("age", age);
			intent.putExtra("height", height);
			intent.putExtra("graduate", graduate);
			intent.putExtra("pay", pay);
			intent.putExtra("sex", sex);
			startActivity(intent);
		}else{
			ViewTools.showShortToast(aContext, "请选择搜索条件");
		}
	}

	/**
	 * The default branch leaves age unchanged, so an unlisted id, such as the -1 that RadioGroup
	 * reports when the check is cleared, keeps the previous value.
	 */
	private void setGroupAge() {
		rgAge = (RadioGroup) findViewById(R.id.rgAge);
		rgAge.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtnAge2025:
					age = "20-25";
					break;
				case R.id.rbtnAge2530:
					age = "25-30";
					break;
				case R.id.rbtnAge3035:
					age = "30-35";
					break;
				case R.id.rbtnAge3540:
					age = "35-40";
					break;
				case R.id.rbtnAge40up:
					age = "40以上";
					break;
				default:
					break;
				}
			}
		});

	}

	/**
	 * Same pattern as age: each listed button id maps to a height range label.
	 */
	private void setGroupHeight() {
		rgHeight = (RadioGroup) findViewById(R.id.rgHeight);
		rgHeight.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtnHeight150160:
					height = "150-160";
					break;
				case R.id.rbtnHeight160170:
					height = "160-170";
					break;
				case R.id.rbtnHeight170180:
					height = "170-180";
					break;
				case R.id.rbtnHeight180up:
					height = "180以上";
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Seven button ids map to education labels; any other id leaves graduate as it was.
	 */
	private void setGroupEducation() {
		rgEducation = (RadioGroup) findViewById(R.id.rgEducation);
		rgEducation
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.rbtnEdugao:
							graduate = "高中";
							break;
						case R.id.rbtnEduzhuan:
							graduate = "专科";
							break;
						case R.id.rbtnEduben:
							graduate = "本科";
							break;
						case R.id.rbtnEdushuo:
							graduate = "硕士";
							break;
						case R.id.rbtnEdubo:
							graduate = "博士";
							break;
						case R.id.rbtnEduliu:
							graduate = "留学";
							break;
						case R.id.rbtnEduqita:
							graduate = "其他";
							break;
						default:
							break;
						}
					}
				});
	}

	/**
	 * Four options store numeric amounts as strings and the fifth stores a non-numeric label, so
	 * consumers of the "pay" extra cannot assume it parses as a number.
	 */
	private void setGroupSalary() {
		rgSalary = (RadioGroup) findViewById(R.id.rgSalary);
		rgSalary.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbtnSalary2000:
					pay = "2000";
					break;
				case R.id.rbtnSalary4000:
					pay = "4000";
					break;
				case R.id.rbtnSalary6000:
					pay = "6000";
					break;
				case R.id.rbtnSalary8000:
					pay = "8000";
					break;
				case R.id.rbtnSalaryqita:
					pay = "其他";
					break;
				default:
					break;
				}
			}
		});
	}
}
