/*
 * Two static HTTP GET helpers call port 9090 of a server through a CXF WebClient with text/plain
 * content and accept types. getBbsAddress takes the server name from local preferences and returns
 * the response body as text. isUiaInfo calls a given server, parses the body as JSON into UiaInfo,
 * and only when all six fields are non-empty copies them into local preferences and returns true.
 * Both read the body the same way, in chunks of up to 1000 characters.
 */
package org.jivesoftware;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.cxf.jaxrs.client.WebClient;
import org.jivesoftware.spark.util.ModelUtil;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 需要从服务端获取UIA的域和方式的参考类
 */
public class RestFulService {
	
	public static String getBbsAddress(){
		String url = "http://"+SettingsManager.getLocalPreferences().getServername()+":9090";
        
        Response response = null;
        try{
	         WebClient client = WebClient.create(url);
	         response = client.path("plugins/integration/service/Interaction/rs/filing/bds")
	
				.type(MediaType.TEXT_PLAIN_TYPE)
	
				.accept(MediaType.TEXT_PLAIN_TYPE)
	
				.get();
        }catch(Exception e){
        	// Any exception while building or sending the request gives the same "" as a non-200
        	// reply, so callers cannot tell the two apart.
        	return "";
        }
        if(response.getStatus()!=200){
        	return "";
        	
        }else{
        	// The entity is cast to an InputStream and decoded with the platform default charset.
        	InputStream inputStream= (InputStream) response.getEntity();
        	InputStreamReader reader = new InputStreamReader(inputStream);    		
        	StringBuilder cb = new StringBuilder();
        	char[] buf = new char[1000];
        	int n;
        	try {
				// Reads until read returns -1; an IOException mid-read is printed and the text
				// gathered so far is still returned.
				while ((n = reader.read(buf)) != -1) {
					cb.append(buf, 0, n);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		return cb.toString();
        }
		
       
	}
	public static boolean isUiaInfo(String servername){
		String url = "http://"+servername+":9090";
        
        Response response = null;
        try{
	         WebClient client = WebClient.create(url);
	         response = client.path("plugins/integration/service/Interaction/rs/filing/getuia")
	
				.type(MediaType.TEXT_PLAIN_TYPE)
	
				.accept(MediaType.TEXT_PLAIN_TYPE)
	
				.get();
        }catch(Exception e){        	
        	// A failed request returns false before any preference is touched.
        	return false;
        }
        if(response.getStatus()!=200){
        	return false;
        	
        }else{
        	InputStream inputStream= (InputStream) response.getEntity();
        	InputStreamReader reader = new InputStreamReader(inputStream);    		
        	StringBuilder cb = new StringBuilder();
        	char[] buf = new char[1000];
        	int n;
        	try {
				while ((n = reader.read(buf)) != -1) {
					cb.append(buf, 0, n);
				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		final String result = cb.toString();
    		// An empty body returns false without attempting a JSON parse.
    		if(result.equals(""))
    			return false;
    		else{
    			Gson gson=new Gson();
    			
    			UiaInfo uiainfo;
    			try {
    				uiainfo=gson.fromJson(result, UiaInfo.class);
    			} catch (JsonSyntaxException e) {
    				// Malformed JSON returns false, again leaving preferences unchanged.
    				return false;
    			}
    			// Every one of the six values must pass ModelUtil.hasLength; preferences are
    			// written only after all checks pass, so a partial reply never overwrites stored
    			// values.
    			if(uiainfo!=null&&ModelUtil.hasLength(uiainfo.getSTSWebSiteName())&&ModelUtil.hasLength(uiainfo.getSTSWebSitePort())&&ModelUtil.hasLength(uiainfo.getWebSiteIdentity())&&ModelUtil.hasLength(uiainfo.getSSOSiteIdentity())
    					&&ModelUtil.hasLength(uiainfo.getMD5key())&&ModelUtil.hasLength(uiainfo.getISVkey())){
    				    				
        			// The six values are set in memory only; nothing here calls
        			// SettingsManager.saveSettings.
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
		// Probes one fixed address and discards the result.
		RestFulService.isUiaInfo("10.0.23.89");
	}
}
