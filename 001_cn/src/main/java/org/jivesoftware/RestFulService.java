package org.jivesoftware;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.CharBuffer;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 需要从服务端获取UIA的域和方式的参考类
 */
public class RestFulService {
	
	public static String getBbsAddress(){
		String url = "http://"+SettingsManager.getLocalPreferences().getServername()+":9090";
        
        Response resq = null;
        try{
	         WebClient client = WebClient.create(url);
	         resq = client.path("plugins/integration/service/Interaction/rs/filing/bds")
	
				.type(MediaType.TEXT_PLAIN_TYPE)
	
				.accept(MediaType.TEXT_PLAIN_TYPE)
	
				.get();
        }catch(Exception e){
        	return "";
        }
        if(resq.getStatus()==404){
        	return "";
        	
        }else{
        	InputStream inputStream= (InputStream) resq.getEntity();
        	InputStreamReader reader = new InputStreamReader(inputStream);    		
        	CharBuffer cb = CharBuffer.allocate(1000);
        	try {
				reader.read(cb);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		final String text = cb.flip().toString();
    		final String result = text;
    		return result;
        }
		
       
	}
	public static boolean isUiaInfo(String servername){
		String url = "http://"+servername+":9090";
        
        Response resq = null;
        try{
	         WebClient client = WebClient.create(url);
	         resq = client.path("plugins/integration/service/Interaction/rs/filing/getuia")
	
				.type(MediaType.TEXT_PLAIN_TYPE)
	
				.accept(MediaType.TEXT_PLAIN_TYPE)
	
				.get();
        }catch(Exception e){        	
        	return false;
        }
        if(resq.getStatus()==404){
        	return false;
        	
        }else{
        	InputStream inputStream= (InputStream) resq.getEntity();
        	InputStreamReader reader = new InputStreamReader(inputStream);    		
        	CharBuffer cb = CharBuffer.allocate(1000);
        	try {
				reader.read(cb);
			} catch (IOException e) {
				e.printStackTrace();
			}
    		final String text = cb.flip().toString();
    		final String result = text;
    		if(result.equals(""))
    			return false;
    		else{
    			Gson gson=new Gson();
    			
    			UiaInfo uiainfo=gson.fromJson(result, UiaInfo.class);
    			if(!uiainfo.getSTSWebSiteName().equals("")&&!uiainfo.getSTSWebSitePort().equals("")&&!uiainfo.getWebSiteIdentity().equals("")&&!uiainfo.getSSOSiteIdentity().equals("")
    					&&!uiainfo.getMD5key().equals("")&&!uiainfo.getISVkey().equals("")){
    				    				
        			SettingsManager.getLocalPreferences().setSTSWebSiteName(uiainfo.getSTSWebSiteName());
        			SettingsManager.getLocalPreferences().setSTSWebSitePort(uiainfo.getSTSWebSitePort());
        			SettingsManager.getLocalPreferences().setWebSiteIdentity(uiainfo.getWebSiteIdentity());
        			SettingsManager.getLocalPreferences().setSSOSiteIdentity(uiainfo.getSSOSiteIdentity());
        			SettingsManager.getLocalPreferences().setMD5key(uiainfo.getMD5key());
        			SettingsManager.getLocalPreferences().setISVkey(uiainfo.getISVkey());
        			return true;
    			}else{
    				return false;
    			}
    		}    		
        }
		
       
	}
	public static void main(String args[]){
		RestFulService.isUiaInfo("10.0.23.89");
	}
}
