/*
 * Lists the user's loan applications, fetched by merId, which is read from the "mchb"
 * SharedPreferences. A load starts in onResume when the fragment is marked visible, and in
 * setUserVisibleHint when it becomes visible after its view exists. Each load is a new
 * CheckLoanTask, which shows progress, fetches with OkHttp in the background and then shows either
 * the list or a no-data image. Tapping a row acts on its "state" field: "3" opens RepayActivity
 * and the other known states show a toast.
 */
package com.mc.mcpartner.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.mc.mcpartner.R;
import com.mc.mcpartner.activity.RepayActivity;
import com.mc.mcpartner.adapter.CheckLoanAdapter;
import com.mc.mcpartner.util.Constants;
import com.mc.mcpartner.view.MyProgress;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 查询借款记录
 */
public class CheckLoanFragment extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Holds only the most recently started task, which is the one onDestroyView can cancel.
	 */
	private CheckLoanTask checkLoanTask;
	private CheckLoanAdapter checkLoanAdapter;
	/**
	 * Shared with checkLoanAdapter, so changing its contents and notifying the adapter refreshes
	 * the list.
	 */
	private JSONArray jsonArray;
	private String merId;
	/**
	 * A non-null value tells setUserVisibleHint that init has already run, so the list views
	 * exist.
	 */
	private View view;
	private SharedPreferences sp;
	private MyProgress myProgress;
	private ListView listView;
	private ImageView noData_img;

	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
        
		// init has to run after inflation because it looks up the list and image inside view.
		view = inflater.inflate(R.layout.fragment_check_loan, null);
		init();
        return view;  
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// The visibility hint can change before the view is created. That case is skipped in
		// setUserVisibleHint by the view check, and this method covers it here.
		if(getUserVisibleHint()){
			checkLoanTask=new CheckLoanTask();
			checkLoanTask.execute(Constants.service_2+"facilityApply/getApply?miUId="+merId);
		}
	}

	@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
			super.setUserVisibleHint(isVisibleToUser);
			if(isVisibleToUser&&view!=null){
				checkLoanTask=new CheckLoanTask();
				checkLoanTask.execute(Constants.service_2+"facilityApply/getApply?miUId="+merId);
			}
				
		}
	
	
	
	private void init() {
		
		myProgress=new MyProgress(getActivity());
		sp=getActivity().getSharedPreferences("mchb", Context.MODE_PRIVATE);
		merId=sp.getString("merId","");
		
		jsonArray=new JSONArray();
		listView=(ListView) view.findViewById(R.id.listView);
		noData_img=(ImageView) view.findViewById(R.id.noData_img);
		
		checkLoanAdapter=new CheckLoanAdapter(getActivity(), jsonArray);
		listView.setAdapter(checkLoanAdapter);
		listView.setOnItemClickListener(this);
					
	}

	

	private class CheckLoanTask extends AsyncTask<String, Void, String>{
		
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			myProgress.showProgress("加载中...");
		}
		
		@Override
		protected String doInBackground(String... params) {
			
			// Default result, returned on an IOException or a non-success status. onPostExecute
			// compares against this same text to detect failure.
			String result="接口异常！";
			
			OkHttpClient client = new OkHttpClient();  
	        Request request = new Request.Builder().url(params[0]).build();  
	        try {  
	            Response response = client.newCall(request).execute();  
	            // Only a successful body is read. An unsuccessful response is closed without
	            // reading it.
	            if(response.isSuccessful()){
	            	result=response.body().string();
	            }else{
	            	response.close();
	            }
	        } catch (IOException e) {  
	            // the error text above is returned
	        }  
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			myProgress.dismissProgress();
			if("接口异常！".equals(result))
				Toast.makeText(getActivity(), "接口异常！", Toast.LENGTH_SHORT).show();
			else{
				// The reply must be a JSON object with a "data" array. A non-empty array replaces
				// the rows. An empty one hides the list and shows the no-data image.
				JSONArray array=JSONObject.parseObject(result).getJSONArray("data");
				if(array.size()==0){
					listView.setVisibility(View.GONE);
					noData_img.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noData_img.setVisibility(View.GONE);
					jsonArray.clear();
					jsonArray.addAll(array);
					checkLoanAdapter.notifyDataSetChanged();
				}
			}
			
			
		}
	}
	
	
	@Override
	public void onDestroyView() {
		// Only a task that is still running is cancelled. cancel(true) lets its thread be
		// interrupted, and AsyncTask then skips onPostExecute, so no views are touched after they
		// are gone.
		if(checkLoanTask!=null&&checkLoanTask.getStatus()==AsyncTask.Status.RUNNING){
			checkLoanTask.cancel(true);
			checkLoanTask=null;
		}
		super.onDestroyView();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		
		// position indexes jsonArray directly, because the adapter shows the rows in the same
		// order. A state outside "1"–"8" does nothing.
		switch (jsonArray.getJSONObject(position).getString("state")) {
		case "1":
			Toast.makeText(getActivity(), "管理员正在审批", Toast.LENGTH_SHORT).show();
			break;
		case "2":
			Toast.makeText(getActivity(), "发贷人正在审批", Toast.LENGTH_SHORT).show();
			break;
		case "3":
			// Approved items open the repayment screen, with six of the row's fields passed as
			// string extras.
			Intent intent=new Intent(getActivity(),RepayActivity.class);
			intent.putExtra("id", jsonArray.getJSONObject(position).getString("id"));
			intent.putExtra("imgUrl", jsonArray.getJSONObject(position).getString("portrait"));
			intent.putExtra("name",  jsonArray.getJSONObject(position).getString("name"));
			intent.putExtra("note",  jsonArray.getJSONObject(position).getString("remarks"));
			intent.putExtra("amount", jsonArray.getJSONObject(position).getString("limit"));
			intent.putExtra("oddNumbers", jsonArray.getJSONObject(position).getString("oddNumbers"));
			startActivity(intent);
			
			break;
		case "4":
			Toast.makeText(getActivity(), "已撤销", Toast.LENGTH_SHORT).show();
			break;
		case "5":
			Toast.makeText(getActivity(), "管理员已拒绝！", Toast.LENGTH_SHORT).show();
			break;
		case "6":
			Toast.makeText(getActivity(), "发贷人已拒绝！", Toast.LENGTH_SHORT).show();
			break;
		case "7":
			Toast.makeText(getActivity(), "正在转账！", Toast.LENGTH_SHORT).show();
			break;
		case "8":
			Toast.makeText(getActivity(), "还款成功！", Toast.LENGTH_SHORT).show();
			break;

		}
		
	}

}
