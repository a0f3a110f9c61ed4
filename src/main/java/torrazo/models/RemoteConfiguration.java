/*
 * Resolves server settings for network calls. The base URL comes from BuildSettings, while every
 * other value is read from Firebase Remote Config by key. The string constants are those keys:
 * NetUtilsModels passes them to getString to get script paths and the web folder, and together
 * these build request URLs. Callers reach it through the shared instance field.
 */
package torrazo.models;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import torrazo.BuildSettings;

public class RemoteConfiguration {
    public static RemoteConfiguration instance = new RemoteConfiguration();

    public static final String androidPlaceholderMissingName = "androidPlaceholderMissingName";
    public static final String androidPlaceholderMissingPhotoUrl =
            "androidPlaceholderMissingPhotoUrl";

    public static final String chatCacheIndexPartialFilePath =
            "chatCacheIndexPartialFilePath";
    public static final String chatCacheResponseGzPartialFilePath =
            "chatCacheResponseGzPartialFilePath";

    public static final String indexFilePartialFilePath =
            "indexFilePartialFilePath";
    public static final String leaderboardCacheResponseGz =
            "leaderboardCacheResponseGz";

    // profiles
    public static final String profileAddScript = "profileAddScript";
    public static final String profileGetByIdScript =
            "profileGetByIdScript";
    public static final String profileOverwriteProfileScript =
            "profileOverwriteProfileScript";
    public static final String profileGetCreatedDate =
            "profileGetCreatedDate";

    // blog
    public static final String blogVideosAddScript = "blogVideosAddScript";
    public static final String blogVideosGetScript = "blogVideosGetScript";

    // chat
    public static final String chatBanUserScript = "chatBanUserScript";
    public static final String chatMessageAddScript = "chatMessageAddScript";
    public static final String chatMessagesGetScript = "chatMessagesGetScript";

    public static final String fcmAddScript = "fcmAddScript";

    // leaderboard
    public static final String scoreAddScript = "scoreAddScript";

    // history
    public static final String historyAddScript = "historyAddScript";
    public static final String historyDeleteScript = "historyDeleteScript";
    public static final String historyGetScript = "historyGetScript";

    // feedback
    public static String feedbackAddScript = "feedbackAddScript";

    public static final String aboutLauncher = "aboutLauncher";
    public static final String showFeedbackAfterSearches = "showFeedbackAfterSearches";

    /**
     * Huawei counterparts of the Android placeholder keys above, kept as separate keys so each
     * platform can be configured on its own.
     */
    public static final String huaweiPlaceholderMissingName = "huaweiPlaceholderMissingName";
    public static final String huaweiPlaceholderMissingPhotoUrl =
            "huaweiPlaceholderMissingPhotoUrl";

    // wordLists
    public static final String wordListAddScript = "wordListAddScript";
    public static final String wordListDeleteScript = "wordListDeleteScript";
    public static final String wordListGetScript = "wordListGetScript";

    /**
     * Key whose configured value sits between the base URL and the script path in every URL that
     * NetUtilsModels builds.
     */
    public static String webFolder = "webFolder";

    /**
     * Unlike the folder and script paths, the base URL is taken from build settings rather than
     * Remote Config, so it cannot be changed remotely.
     */
    public String getServerContentBaseUrl() {
        return BuildSettings.getServerContentBaseUrl();
    }

    /**
     * Reads from the Firebase Remote Config singleton on each call without caching, so the result
     * reflects whatever values that instance holds at call time.
     */
    public String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }
}
