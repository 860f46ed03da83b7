/*
 * Talks to a cloud portal over HTTPS for the connected controller. It logs in with the controller
 * serial and password to get a token, then reads the notification menu or updates a single value.
 * The token and the last status object are static, so every instance shares them.
 * makeJsonGetRequest blocks until the reply arrives, so these methods need a background thread.
 * getStokerCloudToken is a second login path that uses OkHttp and stores the token in the same
 * field.
 */
package com.peldavia.v7pelletburner.helper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.peldavia.common.logging.Logs;
import com.peldavia.common.utils.GsonHelper;
import com.peldavia.model.entities.LoginResponse;
import com.peldavia.networking.core.UDPService;
import com.peldavia.v7pelletburner.App;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class StokerCloudService {
    private RequestQueue queue;
    private UDPService service;
    /**
     * Filled by fetchNotificationsOnline and reused by getNotificationStatus until the next fetch.
     */
    public static JSONObject currentNotificationsStatus;

    public StokerCloudService(UDPService service){

        this.service = service;
    }

    public boolean isConnected(){
        return stokercloudToken != null;
    }

    public void setNotifications(String notificationName, String status) throws Exception {
        if(!isConnected()){
            connect();
        }
        // A literal plus in a query would be read as a space, so it is escaped; spaces are
        // dropped. For example, "+1 2" becomes "%2B12".
        status = status.replace("+","%2B");
        status = status.replace(" ","");
        makeJsonGetRequest(String.format(GET_SET_STATUS,notificationName,status,stokercloudToken));
    }

    public void fetchNotificationsOnline() throws Exception {
        if(!isConnected()){
            connect();
        }
        currentNotificationsStatus = makeJsonGetRequest(String.format(GET_STATUS_URL, stokercloudToken));
    }

    public String getNotificationStatus(String notificationValue) throws Exception {
        if(!isConnected()){
            connect();
        }
        // Fetched only when nothing is cached, so a later status lookup can return a value older
        // than the portal's.
        if(currentNotificationsStatus == null){
            fetchNotificationsOnline();
        }
        // Throws a JSONException if the key is missing or has no "val" field.
        String value = currentNotificationsStatus.getJSONObject(notificationValue).getString("val");
        return value;
    }

    public boolean connect()  throws Exception{
        // The password is URL-encoded as UTF-8; the serial is inserted as is.
        JSONObject tokenObject = makeJsonGetRequest(String.format(GET_TOKEN_URL,service.getControllerSerial(),URLEncoder.encode(service.getPassword(), "UTF-8")));
        String token = tokenObject.getString("token");
        stokercloudToken = token;
        Logs.getInstance().createLog("got token from stokercloud");
        return true;
    }

    public JSONObject makeJsonGetRequest(String url) throws Exception {

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        // The future serves as both success and error listener, so get() returns the parsed object
        // or throws ExecutionException.
        JsonObjectRequest request = new JsonObjectRequest(com.android.volley.Request.Method.GET, url, (JSONObject) null, future, future);
        // One queue is created lazily per instance on the application context.
        if(queue == null) {
            Volley volley = new Volley();
            queue = Volley.newRequestQueue(App.getAppContext());
        }
        queue.add(request);


        // Waits with no timeout.
        return future.get();

    }


    public static final String API_URL = "https://cloud-portal.example/v2/dataout2/login.php";
    public static final String GET_TOKEN_URL = API_URL + "?user=%s&ctrlpassword=%s";
    public static final String GET_STATUS_URL = "https://cloud-portal.example/v2/dataout2/getmenudata.php?menu=notification&token=%s";
    public static final String GET_SET_STATUS = "https://cloud-portal.example/v2/dataout2/updatevalue.php?name=%s&value=%s&token=%s";
    public static String stokercloudToken;
    public static final String NOTIFICATIONS_ENABLED = "1";
    public static final String NOTIFICATIONS_DISABLED = "0";

    /**
     * Sends the request synchronously on the calling thread. The JSON body is parsed with Gson
     * into LoginResponse.
     */
    public String getStokerCloudToken() throws IOException {
        final String stokerCloudLoginUrl = "https://cloud-portal.example/v2/dataout2/login.php";

        // OkHttp encodes these query values itself.
        HttpUrl url = HttpUrl.get(URI.create(stokerCloudLoginUrl)).newBuilder(stokerCloudLoginUrl)
                .addQueryParameter("user", UDPService.getInstance().getControllerSerial())
                .addQueryParameter("ctrlpassword", UDPService.getInstance().getPassword())
                .build();

        Request request = new Request.Builder()
                .url(url)
                .method("GET", null)
                .build();


        OkHttpClient httpClient = new OkHttpClient();
        Call call = httpClient.newCall(request);
        Response response = call.execute();
        int status = response.code();

        // Any status other than 200 ends with an IOException that has no message.
        if (status != 200)
            throw new IOException();

        String json = response.body().string();
        LoginResponse loginResponse = GsonHelper.getInstance().fromJson(json, LoginResponse.class);
        response.close();

        stokercloudToken = loginResponse.getToken();
        return loginResponse.getToken();
    }
}
