package cn.talvoria.common;

import org.jivesoftware.spark.SparkManager;

public class URLMappingUtil {
	public final static String STANDARD_HEADER = "netcall.cc://";
	public final static String LOGIN_HEADER = "login/?";
	public final static String SEND_MESSAGE_HEADER = "message/?";
	public final static String JOIN_ROOM_HEADER = "join/?";
	public final static String JOIN_EXPERT_QUEUE = "consultant/?";
	
	/**
	 * Parameter names below are searched as "name=" by getParameter, so their spelling must match
	 * the URLs exactly.
	 */
	public final static String LOGIN_USER_NAME = "login_username";
	public final static String LOGIN_PASSWORD = "login_password";
	public final static String LOGIN_SERVER = "login_server";
	
	public final static String MESSAGE_TO_JID = "message_to_jid";
	public final static String MESSAGE_BODY = "message_body";
	
	public final static String JOIN_ROOM_JID = "join_room_jid";
	
	public final static String CONSULTANT_SPID = "spid";
	
	public final static String LOGIN_TOKENKEY = "login_tokenkey";
	
	public static boolean isStandardProtocol(String url){
		return url.indexOf(STANDARD_HEADER) != -1;
	}
	
	public static boolean isToLogin(String url){
		if(!isStandardProtocol(url)) return false;
		
		return url.indexOf(LOGIN_HEADER) != -1;
	}
	
	public static boolean isToSendMessage(String url){
		if(!isStandardProtocol(url)) return false;
		
		return url.indexOf(SEND_MESSAGE_HEADER) != -1;
	}
	
	public static boolean isToConsultant(String url){
		if(!isStandardProtocol(url)) return false;
		
		return url.indexOf(JOIN_EXPERT_QUEUE) != -1;
	}
	
	public static boolean isToJoinRoom(String url){
		if(!isStandardProtocol(url)) return false;
		
		return url.indexOf(JOIN_ROOM_HEADER) != -1;
	}
	
	public static String getMessageToJID(String url){
		if(!isToSendMessage(url)) return null;
		
		String jid = getParameter(url, MESSAGE_TO_JID);
		
		// An empty or absent value returns null before the service name is added, so it never
		// becomes a bare "@server".
		if(StringUtil.isEmpty(jid)) return null;
		if(jid.indexOf("@") == -1){
			return jid + "@" + SparkManager.getConnection().getServiceName();
		}else{
			return jid;
		}
	}
	
	public static String getMessageBody(String url){
		if(!isToSendMessage(url)) return null;
		
		return getParameter(url, MESSAGE_BODY);
	}
	
	public static String getLoginUsername(String url){
		if(!isToLogin(url)) return null;
		
		return getParameter(url, LOGIN_USER_NAME);
	}
	
	public static String getLoginPassword(String url){
		if(!isToLogin(url)) return null;
		
		String encodedPassword = getParameter(url, LOGIN_PASSWORD);
		
		// The raw parameter, which is null when absent, goes through StringUtil.decodeStringNG
		// with 128 before it is returned.
		return StringUtil.decodeStringNG(encodedPassword, 128);
	}
	
	public static String getLoginServer(String url){
		if(!isToLogin(url)) return null;
		
		return getParameter(url, LOGIN_SERVER);
	}
	
	public static String getJoinRoomJID(String url){
		if(!isToJoinRoom(url)) return null;
		
		String jid = getParameter(url, JOIN_ROOM_JID);
		
		if(StringUtil.isEmpty(jid)) return null;
		
		if(jid.indexOf("@") == -1){
			return jid + "@" + SparkManager.getConnection().getServiceName();
		}else{
			return jid;
		}
	}
	
	public static String getConsultantSpid(String url){
		if(!isToConsultant(url)) return null;
		
		return getParameter(url, CONSULTANT_SPID);
	}
	
	/**
	 * Takes the text after the first occurrence of argName followed by "=", then cuts it at the
	 * first "@@**", then at the first "/", then at the first "\". Returns null when the url is
	 * null or the key is missing.
	 */
	public static String getParameter(String url, String argName){
		if(url == null) return null;
		
		String arg = argName + "=";
		int index = url.indexOf(arg);
		if(index == -1) return null;
		String value = url.substring(index + arg.length());
		int separatorIndex = value.indexOf("@@**");
		if(separatorIndex != -1) value = value.substring(0, separatorIndex);
		
		int slashIndex = value.indexOf("/");
		if(slashIndex != -1) value = value.substring(0, slashIndex);
		
		int backslashIndex = value.indexOf("\\");
		if(backslashIndex != -1) value = value.substring(0, backslashIndex);
		
		return value;
	}
	
	/**
	 * Prints StringUtil.EncodeStringNG of a sample string, using the same 128 that
	 * getLoginPassword passes to decodeStringNG.
	 */
	public static void main(String[] args){
		System.out.println(StringUtil.EncodeStringNG("123456", 128));
	}
}
