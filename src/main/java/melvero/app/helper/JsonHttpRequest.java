/*
 * Sends one JSON POST to a URL and returns the response body as text. The constructor chosen
 * decides which credentials go with it: username and password headers, a token header, or an
 * authenticationHash header. post() opens the connection, sets those headers only for non-null
 * fields, writes the body if present, then reads the reply line by line.
 */
package melvero.app.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONObject;

public class JsonHttpRequest {

	Context context;	
	
	public JsonHttpRequest(String url, Context ctx) {
		this.url = url;
		this.context = ctx;
	}
	public JsonHttpRequest(String url, String userName,	String password, JSONObject body, Context ctx) {
		this.url = url;
		this.username = userName;
		this.password = password;
		this.body = body;
		this.context = ctx;
	}
	
	public JsonHttpRequest(String url, String authToken, JSONObject body, Context ctx) {
		this.url = url;
		this.authToken = authToken;
		this.body = body;
		this.context = ctx;
	}
	
	public JsonHttpRequest(String url, JSONObject body, Context ctx) {
		this.url = url;
		this.body = body;
		this.context = ctx;
	}
	
	public JsonHttpRequest(String url, JSONObject body, Context ctx, String authHash) {
		this.url = url;
		this.authHash = authHash;
		this.body = body;
		this.context = ctx;
	}
	
	/**
	 * Only the constructors fill these fields, and post() skips any that are still null.
	 */
	JSONObject body = null;
	String url = null;
	String username = null;
	String password = null;
	/**
	 * Header name under which authToken is sent.
	 */
	String headerName = "AuthenticationToken";
	String authToken = null;
	String authHash = null;
	
	public String post()  {
		
		HttpURLConnection conn = null;
		String responseString = "";
		
		try {   
			// Create URL
			URL jsonUrl = new URL(url);

			// Create connection
			conn = (HttpURLConnection) jsonUrl.openConnection();
			conn.setDoInput(true);  
			conn.setDoOutput(true); 

			// Set Basic Authentication 
			 if(this.username != null && this.password != null ) {
				// Both values go out as plain headers named username and password, and only when
				// both are non-null.
				conn.setRequestProperty("username", this.username);
				conn.setRequestProperty("password", this.password);
			}
			
			// Set Token Authentication 
			if(this.authToken != null) {
				conn.setRequestProperty(this.headerName, this.authToken);
			}
			
			if (this.authHash != null){
				conn.setRequestProperty("authenticationHash", this.authHash);
			}

			// Send Request to Server
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setRequestMethod("POST");
			conn.connect();

			// Post/JSON Body in Request
			if(body!=null) {
				// The body is written after connect(); with a null body nothing is written.
				OutputStream os = conn.getOutputStream();
				os.write(body.toString().getBytes("UTF-8"));
				os.close();	
			}

			// Get Response from Server
			InputStream answer = conn.getInputStream();

			BufferedReader buffR = new BufferedReader(new InputStreamReader(answer));

			// Each line gets a trailing newline, so lines "a" and "b" give "a\nb\n".
			String line = buffR.readLine();
			while(line != null) {
				responseString += line + "\n";
				line = buffR.readLine();
			}
			return responseString;
			
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// On any caught exception the trace is printed and the text read so far is returned, which
		// is empty if the failure came before reading.
		return responseString;
	}
}
