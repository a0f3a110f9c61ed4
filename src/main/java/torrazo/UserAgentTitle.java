/*
 * Fixed app identifiers; APP_NAME is sent as appName in feedback payloads.
 */
package torrazo;

public class UserAgentTitle {
    public static final String TITLE = "Android_IR";
    public static final String APP_NAME = "IR";
}
