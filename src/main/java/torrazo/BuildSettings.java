/*
 * Build-wide constant flags and the base URL for user content hosted on the server.
 */
package torrazo;

public class BuildSettings {
    public static final boolean isHuaweiBuild = false; // no huawei build
    public static final boolean isDev = false;

    public static String getServerContentBaseUrl() {
        return "https://content-services.example/User_Content/";
    }
}
