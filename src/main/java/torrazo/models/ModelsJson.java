/*
 * String constants naming the keys in JSON sent to and received from the server, so every sender
 * and reader uses the same spelling.
 */
package torrazo.models;

/**
 * Keys used in the server's JSON requests and responses.
 */
public class ModelsJson {
    public static final String statusCode = "statusCode";
    public static final String statusText = "statusText";
    public static final String statusExtraText = "statusExtraText";

    /**
     * Also used as the form field name that NetUtilsModels.makeNetworkPost sends its payload
     * under.
     */
    public static final String payload = "payload";
    /**
     * The constant's name differs from its value, so search for the value gz when tracing this key
     * in server data.
     */
    public static final String compression = "gz";
    public static final String clientId = "clientId";

    public static final String created = "created";
    public static final String map = "map";

    public static final String email = "email";
    public static final String id = "id";

    public static final String verb = "verb";

    public static final String updateIndex = "updateIndex";
    public static final String quantity = "quantity";
    public static final String appName = "appName";
    public static final String aeol = "aeol";
    public final static String json = "json";

    // add / delete
    public static final String add = "add";
    public static final String delete = "delete";

    // List
    public static final String list = "list";
}
