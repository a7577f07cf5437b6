/*
 * Sends asynchronous HTTP GET requests through OkHttp from one lazily created shared instance and
 * reports each outcome as text through NetWorkCallBack. get builds a request with JSON Accept and
 * Content-Type headers. execute then builds a client with long timeouts and connection retry, and
 * enqueues the call. Body text from a successful reply is posted to the main thread, while
 * non-success status codes and transport errors go to onFailure. isOnline is a separate static
 * check of the device's active network.
 */
package tamil.photo.editor.mozhi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

  private static final MediaType MEDIA_JSON = MediaType.parse("application/json; charset=utf-8");
  private static final MediaType MEDIA_IMAGE = MediaType.parse("image/png");
  /**
   * The same value is used for the read, write and connect timeouts, so each phase may wait up to
   * three minutes.
   */
  private static final int TIMEOUT_IN_MINUTE = 3;
  private OkHttpClient.Builder httpClientBuilder;
  private Headers.Builder headersBuilder;
  /**
   * Bound to the main looper, so successful bodies reach callBack on the UI thread. Failures reach
   * it on OkHttp's thread.
   */
  Handler mainHandler;
  static HttpClient instance = null;

  private HttpClient() {
    httpClientBuilder = new OkHttpClient.Builder();
    headersBuilder = new Headers.Builder();
    mainHandler = new Handler(Looper.getMainLooper());
  }

  /**
   * Reapplies the same settings to the shared builder and builds a fresh client on every call, so
   * each request gets its own OkHttpClient with identical timeouts and retry on connection
   * failure.
   */
  private OkHttpClient configureClient() {
    httpClientBuilder.readTimeout(TIMEOUT_IN_MINUTE, TimeUnit.MINUTES);
    httpClientBuilder.writeTimeout(TIMEOUT_IN_MINUTE, TimeUnit.MINUTES);
    httpClientBuilder.connectTimeout(TIMEOUT_IN_MINUTE, TimeUnit.MINUTES);
    httpClientBuilder.retryOnConnectionFailure(true);
    return httpClientBuilder.build();
  }

  /**
   * Returns at once after enqueueing; the outcome arrives later through one of callBack's methods,
   * or through none when reading a successful body fails.
   */
  @NonNull private void execute(@NonNull Context context, @NonNull Request request, NetWorkCallBack callBack) {
    final OkHttpClient httpClient = configureClient();

    httpClient.newCall(request).enqueue(new Callback() {
      // A null exception message reaches callBack as the text "null" because of String.valueOf.
      @Override public void onFailure(Call call, IOException e) {
        // Failures are reported through onFailure with the error message
        callBack.onFailure(String.valueOf(e.getMessage()));
      }


      @Override public void onResponse(Call call, Response response) {
        if (response.isSuccessful()) {
          try {
            // The body is read here, off the main thread, and only its text is posted. A read
            // error is only printed and callBack receives nothing.
            String body = response.body().string();
            mainHandler.post(new Runnable() {
              @Override public void run() {
                callBack.onResponse(body);
              }
            });
          } catch (IOException e) {
            e.printStackTrace();
          }
        } else {
          // Closes the unread body before reporting, and the status code becomes the message, so a
          // 404 reply gives "HTTP 404".
          response.close();
          callBack.onFailure("HTTP " + response.code());
        }
      }

    });
  }

  /**
   * set replaces any earlier value, so repeated calls on the shared builder still yield one Accept
   * and one Content-Type header.
   */
  private Headers getHeaders(@NonNull Context context) {

    headersBuilder.set("Accept", "application/json");
    headersBuilder.set("Content-Type", "application/json");
    return headersBuilder.build();
  }

  /**
   * Creates the instance on the first call and returns that same one on every later call.
   */
  public static HttpClient getInstance() {
    if (instance == null) instance = new HttpClient();
    return instance;
  }

  /**
   * True when the active network is connected or connecting; with no active network it is true
   * only if Build.MODEL equals "google_sdk".
   */
  public static boolean isOnline(Context activity) {

    ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

    NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

    if (netInfo != null && netInfo.isConnectedOrConnecting()) {

      return true;

    } else {

      if (Build.MODEL.equals("google_sdk")) {
        return true;

      } else

        return false;

    }
  }

  /**
   * The URL string goes to OkHttp's request builder unchanged, and the result reaches callBack as
   * handled in execute.
   */
  @NonNull public void get(@NonNull Context context, @NonNull String string_url, NetWorkCallBack callBack) {
    Request request = new Request.Builder().headers(getHeaders(context)).url(string_url).get().build();
    execute(context, request, callBack);
  }

  /**
   * onResponse receives the reply body as text; onFailure receives either an exception message or
   * "HTTP " followed by the status code.
   */
  public interface NetWorkCallBack {
    void onResponse(String response);

    void onFailure(String s);
  }
}
