/*
 * Sends HTTP requests to the app's server with OkHttp and checks the replies. Both request methods
 * join the server base URL, the remote-config web folder and a remote-config script path, send a
 * User-Agent built from the context, and run the call through Firebase Performance on a new client
 * with 10-second connect and read timeouts. A caller can pass the returned Response to
 * throwForNullResponseOrInvalidCode, and the other helpers shorten text and turn body bytes into a
 * String.
 */
package torrazo.models;

import android.content.Context;

import com.selnerix.Debug;
import com.selnerix.UserAgentString;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class NetUtilsModels {
    private static final int _connectionTimeoutInSeconds = 10;
    private static final int _readTimeoutInSeconds = 10;


    /**
     * scriptPathAndExt is a Remote Config key, not a path: its configured value is what gets
     * appended to the URL. payloadValue is sent as a form-encoded POST body under the payload key.
     */
    public static Response makeNetworkPost(Context context, String scriptPathAndExt, String payloadValue) throws IOException {
        String qualifiedUrl =
                RemoteConfiguration.instance.getServerContentBaseUrl() +
                RemoteConfiguration.instance.getString(RemoteConfiguration.webFolder) +
                RemoteConfiguration.instance.getString(scriptPathAndExt);

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(_connectionTimeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(_readTimeoutInSeconds, TimeUnit.SECONDS)
                .build();

        FormBody formData = new FormBody.Builder()
                .add(ModelsJson.payload, payloadValue)
                .build();

        Request request = new Request.Builder()
                .header("User-Agent", UserAgentString.getUserAgent(context, "Android_IR"))
                .url(qualifiedUrl)
                .post(formData)
                .build();

        // Executed through Firebase Performance so the request is traced
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }


    public static Response makeNetworkGet(Context context, String parameter, String urlPartialUri)
            throws IOException {
        // urlPartialUri is likewise a Remote Config key whose value may contain a String.format
        // placeholder. For example, a value x/%s.php with parameter 42 becomes x/42.php. When
        // parameter is null, formatting is skipped and the value is used as it stands.
        String pathAndExt = RemoteConfiguration.instance.getString(urlPartialUri);
        if (parameter != null ) {
            pathAndExt = String.format(pathAndExt, parameter);
        }
        String qualifiedUrl =
                RemoteConfiguration.instance.getServerContentBaseUrl() +
                RemoteConfiguration.instance.getString(RemoteConfiguration.webFolder) +
                pathAndExt;

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(_connectionTimeoutInSeconds, TimeUnit.SECONDS)
                .readTimeout(_readTimeoutInSeconds, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .header("User-Agent", UserAgentString.getUserAgent(context, "Android_IR"))
                .url(qualifiedUrl)
                .get()
                .build();

        // Under OkHttp's rules the caller owns the returned Response and has to close it or its
        // body to release the connection.
        return FirebasePerfOkHttpClient.execute(client.newCall(request));
    }


    /**
     * Returns at most the first 100 characters, for example to keep log text short. A
     * 250-character input yields characters 0 to 99, a shorter input comes back whole, and null
     * becomes an empty string instead of an exception.
     */
    public static String cutString(String inputString) {
        if (inputString == null) {
            return "";
        }
        int size = inputString.length();
        size = Math.min(100, size);
        return inputString.substring(0, size);
    }

    /**
     * Checks run in order: null response, then status code, then body. The body is only examined
     * when the code is 200.
     */
    public static void throwForNullResponseOrInvalidCode(Response response) throws Exception {
        if (response == null) {
            throw new RuntimeException("Response is null");
        }

        // Only exactly 200 passes, so other success codes such as 204 also throw.
        if (response.code() != 200) {
            Debug.d("code: " + response.code() + " message:" + response.message());
            throw new RuntimeException("response.code = "
                    + response.code()
                    + " message:" + response.message());
        } else if (response.body() == null) {
            throw new RuntimeException("Body is null");
        }
    }

    public static String tryToGetBodyAsString(byte[] bytes) {
        try {
            // Decodes with the platform default charset. Null bytes raise NullPointerException,
            // which is caught and logged, and null is returned instead.
            return new String(bytes);
        } catch (Exception ex) {
            Debug.ex("tryToGetBodyAsString", ex);
            return null;
        }
    }
}
