/*
 * Sends a GET request to the forecast API and returns a JSONObject whose "error_code" reports the
 * outcome. request builds the URL from a base address (overridable through the system property
 * magnetology.forecast.url), the method path and a query string from buildQuery. It adds client
 * identification headers and runs the request on a new client from the createClient chain, then
 * shuts that client's connection manager down. HTTP statuses and network exceptions become
 * error_code values: 0 when a 200 or 400 body has none, 404, -4 for server-side and connection
 * failures, and -2 for other statuses.
 */
package ru.allavia.magnetology.data;

import android.content.Context;
import android.os.Build;

import com.crash.reporting.ErrorLogger;

import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import ru.allavia.magnetology.util.Utils;

/**
 * Package-private, so only classes in this package can call it.
 */
class ApiClient {

    /**
     * error_code can be absent from the result when an unexpected exception is reported through
     * ErrorLogger.
     */
    static public JSONObject request(Context context, String method, Map<String, String> params) {
        JSONObject object = new JSONObject();

        String clientName = context.getPackageName();
        // Each call gets its own client and connection manager, which the shutdown after the try
        // releases.
        HttpClient httpClient = createClient(clientName);

        // Example: method "main" with params {days_count=3} gives the base address followed by
        // "main?days_count=3".
        String requestUrl = System.getProperty("magnetology.forecast.url", "http://api.forecast.example/v2/") + method + buildQuery(params);

        HttpGet request = new HttpGet(requestUrl);

        request.setHeader("X-Client-Platform", "ANDROID");
        request.setHeader("X-Client-Device", Build.MODEL);
        request.setHeader("X-Android-Version", Build.VERSION.RELEASE);
        request.setHeader("X-Client-Version", String.valueOf(Utils.getVersionName(context)));
        request.setHeader("X-Client-Build", String.valueOf(Utils.getVersionCode(context)));
        request.setHeader("X-Interface-Language", Locale.getDefault().getLanguage());
        // The request header is already present, so it is sent instead of the package-name-only
        // agent set in createParams.
        request.setHeader("User-Agent", clientName + "_" + "ANDROID".toLowerCase(Locale.getDefault()));

        try {
            HttpResponse httpResponse = httpClient.execute(request);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            HttpEntity responseEntity = httpResponse.getEntity();
            if (httpResponse != null) {
                InputStream inputStream = responseEntity.getContent();
                String response = Utils.readStream(inputStream);
                // The body is read in full and the stream closed before the status is examined,
                // whatever the status is.
                inputStream.close();
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                    // A 400 is handled like a 200 so that a server-supplied error_code in the body
                    // is kept, e.g. {"error_code":12} stays 12. An unparsable body becomes an
                    // empty object.
                    case HttpStatus.SC_BAD_REQUEST: {
                        try {
                            object = new JSONObject(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            object = new JSONObject();
                        }
                        // A 0 is added only when the server sent no code, so a code inside a 200
                        // body passes through unchanged.
                        if (!object.has("error_code")) {
                            object.put("error_code", 0);
                        }
                    } break;
                    case HttpStatus.SC_NOT_FOUND:
                        object.put("error_code", 404);
                        break;
                    case HttpStatus.SC_INTERNAL_SERVER_ERROR:
                    case HttpStatus.SC_BAD_GATEWAY:
                    case HttpStatus.SC_SERVICE_UNAVAILABLE:
                    case HttpStatus.SC_GATEWAY_TIMEOUT:
                        // Server and gateway failures share -4 with the connection exceptions
                        // handled below.
                        object.put("error_code", -4);
                        break;
                    default:
                        // Any other status, such as 401 or 403, becomes -2.
                        object.put("error_code", -2);
                }
            }
        } catch (Exception e) {
            // Connection, timeout, DNS and no-response failures map to -4 without a report; the
            // has check keeps any code that was already set.
            if (e instanceof SocketException ||
                    e instanceof ConnectTimeoutException ||
                    e instanceof SocketTimeoutException ||
                    e instanceof UnknownHostException ||
                    e instanceof NoHttpResponseException) {

                if (!object.has("error_code")) {
                    try {
                        object.put("error_code", -4);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                // SSL failures are mapped to the same -4.
                if (e instanceof SSLException) {
                    if (!object.has("error_code")) {
                        try {
                            object.put("error_code", -4);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Any other exception is printed and reported, and error_code is left as the
                    // object already holds it.
                    e.printStackTrace();
                    ErrorLogger.getInstance().reporter.sendError(e);
                }
            }
        }
        // Releases the connections held by this call's own manager.
        httpClient.getConnectionManager().shutdown();

        return object;
    }

    /**
     * Both the connect timeout and the socket timeout default to 30000 ms through this chain.
     */
    private static DefaultHttpClient createClient(String clientName) {
        return createClientWithTimeout(clientName, 30000);
    }

    private static DefaultHttpClient createClientWithTimeout(String clientName, int connectionTimeout) {
        return createClientWithTimeouts(clientName, connectionTimeout, 30000);
    }

    /**
     * Registers http on port 80 and https on port 443 with a thread-safe connection manager that
     * shares the same parameters as the client.
     */
    private static DefaultHttpClient createClientWithTimeouts(String clientName, int connectionTimeout, int socketTimeout) {
        HttpParams httpParameters = createParams(clientName, connectionTimeout, socketTimeout);

        SchemeRegistry registry = new SchemeRegistry();
        PlainSocketFactory plainSocket = PlainSocketFactory.getSocketFactory();
        registry.register(new Scheme("http", plainSocket, 80));

        SSLSocketFactory sslSocket = SSLSocketFactory.getSocketFactory();
        sslSocket.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", sslSocket, 443));

        ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParameters, registry);
        return new DefaultHttpClient(manager, httpParameters);
    }

    private static HttpParams createParams(String clientName, int connectionTimeout, int socketTimeout) {
        HttpParams params = new BasicHttpParams();

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setUserAgent(params, clientName);
        // Both values are in milliseconds: the first limits how long opening the connection may
        // take, and SO_TIMEOUT limits the wait for data while reading.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, connectionTimeout);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, socketTimeout);
        params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, true);

        // Requests are sent without an Expect: 100-continue handshake.
        HttpProtocolParams.setUseExpectContinue(params, false);

        return params;
    }

    /**
     * Returns "" for a null or empty map, and otherwise "?k1=v1&k2=v2" in the map's iteration
     * order. Keys and values are appended as given.
     */
    private static String buildQuery(Map<String, String> params) {

        String query = "";

        if (params != null) {
            boolean first = true;

            StringBuilder queryString = new StringBuilder();
            Set<String> keys = params.keySet();

            for (String key : keys) {
                if (first) {
                    queryString.append("?");
                } else {
                    queryString.append("&");
                }
                // Cleared after the first key, so only that key is preceded by "?".
                first = false;
                queryString.append(key + "=" + params.get(key));
            }

            query = queryString.toString();
        }

        return query;
    }
}
