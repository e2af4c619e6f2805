/*
 * Maps a group chat's display name to a sort position and to icons, for eleven fixed names. The
 * names are compared with equalsIgnoreCase, so case does not matter. A null name matches none of
 * them, because equalsIgnoreCase(null) returns false, so it gets the default result.
 */
package cn.talvoria.netcall.muc;

import javax.swing.Icon;

import org.jivesoftware.resource.SparkRes;

public class ChinaGroupPic {
	
	/**
	 * Each name constant is used both for its sort position and for its icon resource keys.
	 */
	private final static String user_project = "i6P技术交流群";
	private final static String user_i6 = "i6技术交流群";
	private final static String user_ishop = "企业线ishop客户群";
	private final static String user_AG = "A3|GE技术交流群";

	private final static String user_SE = "SE技术交流群";
	private final static String user_n = "N系列技术交流群";
	private final static String user_g = "G系列技术交流群";

	private final static String tech_project = "工程线技术交流群";
	private final static String tech_company = "企业线技术交流群";
	private final static String tech_government = "政府线技术交流群";
	private final static String tech_channel = "渠道技术交流群";



	/**
	 * Returns a sort key: the "tech" groups get 0–3 and the "user" groups 4–10 (the G series at 9,
	 * before the N series at 10). Any other name gets Integer.MAX_VALUE, so sorting ascending puts
	 * unknown rooms last.
	 */
	public static int getGroupPosition(String name) {
		if(tech_project.equalsIgnoreCase(name))
			return 0;
		else if(tech_company.equalsIgnoreCase(name))
			return 1;
		else if(tech_government.equalsIgnoreCase(name))
			return 2;
		else if(tech_channel.equalsIgnoreCase(name))
			return 3;
		else if(user_project.equalsIgnoreCase(name))
			return 4;
		else if(user_i6.equalsIgnoreCase(name))
			return 5;
		else if(user_ishop.equalsIgnoreCase(name))
			return 6;
		else if(user_AG.equalsIgnoreCase(name))
			return 7;
		else if(user_SE.equalsIgnoreCase(name))
			return 8;
		else if(user_g.equalsIgnoreCase(name))
			return 9;
		else if(user_n.equalsIgnoreCase(name))
			return 10;
		else 
			return Integer.MAX_VALUE;
	}

	/**
	 * Picks the icon for a joined room from the resource key paired with the name; unmatched names
	 * get the generic all-chats icon.
	 */
	public static Icon getRoomIcon(String name){
		if(user_project.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_PROJECT");
		else if(user_i6.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_I6");
		else if(user_ishop.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_ISHOP");
		else if(user_AG.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_AG");
		else if(user_SE.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_SE");
		else if(user_n.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_N");
		else if(user_g.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_G");
		else if(tech_project.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_PROJECT");
		else if(tech_company.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_COMPANY");
		else if(tech_government.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_GOVERNMENT");
		else if(tech_channel.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_CHANNEL");
		else
			return SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE");
	}
	
	/**
	 * Uses the same names as getRoomIcon, but with the "_NO" variant of each key for rooms the
	 * user has not joined. Unknown names get the same generic icon in both methods.
	 */
	public static Icon getNoJoinRoomIcon(String name){
		if(user_project.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_PROJECT_NO");
		else if(user_i6.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_I6_NO");
		else if(user_ishop.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_ISHOP_NO");
		else if(user_AG.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_AG_NO");
		else if(user_SE.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_SE_NO");
		else if(user_n.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_N_NO");
		else if(user_g.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_USER_G_NO");
		else if(tech_project.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_PROJECT_NO");
		else if(tech_company.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_COMPANY_NO");
		else if(tech_government.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_GOVERNMENT_NO");
		else if(tech_channel.equalsIgnoreCase(name))
			return SparkRes.getImageIcon("ROOM_TECH_CHANNEL_NO");
		else
			return SparkRes.getImageIcon("SMALL_ALL_CHATS_IMAGE");
	}
}
