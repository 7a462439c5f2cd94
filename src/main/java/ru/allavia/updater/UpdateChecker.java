/*
 * Asks a remote update service whether a newer build exists and, if one does, shows an
 * UpdateDialog. checkForUpdate starts a worker thread that runs requestUpdate, which builds the
 * query from the package, version and locale and calls executeGet. The resulting JSON, or null
 * after an exception, is posted to a Handler on the main looper. That Handler shows the dialog and
 * notifies the listener. The listener lives on the shared singleton and is read only when a
 * response arrives, so a later setListener also redirects a check already in flight.
 */
package ru.allavia.updater;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateChecker {

	/**
	 * Null means outcomes are dropped without notice; it is read on the main thread inside the
	 * Handler.
	 */
	private UpdateCallback listener = null;
	private static UpdateChecker instance;

	/**
	 * Lazily creates the shared instance on first call and returns the same one afterwards.
	 */
	public static UpdateChecker getInstance() {
		if (instance == null) {
			instance = new UpdateChecker();
		}
		return instance;
	}

	public void setListener(UpdateCallback listener) {
		this.listener = listener;
	}

	public void checkForUpdate(final Context context, final FragmentManager fragmentManager) {

		// Bound to the main looper so showDialog and the listener run on the UI thread, although
		// the message is sent from the worker thread.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message response) {
				super.handleMessage(response);

				try {
					if (response.obj != null) {
						JSONObject jsonObject = (JSONObject) response.obj;
						UpdateLog.logInfo(jsonObject.toString());

						// A response without response_code, such as the empty object executeGet
						// returns when there is no body, becomes response_error and goes to
						// onFailure.
						String responseCode = jsonObject.optString("response_code", "response_error");

						JSONObject update = jsonObject.optJSONObject("update");
						// OK plus an update object shows the dialog and reports success. OK
						// without one means no update and only reports success. Any other code,
						// e.g. url_not_found after a 404, is passed to onFailure unchanged. Case
						// is ignored, so ok also matches.
						if ("OK".equalsIgnoreCase(responseCode) && update != null) {
							String appId = update.optString("new_version_app_id", null);

							// getJSONObject throws when alert is missing, so control jumps to the
							// catch below; no dialog appears and the listener gets response_error.
							JSONObject alert = update.getJSONObject("alert");
							// isNull is true both for an absent key and for an explicit JSON null.
							// Either way the value stays null, and UpdateDialog then leaves out
							// that title, message or button.
							String title = alert.isNull("title") ? null : alert.optString("title");
							String message = alert.isNull("message") ? null : alert.optString("message");
							String updateButtonTitle = alert.isNull("update_button_title") ? null : alert.getString("update_button_title");
							String cancelButtonTitle = alert.isNull("cancel_button_title") ? null : alert.getString("cancel_button_title");

							showDialog(fragmentManager, title, message, updateButtonTitle, cancelButtonTitle, appId);
							if (listener != null) {
								listener.onSuccess();
							}
						} else if ("OK".equalsIgnoreCase(responseCode) && update == null) {

							if (listener != null) {
								listener.onSuccess();
							}
						} else if (listener != null) {
							listener.onFailure(responseCode);
						}
					} else if (listener != null) {
						// A null obj is what requestUpdate posts after the request threw.
						listener.onFailure("unknown");
					}
				} catch (Exception e) {
					e.printStackTrace();
					UpdateLog.logError(e);

					if (listener != null) {
						listener.onFailure("response_error");
					}
				}
			}
		};

		// The network call runs off the main thread, where Android would throw
		// NetworkOnMainThreadException.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				requestUpdate(context, handler);
			}
		});
		t.start();
	}

	private void showDialog(FragmentManager fragmentManager, final String title, final String message, final String updateButtonTitle,
	                        final String cancelButtonTitle, final String appId) {

		// With a null FragmentManager nothing is shown, yet the caller still reports onSuccess.
		if (fragmentManager != null) {
			Intent data = new Intent();
			data.putExtra("title", title);
			data.putExtra("message", message);
			data.putExtra("update_button_title", updateButtonTitle);
			data.putExtra("cancel_button_title", cancelButtonTitle);
			data.putExtra("new_version_app_id", appId);

			FragmentTransaction transaction = fragmentManager.beginTransaction();

			// An earlier dialog under the same tag is removed in the same transaction, so repeated
			// checks do not stack dialogs from this path.
			Fragment prev = fragmentManager.findFragmentByTag("UpdateDialogFragment");
			if (prev != null) {
				transaction.remove(prev);
			}

			transaction.addToBackStack(null);

			DialogFragment fragment = UpdateDialog.newInstance(data);
			transaction.add(fragment, "UpdateDialogFragment");
			// The response arrives asynchronously, possibly after the activity saved its state.
			// commitAllowingStateLoss avoids the IllegalStateException a plain commit would throw
			// then, at the cost of the dialog being lost on restore.
			transaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Runs on the worker thread and posts a message to handler on success and on every failure, so
	 * the listener always hears back. For a non-Exception Throwable, it posts first and then
	 * rethrows.
	 */
	private void requestUpdate(Context context, Handler handler) {
		final String apiEndpoint = "/update";
		String appName = context.getPackageName();
		String versionName = UpdateLog.getVersionName(context);
		// These return null and 0 when the package lookup fails. A null version name reaches
		// executeGet, which appends the text null for it.
		int versionCode = UpdateLog.getVersionCode(context);

		Map<String, String> params = new HashMap<String, String>();
		params.put("platform_code", "ANDROID");
		params.put("app_id", appName);
		params.put("app_version", versionName);
		params.put("app_build", String.valueOf(versionCode));
		// Only the language part of the default locale is sent, e.g. en for en_US.
		params.put("lang_code", Locale.getDefault().getLanguage());

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Client-Version", "1.0");
		headers.put("X-Client-Build", "1");
		headers.put("X-Client-Device", Build.MODEL);
		headers.put("X-Client-Platform", "ANDROID");
		headers.put("X-Android-Version", Build.VERSION.RELEASE);

		try {
			JSONObject response = executeGet(apiEndpoint, headers, params);

			Message msg = Message.obtain();
			msg.obj = response;
			handler.sendMessage(msg);
		} catch (Exception e) {
			UpdateLog.logError(e);
			e.printStackTrace();

			Message msg = Message.obtain();
			msg.obj = null;
			handler.sendMessage(msg);
		} catch (Throwable e) {
			// Still notify the handler before propagating errors
			Message msg = Message.obtain();
			msg.obj = null;
			handler.sendMessage(msg);
			throw e;
		}
	}

	/**
	 * Sends one GET and turns the HTTP status into a JSONObject with response_code. If the entity
	 * is absent, or reading or parsing fails, the empty object created first is returned instead.
	 */
	public static JSONObject executeGet(String api, Map<String, String> headers, Map<String, String> params) throws IOException, JSONException {
		JSONObject response = new JSONObject();

		HttpClient httpClient = createDefaultClient();

		// A system property can replace the base. The default ends in a slash, giving base +
		// v2/update; an override needs its own trailing slash or v2 is appended straight onto it.
		String baseUrl = System.getProperty("magnetology.updater.url", "https://api.updater.example/") + "v2";
		String url = baseUrl + api;
		if (params != null && params.size() > 0) {
			// The counter puts ? before the first pair and & before the rest. HashMap order is
			// unspecified, so {app_id=x, lang_code=en} may yield ?app_id=x&lang_code=en or the
			// reverse.
			int i = 0;
			for (String key : params.keySet()) {
				String value = params.get(key);
				url += (i++ == 0 ? "?" : "&") + URLEncoder.encode(key, "UTF-8") + "="
						+ (value != null ? URLEncoder.encode(value, "UTF-8") : null);
			}
		}

		HttpGet request = new HttpGet(url);
		if (headers != null) {
			for (String key : headers.keySet()) {
				request.setHeader(key, headers.get(key));
			}
		}

		HttpResponse httpResponse = httpClient.execute(request);
		int responseCode = httpResponse.getStatusLine().getStatusCode();
		HttpEntity httpEntity = httpResponse.getEntity();
		if (httpEntity != null) {
			try {
				InputStream content = httpEntity.getContent();

				String responseText = readStream(content);

				// 200 and 400 both carry the service's JSON, so a 400 body's own response_code
				// reaches onFailure. Other statuses ignore the body and set a fixed code.
				switch (responseCode) {
				case HttpStatus.SC_OK:
				case HttpStatus.SC_BAD_REQUEST:
					// A body that is not JSON throws before the assignment. The catch below
					// swallows it, so the initial empty object is returned.
					response = new JSONObject(responseText);
					if (!response.has("response_code")) {
						response.put("response_code", "unknown");
					}
					break;
				case HttpStatus.SC_NOT_FOUND:
					response.put("response_code", "url_not_found");
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				case HttpStatus.SC_BAD_GATEWAY:
				case HttpStatus.SC_SERVICE_UNAVAILABLE:
				case HttpStatus.SC_GATEWAY_TIMEOUT:
					response.put("response_code", "con_failed");
					break;
				default:
					response.put("response_code", "unknown");
					break;
				}

				content.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Each call builds and shuts down its own client, so no connection is kept between checks.
		httpClient.getConnectionManager().shutdown();

		return response;
	}

	private static DefaultHttpClient createDefaultClient() {
		return createClient(30000);
	}

	/**
	 * Registers plain http on port 80 and https on port 443 behind a thread-safe connection
	 * manager sharing the given params.
	 */
	private static DefaultHttpClient createClient(int timeout) {
		HttpParams httpParams = createParams(timeout);
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
		sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
		ThreadSafeClientConnManager manager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
		return new DefaultHttpClient(manager, httpParams);
	}

	public static HttpParams createParams(int timeout) {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		// The connect timeout stays 30000 ms whatever is passed; only the socket read timeout
		// follows the timeout argument.
		httpParams.setParameter("http.connection.timeout", 30000);
		httpParams.setParameter("http.socket.timeout", timeout);
		HttpProtocolParams.setUserAgent(httpParams, "ru.allavia.appupdater");

		return httpParams;
	}

	/**
	 * Lines are joined without separators, so a body of a, newline, b yields ab. The platform
	 * default charset is used. The stream is closed here, and an IOException mid-read returns
	 * whatever was read so far.
	 */
	public static String readStream(InputStream inputStream) {
		if (inputStream == null) {
			return null;
		}

		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder sb = new StringBuilder();

		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
