/*
 * Builds the ordered list of banners for the top of the home screen, each a one-entry map from a
 * banner kind to its text. An Update entry comes first when a pending version needs installing.
 * Then comes one Permission entry for each storage permission still to request, and a Notyfication
 * entry when notifications are off.
 */
package com.teltalio.customer.permission.type;

import android.content.Context;

import com.teltalio.customer.permission.RequestPermissionProcess;
import com.teltalio.customer.utils.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTopShowType {

	public static enum HomeTopType {
		Update, Permission, Notyfication,NUll
	};

	public static List<Map<HomeTopType, String>> getTopShowTypes(Context context) {
		List<Map<HomeTopType, String>> types = new ArrayList<>();
		if (Update.UpdateVerion.get() != null&&Update.UpdateVerion.get().needInstall(context)) {
			Map<HomeTopType, String> entry=new HashMap<>();
			entry.put(HomeTopType.Update,"");
			types.add(entry);
		}
		List<String> permiss = RequestPermissionProcess.getInstance(context).getNeedRequestPermissiones(RequestPermissionProcess.STORAGE_PERMISSION);
		// Each missing permission gets its own map, so two missing permissions give two separate
		// Permission entries.
		if (permiss.size() > 0) {
			for (String s:permiss){
				Map<HomeTopType, String> entry=new HashMap<>();
				entry.put(HomeTopType.Permission,s);
				types.add(entry);
			}
		}
		if (!RequestPermissionProcess.getInstance(context).isNotificationEnabled()){
			Map<HomeTopType, String> entry=new HashMap<>();
			entry.put(HomeTopType.Notyfication,"");
			types.add(entry);
		}
		return types;
	}
}
