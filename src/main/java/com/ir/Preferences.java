/*
 * Preference screen built from the same XML whose defaults Main applies. After the screen loads,
 * each of the two list preferences shows its selected entry as its summary.
 */
package com.ir;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Window;

import com.selnerix.ActivityPreferenceBase;

public final class Preferences extends ActivityPreferenceBase {

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		 super.onCreate(savedInstanceState);
	   
		 addPreferencesFromResource(R.xml.preferences);							 			
		 fillDynamicPref();
	}
	
	void fillDynamicPref(){		
		setSummaries();
	}
		
	protected void setSummaries(){
		// The casts require both keys to be ListPreference entries. If the value matches no entry,
		// getEntry returns null and the summary is cleared.
		ListPreference pp = (ListPreference) this.getPreference("show_fullscreen_key");
		pp.setSummary(pp.getEntry());
		
		pp = (ListPreference) this.getPreference("preference_sound_key");
		pp.setSummary(pp.getEntry());
	}
	
	Preference getPreference(String key){
		return getPreferenceScreen().findPreference(key);	
	}
}
