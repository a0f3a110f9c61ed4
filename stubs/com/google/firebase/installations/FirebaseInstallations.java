// A plain stand-in for the Firebase Installations client (no Firebase project or server reachable here).
package com.google.firebase.installations;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/**
 * Gives an installation id made on the device, the same for the whole process.
 */
public class FirebaseInstallations {
    private static final FirebaseInstallations instance = new FirebaseInstallations();

    private final String id = UUID.randomUUID().toString();

    public static FirebaseInstallations getInstance() {
        return instance;
    }

    public Task<String> getId() {
        return Tasks.forResult(id);
    }
}
