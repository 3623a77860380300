/*
 * Builds and hands out one shared Apache DefaultHttpClient for the app, backed by a thread-safe
 * pooled connection manager with HTTP and HTTPS schemes and the limits and timeouts from
 * createHttpParams. getHttpClient refreshes the static context from BaseApplication on each call
 * and builds the client only once, when none exists and that context is non-null.
 * createDefaultHttpClient reads the static context, so it depends on getHttpClient having set it
 * first. When the device reports a network type other than 0, the proxy from the preferred APN row
 * is installed as the client's default proxy and the static target is set, which getTarget
 * returns.
 */
package com.solsano.own.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solsano.kbandroid.base.BaseApplication;
import com.solsano.own.tools.NetTools;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 有关http的工具集合
 * DefaultHttpClient.
 */
public class HttpClientUtils {

    /**
     * Private constructor keeps the class static-only; all state lives in the static fields below.
     */
    private HttpClientUtils() {
    }

    /**
     * DefaultHttpClient.
     */
    private static DefaultHttpClient client;
    /**
     * Overwritten by every getHttpClient call and read by createDefaultHttpClient for the
     * network-type check and the APN content query.
     */
    private static Context context;
    /**
     * Set when an APN proxy is found and cleared when the network type is 0; with a non-zero type
     * and no proxy it keeps whatever value it had before.
     */
    private static HttpHost target;

    /**
     * 每个路由最大连接数
     */
    private static final int MAX_ROUTE_CONNECTIONS = 80;
    /**
     * 总共最大连接数
     */
    private static final int MAX_TOTAL_CONNECTIONS = 150;

    /**
     * 从连接池获取连接的timeout
     */
    private final static int WAIT_TIMEOUT = 1000;

    /**
     * 请求超时
     */
    private final static int CONNECT_TIMEOUT = 12000;

    /**
     * 读取超时
     */
    private final static int READ_TIMEOUT = 20000;

    /**
     * 获得的连接：这个连接对应的 是 mgr 里面的 ,每次返回的 都是那同一个 httpclient
     */
    public synchronized static DefaultHttpClient getHttpClient() {
        // Synchronized on the class, so two threads cannot both see a null client and build two
        // pools.
        context = BaseApplication.getSelf();
        // Once a client exists it is returned as is, and APN or proxy changes made later are not
        // picked up.
        if (client != null) {
        } else if (context != null) {
            client = createDefaultHttpClient();
        }
        // Returns null when no client was built yet and BaseApplication.getSelf() gave null.
        return client;
    }

    public static HttpHost getTarget() {
        return target;
    }

    /**
     * Builds a new client and connection pool on every call, with no caching here; getHttpClient
     * is what keeps a single instance.
     */
    public static DefaultHttpClient createDefaultHttpClient() {
        // 创建 httpParams 以用来设置 http 参数 (这一部分不是必需的)
        HttpParams httpParams = createHttpParams();

        // 创建并初始化支持 http 和 https 的scheme
        SchemeRegistry schemeRegistry = new SchemeRegistry();

        // Default ports per scheme, so a URL without a port goes to 80 for http and 443 for https.
        final Scheme http = new Scheme("http", PlainSocketFactory.getSocketFactory(), 80);
        final Scheme https = new Scheme("https", SSLSocketFactory.getSocketFactory(), 443);
        schemeRegistry.register(http);
        schemeRegistry.register(https);

        // 创建 ClentConnectionManager 管理类
        ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

        // 创建一个 指定参数的 HttpClient 实例
        DefaultHttpClient httpclient = new DefaultHttpClient(cm, httpParams);

        // The APN proxy is only looked up for a non-zero network type; type 0 skips the lookup and
        // clears target.
        int netWorkType = NetTools.getNetWorkType(context);
        if (netWorkType != 0) {
            Uri uri = Uri.parse("content://telephony/carriers/preferapn");
            Cursor mCursor = null;
            // A SecurityException leaves mCursor null, so the client is returned with no proxy.
            try {
                mCursor = context.getContentResolver().query(uri, null,
                        null, null, null);
            } catch (SecurityException e) {
                // The preferred APN table may not be readable; no proxy is set then.
            }
            // Only the first row of the preferred-APN result is read.
            if (mCursor != null && mCursor.moveToNext()) {
                String host = mCursor.getString(mCursor.getColumnIndex("proxy"));// 取apn服务器代理，如果是http协议下的ip
                if (host != null && !"".equals(host.trim())) {
                    target = new HttpHost("YOUR_TARGET_IP", 80, "http");
                    // The proxy port is fixed at 80, whatever port the APN row lists.
                    HttpHost proxy = new HttpHost(host, 80, "http");
                    httpclient.getParams().setParameter(
                            ConnRoutePNames.DEFAULT_PROXY, proxy);
                }

            }
            // The cursor is closed whether or not a row was found.
            if (mCursor != null) {
                mCursor.close();
            }
        } else {
            target = null;
        }

        return httpclient;
    }


    /**
     * Pool waits up to 1000 ms for a free connection, connects within 12000 ms and reads within
     * 20000 ms; one host may use up to 80 of the 150 pooled connections.
     */
    private static final HttpParams createHttpParams() {

        // Redirects are turned off further down, so callers receive 3xx responses themselves.
        HttpParams httpParams = new BasicHttpParams();

        //这个是设置版本的
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);

        //最大连接150
        ConnManagerParams.setMaxTotalConnections(httpParams, MAX_TOTAL_CONNECTIONS);

        //从连接池获取连接的timeout
        ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

        //设置路由
        ConnPerRouteBean connPerRouteBean = new ConnPerRouteBean(MAX_ROUTE_CONNECTIONS);
        //设置不同route的最大连接数
        ConnManagerParams.setMaxConnectionsPerRoute(httpParams, connPerRouteBean);

        //请求超时
        HttpConnectionParams.setConnectionTimeout(httpParams, CONNECT_TIMEOUT);
        //读取超时
        HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);

        //设置缓存大小
        HttpConnectionParams.setSocketBufferSize(httpParams, 8192);

        //关闭旧连接检查
        HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);

        //设置重定向，缺省为true
        HttpClientParams.setRedirecting(httpParams, false);

        return httpParams;
    }

}
