/*
 * Group list item whose icon ChinaGroupPic picks from the group's name.
 */
package cn.talvoria.netcall.muc;

import cn.talvoria.netcall.component.BaseItem;

public class ChinaGroupItem extends BaseItem {

	public ChinaGroupItem(String id, String name , String url) {
		super(id, name, ChinaGroupPic.getRoomIcon(name) , url, null, null);
	}


}
