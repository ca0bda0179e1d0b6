/*
 * Drives a networked device through JSON commands posted over HTTP to its CGI endpoint on port
 * 8890, given the device's IP address. Most methods build a body of the form {"method": ...,
 * "arguments": ...}, post it with the shared client set up in the constructor, and then either
 * ignore the reply, return its body as a string, or report to a listener. The string-returning
 * queries return null when any step throws, since those exceptions are caught and dropped. Every
 * request blocks the calling thread until it completes or times out.
 */
package com.dorvitra.dmc.processor.impl;

import android.util.Log;

import com.dorvitra.dmc.processor.interfaces.ApiProcessor;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class ApiProcessorImpl implements ApiProcessor {
    /**
     * Timeout settings shared by the client built in the constructor and the fresh client built in
     * restartWifi.
     */
    private HttpParams httpParameters; 
    
	/**
	 * Connect timeout of 30 s and read timeout of 50 s, both in milliseconds; they are only read
	 * when the constructor runs.
	 */
	private int timeoutConnection = 30000;	
	private int timeoutSocket = 50000;
	/**
	 * Shared by all requests except resetAp; restartWifi replaces it, and later calls then use the
	 * replacement.
	 */
	private HttpClient httpclient;
	private static final String TAG = "API";


	public ApiProcessorImpl() {
		  // Set the timeout in milliseconds until a connection is established.
	    // The default value is zero, that means the timeout is not used. 
	  
	    httpParameters = new BasicHttpParams();  
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    // Set the default socket timeout (SO_TIMEOUT) 
	    // in milliseconds which is the timeout for waiting for data.
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

	     // Requests made before restartWifi use this client and its 30 s / 50 s limits.
	     httpclient = new DefaultHttpClient(httpParameters);
		}
		
	@Override
	public void restartWifi(String ip,final IApiProcessorListener callback) {
		Log.d(TAG,"call restartWifi");	
		
		// The listener is told the request is starting before the body is built, so onStartPorcess
		// always comes before onPostComplete or onFail.
		callback.onStartPorcess();
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("restart-wifi")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		 // This replaces the shared field rather than a local, so every later call on this
		 // instance goes through the new client.
		 httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));
			
			httppost.setEntity(se);
		  	httpclient.execute(httppost);
			
			// Success is reported as soon as execute returns; the response body and status are not
			// inspected.
			callback.onPostComplete("restartWifi ok");

		} catch (Exception e) {
		   callback.onFail(e);

		}
	}
		

	@Override
	public String getWifiList(String ip) {
		Log.d(TAG,"call getWifiList");	
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("scan-wifi")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		String tmp = null;
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
			httppost.setEntity(se);
			HttpResponse response;
			
			response = httpclient.execute(httppost);
			
			// The reply lines are joined without separators, so a multi-line JSON body comes back
			// as one line.
			if (response != null) {
				InputStream in = response.getEntity().getContent(); 
				tmp = inputStreamToString(in).toString();
				
				}
					
					
					
			} catch (Exception e) {

			}
		
		return tmp;
	}

	@Override
	public void resetAp(String ip) {
		Log.d(TAG,"call resetAp");	
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("resume-softap")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
			httppost.setEntity(se);

// Set the timeout in milliseconds until a connection is established.
// The default value is zero, that means the timeout is not used. 
int timeoutConnection = 3000;
// These locals shadow the fields of the same names, so this request gets a 3 s connect and 5 s
// read limit without changing the shared client.
HttpParams httpParameters = new BasicHttpParams();
HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
// Set the default socket timeout (SO_TIMEOUT) 
// in milliseconds which is the timeout for waiting for data.
int timeoutSocket = 5000;
HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

HttpClient httpclient2 = new DefaultHttpClient(httpParameters);

httpclient2.execute(httppost);
// Shutting down the connection manager releases this one-off client's connections; the shared
// client is unaffected.
httpclient2.getConnectionManager().shutdown();
			
			
			
		} catch (Exception e) {

		}
		
		
		
	}

	@Override
	public void setLanguage(String ip,String lan) {
		String data_lan1;
	    // The comparison ignores case, so "zh_cn" also selects Chinese; any other value, including
	    // an empty string, sends en_US. A null lan throws before the try block.
	    if(lan.equalsIgnoreCase("zh_CN"))
			 data_lan1 = "{\"method\":\"set-language\",\"arguments\":{\"language\":\"zh_CN\"}}";
	    else
			 data_lan1 = "{\"method\":\"set-language\",\"arguments\":{\"language\":\"en_US\"}}";
		
		Log.d(TAG,"call setLanguage "+data_lan1);	
		

			// No response is read, and any failure is silently dropped.
			HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
			try {
				StringEntity se = new StringEntity(data_lan1);
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
				httppost.setEntity(se);
				httpclient.execute(httppost);		
				
			
				
				
		} catch (Exception e) {

		}
		    
	}

	@Override
	public void resumewifi(String ip) {
		Log.d(TAG,"call resumewifi");	
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("resume-wifi")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
			httppost.setEntity(se);
			httpclient.execute(httppost);
			
		
			
		} catch (Exception e) {

		}
	}

	@Override
	public String getDeviceName(String ip) {
		String tmp = null;
		Log.d(TAG,"call getDeviceName");	
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("get-vdlna")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
			httppost.setEntity(se);
			HttpResponse response;
			
			// The full get-vdlna reply is returned unparsed; getMpoVMacAddress sends the same
			// command and extracts only the MAC.
			response = httpclient.execute(httppost);
			
			if (response != null) {
				InputStream in = response.getEntity().getContent(); 
				tmp = inputStreamToString(in).toString();
				}
						
			} catch (Exception e) {

			}
		return tmp;
	}
    /**
     * Reads with the platform default charset and drops line terminators, so "a\nb" becomes "ab".
     */
    private StringBuilder inputStreamToString(InputStream is) throws Exception {
	    String line = "";
	    StringBuilder total = new StringBuilder();
	    
	    BufferedReader rd = new BufferedReader(
	            new InputStreamReader(is));

	    while ((line = rd.readLine()) != null) {
	      total.append(line);
	    }

	    return total;
	  }

	public String getMpoVMacAddress(String ip) {
		Log.d(TAG,"call getMpoVMacAddress");	
		String tmp = null;
		JSONStringer data = null;
		try {
			 data = new JSONStringer()
				    .object()
				        .key("method").value("get-vdlna")
				        .key("arguments").value("")
				    .endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
		try {
			StringEntity se = new StringEntity(data.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));			
			httppost.setEntity(se);
			HttpResponse response;
			
			response = httpclient.execute(httppost);
			
			if (response != null) {
				InputStream in = response.getEntity().getContent(); 
				tmp = inputStreamToString(in).toString();
			// response holds "mac": "xx:xx:xx:xx:xx:xx"; take the 17 characters after the key
				int start = tmp.indexOf("mac")+7;
				// Continuing the example, the 17 characters from index 9 are "00:11:22:33:44:55",
				// which become "001122334455" once the colons are removed and the text is
				// upper-cased.
				tmp = tmp.substring(start, start+17).replace(":", "").toUpperCase();
				}
						
			} catch (Exception e) {

			}
		// The length is 12 after a successful extraction; it logs 0 when tmp is null.
		Log.d("BDA","mac  = "+tmp+" length = "+(tmp == null ? 0 : tmp.length()));
		return tmp;
		
		
	}

	@Override
	public void wirelessSetting(String ip,String ssid,String key0,final IApiProcessorListener callback) {
			Log.d(TAG,"call wirelessSetting");	
			callback.onStartPorcess();
			JSONStringer data = null;
			try {
				// The SSID is sent hex-encoded, while the key is sent as given; the remaining
				// flags are fixed string values.
				JSONObject arg_data = new JSONObject().put("enable","1")
				.put("dhcp","1")
				.put("ssid0",encode(ssid))
				.put("key0",key0)
				.put("ssidsel","0")
				.put("softap_enable","0");
				 data = new JSONStringer()
						.object()
						    .key("method").value("set-wifi")
						    .key("arguments").value(arg_data)
						.endObject();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Log.i(TAG,"set-wifi ssid="+ssid);
			HttpPost httppost = new HttpPost("http://"+ip+":8890/cgi-bin/dmr.cgi");
			try {
				StringEntity se = new StringEntity(data.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,"application/json"));
				
				httppost.setEntity(se);
				HttpResponse response = httpclient.execute(httppost);			    
				if (response != null) {
					InputStream in = response.getEntity().getContent(); 
					String tmp = inputStreamToString(in).toString();
					// The raw reply body is passed to the listener unparsed, so callers must
					// interpret the device's status themselves.
					callback.onPostComplete(tmp);					
					}
				

			} catch (Exception e) {
			   callback.onFail(e);

			}

	}
	// Hex-encodes the SSID bytes (upper case, no separators)
	public String encode(String ssid) {
		// Each byte becomes two digits, high nibble first. For example, "A" is byte 0x41, giving
		// "41". Masking before shifting makes negative bytes work: 0xE4 gives 14 and 4, so "E4".
		String hexString="0123456789ABCDEF";
		// Uses the platform default charset, so non-ASCII SSIDs encode according to the device's
		// default encoding.
		byte[]  bytes=ssid.getBytes();    
       StringBuilder  sb = new StringBuilder(bytes.length*2);    
           
       for(int i=0;i<bytes.length;i++)  
       {    
           sb.append(hexString.charAt((bytes[i]&0xf0)>>4));    
           sb.append(hexString.charAt((bytes[i]&0x0f)>>0));  
           if(i!=bytes.length-1)
	       {  
               sb.append("");
	       }
       }  
       Log.i(TAG,sb.toString());  
       return sb.toString(); 
	}

	@Override
	public void remoteControl(String ip, String key) {
		// The request is sent only when both the IP and the key are longer than two characters;
		// otherwise the call does nothing.
		if(ip.length()>2&&key.length()>2){
			Log.d(TAG,"remoteControl ip ="+ip+" key = "+key);					
			// This goes to a different CGI path than the other commands. The command travels in
			// the query string, and the POST has no body.
			HttpPost httppost = new HttpPost("http://"+ip+":8890/internal/remoter.cgi?cmd="+key);
			try{
				httpclient.execute(httppost);
				
			} catch (Exception e) {
			   
			}
		}
	}

}
