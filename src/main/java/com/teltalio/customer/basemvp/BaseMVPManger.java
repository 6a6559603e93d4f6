/*
 * Keeps a list of ManagerInterface listeners and sends a tag and payload to each one through
 * toNoticeView. Listeners are added with registManagerInterface and removed one at a time, or all
 * at once by onFinish. The stored Context is what showToast uses.
 */
package com.teltalio.customer.basemvp;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class BaseMVPManger {
	
	public Context context;
	
	public List<ManagerInterface> noticeViews;
	
	public ManagerInterface noticeView;
	
	public BaseMVPManger() {
	}
	
	public BaseMVPManger(Context context) {
		super();
		this.context = context;
	}
	
	
	/**
	 * The list is created on the first registration. Adding the same listener twice stores it
	 * twice, so it then gets every notice twice.
	 */
	public void registManagerInterface(ManagerInterface mView){
		if (noticeViews==null) {
			noticeViews = new ArrayList<ManagerInterface>();
		}
			noticeViews.add(mView);
	}
	
	public void unRegistManagerInterface(ManagerInterface mView){
		if (noticeViews!=null) {
			if (noticeViews.contains(mView)) {
				noticeViews.remove(mView);
			}
		}
			
	}
	
	protected void showToast(String msg){
		if(msg!=null&&msg.length()>0){
			Toast toast=Toast.makeText(context, msg, Toast.LENGTH_LONG);  
			toast.setGravity(Gravity.CENTER, 0, 0);  
			toast.show();  
		}
	}
	
	public void toNoticeView(String TAG,Object o){
		for (ManagerInterface managerInterface : noticeViews) {
			managerInterface.noticeView(TAG, o);
		}
	}
	
	public void onFinish(){
		if (noticeViews!=null) {
			noticeViews.clear();
		}
	}
}
