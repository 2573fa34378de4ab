/*
 * Shows two totals and a paged list of records for one of four tabs, chosen by posType. Tapping a
 * tab goes through onClick, which highlights it, resets pageNum to 1, empties the list and calls
 * getData. getData first shows cached data through getCacheData, then builds the tab's URL and
 * starts a Request whose BenefitRequest listener merges the reply. Pull-to-refresh resets pageNum
 * to 1 and load-more raises it. An empty page lowers it back. Per merchant and tab, one cache key
 * keeps the last page-1 reply and another keeps the accumulated list.
 */
package com.mc.mcpartner.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.NotificationActivity;
import com.mc.mcpartner.adapter.BenefitAdapter;
import com.mc.mcpartner.request.Request;
import com.mc.mcpartner.util.CacheUtil;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.util.Util;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class BenefitFragment extends BaseFragment implements View.OnClickListener,
OnRefreshListener,OnLoadMoreListener{

	private ListView listView;
	private SmartRefreshLayout refreshLayout;
	private TextView amount_text,benefit_text;
	private LinearLayout zft_layout,hk_layout,scan_layout,hpos_layout;	
	private BenefitAdapter benefitAdapter;
	private JSONArray jsonArray;
	
	/**
	 * Tab selector: 0 is zft_layout, 1 hk_layout, 3 scan_layout and 2 hpos_layout. It decides the
	 * URL action, the JSON keys that are read and the cache keys.
	 */
	public int posType=0;
	/**
	 * One-based page that was last requested. A value of 1 means the reply replaces the list and
	 * the totals instead of adding to them.
	 */
	private int pageNum=1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentView(R.layout.fragment_benefit);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	protected void initView() {

		listView=(ListView) findViewById(R.id.listView);
		refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
		
		amount_text=(TextView) findViewById(R.id.amount_text);
		benefit_text=(TextView) findViewById(R.id.benefit_text);
		zft_layout=(LinearLayout) findViewById(R.id.zft_layout);
		hk_layout=(LinearLayout) findViewById(R.id.hk_layout);
		scan_layout=(LinearLayout) findViewById(R.id.scan_layout);
		hpos_layout=(LinearLayout) findViewById(R.id.hpos_layout);

	}

	@Override
	protected void addListener() {

		zft_layout.setOnClickListener(this);
		hk_layout.setOnClickListener(this);
		scan_layout.setOnClickListener(this);
		hpos_layout.setOnClickListener(this);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadMoreListener(this);

	}

	@Override
	protected void initData() {
		
		// The adapter shares jsonArray, so clearing or filling it and calling notifyDataSetChanged
		// updates the list. performClick runs onClick, so the first load takes the same path as
		// choosing tab 0.
		jsonArray=new JSONArray();
		benefitAdapter=new BenefitAdapter(this, getActivity(), jsonArray);
		listView.setAdapter(benefitAdapter);
		
		zft_layout.setOnClickListener(this);
		zft_layout.performClick();
		
	}
	
	@Override
	public void onRefresh(RefreshLayout refreshlayout) {
		pageNum=1;
		getData();
	}

	@Override
	public void onLoadMore(RefreshLayout refreshlayout) {
		// With nothing listed there is no page to continue from, so the spinner is stopped and
		// pageNum is left unchanged.
		if(jsonArray.size()==0){
			refreshlayout.finishLoadMore();
			return;
		}
		pageNum++;
		getData();
	}


	private void getData() {
		
		// The cache is read first. For page 1, a hit makes the request run with its progress and
		// tip dialog suppressed, because cached rows are already on screen.
		boolean cacheData=getCacheData();
		
		String url=null;
		// Each tab has its own action with a page size of 10. For a posType outside 0–3, url stays
		// null and no request is sent.
		if(posType==0)
			url=Util.stringAdd(Constants.service_1,"zftjk.do?action=getZft&merId=",merId,"&size=10&page=",pageNum);
		else if(posType==1)
			url=Util.stringAdd(Constants.service_1,"zftjk.do?action=getZftPos&merId=",merId,"&size=10&page=",pageNum);
		else if(posType==3)
			url=Util.stringAdd(Constants.service_1,"zftjk.do?action=getQpayList&merId=",merId,"&size=10&page=",pageNum);	
		else if(posType==2)
			url=Util.stringAdd(Constants.service_1,"zftjk.do?action=getzftHPos&merId=",merId,"&size=10&page=",pageNum);
		
		System.out.println("url = "+url);
		// Later pages always run without progress. Both branches pass listView as the view to
		// replace, and getCacheData puts it back when needed.
		if(url!=null&&pageNum==1)
			new Request(context).replacedView(listView).haveCache(cacheData).isNoProgress(cacheData)
				.isNoTipDialog(cacheData).url(url).setTime(20).start(new BenefitRequest());
		else if(url!=null)
			new Request(context).replacedView(listView).isNoProgress(true).url(url).setTime(20)
				.start(new BenefitRequest());
	}



	
	
	private class BenefitRequest implements Request.OnSuccessListener{

		/**
		 * Snapshots of the tab and page taken when getData creates the listener, compared with the
		 * live fields when the reply arrives.
		 */
		private final int type=posType;
		private final int page=pageNum;

		@Override
		public void onSuccess(Request request) {

			// Drops replies that are out of date. For example, if page 1 of tab 0 is requested and
			// the user taps tab 3 before it returns, type 0 differs from posType 3 and the reply
			// is ignored.
			if(type!=posType||page!=pageNum)
				return;

			JSONObject json=JSONObject.parseObject(request.getResult());
			
			// Totals change only on page 1. They are reset to 0.00 first, then read from the tab's
			// own keys: tab 3 reads the nested statistics object and tab 2 reads totalAmounts.
			if(pageNum==1){
				amount_text.setText("0.00");	
				benefit_text.setText("0.00");
				if(posType==0){
					amount_text.setText(json.getString("amount"));
					benefit_text.setText(json.getString("totalFenRun"));
				}else if(posType==1){
					amount_text.setText(json.getString("amount"));
					benefit_text.setText(json.getString("totalFenRun"));
				}else if(posType==3){
					amount_text.setText(json.getJSONObject("statistics").getString("amounts"));
					benefit_text.setText(json.getJSONObject("statistics").getString("profit"));
				}else if(posType==2){
					amount_text.setText(json.getString("totalAmounts"));
					benefit_text.setText(json.getString("totalFenRun"));
				}else{

					amount_text.setText(json.getString("amount"));
					benefit_text.setText(json.getString("totalFenRun"));
				}
			}
				
			// The list sits under "data" for tabs 2 and 3 and under "date" for the others. A
			// missing list is treated as an empty page.
			JSONArray array=null;
			if(posType==3)
				array=json.getJSONArray("data");
			else if(posType==0)
				array=json.getJSONArray("date");
			else if(posType==1)
				array=json.getJSONArray("date");
			else if(posType==2)
				array=json.getJSONArray("data");
			else
				array=json.getJSONArray("date");
			
			if(array==null)
				array=new JSONArray(0);

			// An empty page 1 clears the list and caches the reply with an empty list, so
			// getCacheData then returns false for this tab. On later pages pageNum steps back, so
			// the next load-more asks for the same page again. For example, an empty page 3 leaves
			// pageNum at 2.
			if(array.size()==0){
				if(pageNum==1){
					jsonArray.clear();
					benefitAdapter.notifyDataSetChanged();
					json.put(posType==2||posType==3?"data":"date", array);
					CacheUtil.setData(context, json, merId+"_benefit_posType_"+posType);
				}
				if(jsonArray.size()==0)
					request.setNoData();
				else if(pageNum>1)
					toastShort("没有更多数据了！");
				if(pageNum>1)
					pageNum--;
				return ;
			}

			// Page 1 replaces the list and caches the whole reply. Every non-empty page also
			// caches the accumulated list under the separate benefitdata key.
			if(pageNum==1){
				jsonArray.clear();
				CacheUtil.setData(context, json, merId+"_benefit_posType_"+posType);
			}else if(pageNum!=1&&array.size()==0)
				pageNum--;
			jsonArray.addAll(array);
			CacheUtil.setData(context, jsonArray, merId+"_benefitdata_posType_"+posType);
			
			benefitAdapter.notifyDataSetChanged();

		}

	}



	
	

	@Override
	public void onClick(View v) {

		// Each tab case runs the same steps in the same order. The list is cleared before getData
		// so that getCacheData either refills it from cache or leaves it empty.
		switch (v.getId()) {
		case R.id.zft_layout:
			setAnimation(zft_layout);
			posType=0;
			pageNum=1;
			jsonArray.clear();
			benefitAdapter.notifyDataSetChanged();
			getData();
			break;
		case R.id.hk_layout:
			setAnimation(hk_layout);
			posType=1;
			pageNum=1;
			jsonArray.clear();
			benefitAdapter.notifyDataSetChanged();
			getData();
			break;
		case R.id.scan_layout:
			setAnimation(scan_layout);
			posType=3;
			pageNum=1;
			jsonArray.clear();
			benefitAdapter.notifyDataSetChanged();
			getData();
			break;
		case R.id.hpos_layout:
			setAnimation(hpos_layout);
			posType=2;
			pageNum=1;
			jsonArray.clear();
			benefitAdapter.notifyDataSetChanged();
			getData();
			break;
		case R.id.notify_img:
			startActivity(new Intent(getActivity(), NotificationActivity.class));
			break;
		}

	}

	
	/**
	 * Returns true only when a cached page-1 reply exists for the current tab and holds a
	 * non-empty list. The totals are filled from the cache even when the list is empty.
	 */
	private boolean getCacheData() {
		
		// If the tag holds a view that took listView's place, listView is put back at the same
		// index with that view's layout params, and the tag is cleared.
		if(listView.getTag() != null){
			View loadingView = (View) listView.getTag();
			ViewGroup parent = (ViewGroup) loadingView.getParent();
			ViewGroup.LayoutParams layoutParams = loadingView.getLayoutParams();
			int index = parent.indexOfChild(loadingView);
			parent.removeView(loadingView);
			parent.addView(listView,index,layoutParams);
			listView.setTag(null);
		}
		
		JSONObject json=null;
		JSONArray array=null;
		json=(JSONObject) CacheUtil.getData(context, merId+"_benefit_posType_"+posType);
		if(json==null)
			return false;
		
		
		if(posType==0){
			amount_text.setText(json.getString("amount"));
			benefit_text.setText(json.getString("totalFenRun"));
			array=json.getJSONArray("date");
		}else if(posType==1){
			amount_text.setText(json.getString("amount"));
			benefit_text.setText(json.getString("totalFenRun"));
			array=json.getJSONArray("date");
		}else if(posType==3){
			amount_text.setText(json.getJSONObject("statistics").getString("amounts"));
			benefit_text.setText(json.getJSONObject("statistics").getString("profit"));
			array=json.getJSONArray("data");
		}else if(posType==2){
			amount_text.setText(json.getString("totalAmounts"));
			benefit_text.setText(json.getString("totalFenRun"));
			array=json.getJSONArray("data");
		}else{
			amount_text.setText(json.getString("amount"));
			benefit_text.setText(json.getString("totalFenRun"));
			array=json.getJSONArray("date");
		}
			

		if(array.size()==0)
			return false;
		
		// Cached rows replace the list only on page 1, so a load-more never mixes in cached rows.
		if(pageNum==1){
			jsonArray.clear();
			jsonArray.addAll(array);
			benefitAdapter.notifyDataSetChanged();
		}
			
		return true;
	}

	/**
	 * Each tab layout must hold an ImageView at child 0 and a TextView at child 1. If the tapped
	 * tab's text already has the highlight color, the method returns early and the animation is
	 * not restarted. onClick still reloads the data.
	 */
	private void setAnimation(LinearLayout linearLayout) {
		
		ImageView img=(ImageView) linearLayout.getChildAt(0);
		TextView text=(TextView) linearLayout.getChildAt(1);

		if(text.getCurrentTextColor() == Color.parseColor("#FFC740"))
			return;
			
		ImageView img1=(ImageView) zft_layout.getChildAt(0);
		ImageView img2=(ImageView) hk_layout.getChildAt(0);
		ImageView img3=(ImageView) scan_layout.getChildAt(0);
		ImageView img4=(ImageView) hpos_layout.getChildAt(0);

		TextView text1=(TextView) zft_layout.getChildAt(1);
		TextView text2=(TextView) hk_layout.getChildAt(1);
		TextView text3=(TextView) scan_layout.getChildAt(1);
		TextView text4=(TextView) hpos_layout.getChildAt(1);

		// All four tabs are reset to white text with no animation before the tapped tab is
		// animated and highlighted.
		img1.clearAnimation();
		img2.clearAnimation();
		img3.clearAnimation();
		img4.clearAnimation();

		text1.setTextColor(getResources().getColor(R.color.white));
		text2.setTextColor(getResources().getColor(R.color.white));
		text3.setTextColor(getResources().getColor(R.color.white));
		text4.setTextColor(getResources().getColor(R.color.white));


		img.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.anim_benefit_icon));
		text.setTextColor(Color.parseColor("#FFC740"));

		
	}

}
