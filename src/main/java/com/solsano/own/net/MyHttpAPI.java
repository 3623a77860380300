/*
 * Wraps one Apache DefaultHttpClient with a reusable HttpGet and HttpPost aimed at a base url. It
 * adds query and form parameters built from JSON and parses UTF-8 response bodies as JSONObject or
 * JSONArray. Automatic redirects are turned off in initHttpClient, so each requestFor method
 * follows 302 responses itself by reissuing the same request object at the Location header.
 * Platform fields (platform, version, udid and, when logged in, userid) are merged into the
 * caller's JSON for GET or sent as a separate postjson form field for POST. The request objects
 * are shared state: getParamsURI and the redirect loops replace their URI on each call.
 */
package com.solsano.own.net;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.tools.CustomMultipartEntity;
import com.solsano.own.tools.PhoneTools;
import com.solsano.own.tools.UtilLog;

import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyHttpAPI {
    private String url;
    private DefaultHttpClient httpClient;
    private HttpPost httpPost;
    private HttpGet httpGet;
    /**
     * Seconds, read only when a client is created, so changing it affects only instances built
     * afterwards.
     */
    public static int timeout=40;

    /**
     * Creates no HttpGet or HttpPost; setUrl must be called before any request method on an
     * instance built this way.
     */
    public MyHttpAPI() {
        if(httpClient==null) initHttpClient();
    }

    public DefaultHttpClient getDefaultHttpClient() {

        if(httpClient==null) initHttpClient();
        return httpClient;
    }

    /**
     * Initiate Apache httpClient without automatic redirects
     */
    private void initHttpClient() {
        HttpParams httpparams = createHttpParams();
        HttpClientParams.setRedirecting(httpparams, false);
        httpClient = new DefaultHttpClient(httpparams);
    }

    /**
     * Set the connection parameters
     * @return
     */
    private HttpParams createHttpParams() {
        final HttpParams params = new BasicHttpParams();
        // Stale connection checking is off; both connect and read timeouts are timeout seconds
        // converted to milliseconds, 40 → 40000 by default.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        HttpConnectionParams.setConnectionTimeout(params, timeout*1000);
        HttpConnectionParams.setSoTimeout(params, timeout*1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        return params;
    }

    public MyHttpAPI(String url){
        initHttpClient();
        this.url=url;
        httpPost = new HttpPost(this.url);
        httpGet = new HttpGet(this.url);
    }

    public HttpResponse requestPost() throws Exception{
        UtilLog.d("net","url:" + url);
        HttpResponse httpResponse = httpClient.execute(httpPost);
        return httpResponse;
    }

    public HttpResponse requestPost(JSONObject json,JSONObject utilParams) throws Exception{
        // The body is the form field postjson holding utilParams as JSON text, while json goes
        // into the URL query through getParamsURI.
        httpPost.setEntity(getParamsByJson(utilParams, "postjson"));
        httpPost.setURI(getParamsURI(json));
        return requestPost();
    }

	private HttpResponse requestPost(String url,CustomMultipartEntity multipartEntity) throws Exception{

		httpPost.setEntity(multipartEntity);
		return requestPost();
	}

    public JSONObject uploadFile(String url,CustomMultipartEntity multipartEntity ) throws Exception{

        HttpResponse response=requestPost(url, multipartEntity);
        HttpEntity entity = response.getEntity();
        JSONObject result=new JSONObject(EntityUtils.toString(entity, "UTF-8"));
        return result;
    }
    private UrlEncodedFormEntity getParamsByJson( JSONObject json, String param_name) throws Exception{

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePair basicNameValuePair = new BasicNameValuePair(param_name, json.toString());
        params.add(basicNameValuePair);
        UrlEncodedFormEntity urlEncodedFormEntity = new UrlEncodedFormEntity(params, "UTF-8");
        return urlEncodedFormEntity;
    }

    public HttpResponse requestGet() throws Exception{
        HttpResponse httpResponse = httpClient.execute(httpGet);
        return httpResponse;
    }

    public HttpResponse requestGet(JSONObject json) throws Exception {
        JSONObject newjson=setPlatform(json);
        httpGet.setURI(getParamsURI(newjson));
        return requestGet();
    }

    /**
     * Always starts from url, not the request's current URI, so parameters from earlier calls do
     * not pile up.
     */
    private URI getParamsURI(JSONObject json) throws Exception{
        String uri=url;
        if(url.contains("/publish/")){
            uri+="/json="+URLEncoder.encode(json.toString().replace("\"", "'").replace(":","_"),"UTF-8");
            uri+="?"+this.url.replace("/publish/","/")+"?json="+URLEncoder.encode(json.toString(),"UTF-8");
        }else{
            // Other urls get a single json query parameter, e.g. ?json=%7B%22a%22%3A1%7D for
            // {"a":1}.
            uri+="?json="+URLEncoder.encode(json.toString(),"UTF-8");
        }
        URI paramsuri= URI.create(uri);
        UtilLog.d("net","url:"+uri);
        return paramsuri;
    }

    public JSONObject requestForJson() throws Exception{

        HttpResponse response = requestGet();
        HttpEntity entity = response.getEntity();
        // Loops while the status is 302, reissuing httpGet at the Location header; httpGet keeps
        // that URI afterwards, so a later parameterless requestGet() goes to the redirected
        // address.
        while(response.getStatusLine().getStatusCode()==302){
            Header header=response.getFirstHeader("location");
            httpGet.setURI(new URI(header.getValue()));
            response = httpClient.execute(httpGet);
            entity = response.getEntity();
        }
        // The whole body must be one JSON object; anything else makes the JSONObject constructor
        // throw, and the caller receives that exception.
        JSONObject result=new JSONObject(EntityUtils.toString(entity, "UTF-8"));

        UtilLog.d("net", "result:" + result.toString());
        return result;
    }

    public JSONObject requestForJson(JSONObject json) throws Exception{

        // Posts the platform fields as the postjson body and the caller's json in the query.
        HttpResponse response = requestPost(json, getPlatform());
        HttpEntity entity = response.getEntity();
        while(response.getStatusLine().getStatusCode()==302){
            Header header=response.getFirstHeader("location");
            httpPost.setURI(new URI(header.getValue()));
            response = httpClient.execute(httpPost);
            entity = response.getEntity();
        }
        JSONObject result=new JSONObject(EntityUtils.toString(entity, "UTF-8"));
        UtilLog.d("net", "result:" + result.toString());
        return result;
    }

    public JSONArray requestForJsonArray() throws Exception{
        HttpResponse response = requestGet();
        HttpEntity entity = response.getEntity();
        while(response.getStatusLine().getStatusCode()==302){
            Header header=response.getFirstHeader("location");
            httpGet.setURI(new URI(header.getValue()));
            response = httpClient.execute(httpGet);
            entity = response.getEntity();
        }
        JSONArray result=new JSONArray(EntityUtils.toString(entity, "UTF-8"));
        UtilLog.d("net", "result:" + result.toString());
        return result;
    }

    public JSONArray requestForJsonArray(JSONObject json) throws Exception{

        // setPlatform runs here and again inside requestGet, putting the same fields twice with
        // the same values.
        HttpResponse response = requestGet(setPlatform(json));
        HttpEntity entity = response.getEntity();
        while(response.getStatusLine().getStatusCode()==302){
            Header header=response.getFirstHeader("location");
            httpGet.setURI(new URI(header.getValue()));
            response = httpClient.execute(httpGet);
            entity = response.getEntity();
        }
        JSONArray result=new JSONArray(EntityUtils.toString(entity, "UTF-8"));
        UtilLog.d("net", "result:" + result.toString());
        return result;
    }

    /**
     * Builds a new object on each call, whereas setPlatform puts the same fields into the caller's
     * object and returns that object.
     */
    private JSONObject getPlatform(){
        JSONObject request=new JSONObject();
        try {
            request.put("platform", "android");
            request.put("version", "2.0.0");
            request.put("udid", PhoneTools.getPhoneInfo().getPhoneIMEI());
            // userid is added only when a login bean exists and its username is non-null; the
            // device id comes from PhoneTools.
            if(BaseApplication.getLoginUserBean() != null && BaseApplication.getLoginUserBean().getUsername() !=null){
                request.put("userid", BaseApplication.getLoginUserBean().getUserid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return request;
    }

    private JSONObject setPlatform(JSONObject json){
        try {
            json.put("platform", "android");
            json.put("version", "2.0.0");
            json.put("udid", PhoneTools.getPhoneInfo().getPhoneIMEI());

            if(BaseApplication.getLoginUserBean() != null && BaseApplication.getLoginUserBean().getUsername() !=null){
                json.put("userid", BaseApplication.getLoginUserBean().getUserid());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reuses existing request objects by replacing their URI; a url that is not a valid URI throws
     * here after the url field has already changed.
     */
    public void setUrl(String url) throws Exception {
        this.url = url;
        if(httpPost==null) {
            httpPost = new HttpPost(this.url);
        }else{
            httpPost.setURI(new URI(this.url));
        }

        if(httpGet==null) {
            httpGet = new HttpGet(this.url);
        }else{
            httpGet.setURI(new URI(this.url));
        }

    }
}
