/*
 * Keeps a persistent app id in preferences: setAppId fetches the Firebase installation ID once and
 * stores it, and getAppId reads the stored value back.
 */
package torrazo;

import android.content.Context;

import com.selnerix.Debug;
import com.selnerix.PreferencesHelper;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.ir.R;

public class AppId {
    public void setAppId(Context context) {
        PreferencesHelper preferencesHelper = new PreferencesHelper(context);
        String storedValue = preferencesHelper.get(R.string.pref_app_id);
        // once set, we don't need to pull the id
        boolean currentValueIsValid = storedValue != null && !storedValue.isEmpty();
        // A non-empty stored value means an earlier fetch succeeded, so later calls return without
        // a request; a null or empty value triggers another fetch.
        if (currentValueIsValid) return;

        // The fetch is asynchronous, so setAppId returns before the id is stored and an immediate
        // getAppId may not see it yet. On failure it only logs, so the next call tries again.
        FirebaseInstallations.getInstance().getId().addOnCompleteListener((Task<String> task) -> {
            if (task.isSuccessful()) {
                String id = task.getResult();
                preferencesHelper.setPreference(R.string.pref_app_id, id);
            } else {
                Debug.d("setAppId: Could not get app id " + task.getException());
            }
        });
    }

    public String getAppId(Context context) {
        return new PreferencesHelper(context).get(R.string.pref_app_id);
    }
}
