package com.selnerix;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Checks the saved version file for a newer version code, and refreshes that file from the web at
 * most weekly unless forced.
 */
public final class UpdateCheckerHelper {

    public enum ForceInternetUpdateCheck {
        YES, NO;
    }

    public Date updateCheckShowTextToday; // when the saved update text was last read

    private Date updateCheckOnWebToday; // when the web check last ran

    private final PreferencesHelper preferencesHelper;

    /**
     * Resource ids must be set by the caller before any check runs; the default 0 is not a valid
     * string resource.
     */
    public int r_string_update_url_version_file;

    public int r_string_pref_updates_last_update_date_key;

    public final Context context;

    public UpdateCheckerHelper(Context context, PreferencesHelper preferencesHelper) {
        this.context = context;
        this.preferencesHelper = preferencesHelper;
    }

    /**
     * Returns the update message when the saved file's code is greater than vc, otherwise null,
     * including when the file is missing or unreadable.
     */
    public String getUpdateTextFromXml(int vc, String language) {
        FileInputStream fis = null;
        try {
            DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
            try {
                // the file comes from the web, so refuse doctype declarations
                docBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // parser does not support the feature
            }
            DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();

            // Reads the copy saved by checkForUpdateOnTheWeb under the same name.
            fis = context.openFileInput(getUpdateFilePath());
            Document doc = docBuilder.parse(fis);
            fis.close();

            NodeList codeNodeList = doc.getElementsByTagName("code");
            Node codeNode = codeNodeList.item(0);

            // Throws when the code element is absent or not an integer; the generic catch then
            // logs it and null is returned.
            int code = Integer.parseInt(getCharacterDataFromElement(codeNode));
            Out.d("code = " + code + " vc = " + vc);
            // Set only after a valid code is parsed, even when no update is pending.
            updateCheckShowTextToday = new Date();

            // code on web is bigger so the user has to update
            if (code > vc) {
                // Any non-null language other than "English" selects message_ro; null falls back
                // to message_en.
                if (language != null && !language.equals("English")) {
                    NodeList messageNodeList = doc.getElementsByTagName("message_ro");
                    Node messageNode = messageNodeList.item(0);
                    return getCharacterDataFromElement(messageNode);
                } else {
                    NodeList messageNodeList = doc.getElementsByTagName("message_en");
                    Node messageNode = messageNodeList.item(0);
                    return getCharacterDataFromElement(messageNode);
                }
            }

        } catch (FileNotFoundException e) {
            //saved xml update does not exist
            //probably first launch of the app
            Out.d("FileNotFoundException: " + e.getMessage());
        } catch (Exception e) {
            // The stream is closed again here in case parse threw before the close above.
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    Out.ex(e);
                }
            }
            Out.ex(e);
        }
        return null;
    }

    /**
     * Starts an update check unless one already ran on the web today
     * and the check is not forced.
     */
    public void tryCheckForNewVersion(final ForceInternetUpdateCheck forceInternetUpdateCheck) {
        // Read on the caller's thread while the timer thread writes it, so two checks may still
        // start close together.
        Date d = updateCheckOnWebToday;
        if ((d != null && DateUtil.isToday(d)) 
                && forceInternetUpdateCheck != ForceInternetUpdateCheck.YES) {

            // we already checked on the web today
            Out.d("in onStart() -> not calling " 
                    + "checkForUpdate UpdateCheckerHelper");
        } else {

           Out.d("in tryCheckForNewVersion() -> calling checkForUpdate");
           
           // The check runs on a timer thread so network and file work stay off the calling
           // thread.
           final Timer timer = new Timer();
           TimerTask updatesCheckTask = new TimerTask() {
                
                @Override
                public void run() {
                    
                    checkForUpdate(forceInternetUpdateCheck);
                    // Set after the check returns, so a failed download still counts as today's
                    // web check.
                    updateCheckOnWebToday = new Date();
                    // Without cancel the task would repeat every 5000 ms; cancelling the timer also
                    // ends its thread.
                    timer.cancel();
                }
            };
            
            // start at once; the task cancels the timer after the first run
            timer.schedule(updatesCheckTask, 0, 5000);
        }
        
    }
    
    /** 
     * Check on web weekly, or at once when forced */
    private void checkForUpdate(final ForceInternetUpdateCheck forceInternetUpdateCheck) {

        // An empty or unparsable stored value must give a Date with time 0; d is dereferenced
        // below without a null test.
        Date d = DateUtil.ConvertStringToDate(preferencesHelper.get(
                context.getResources().getString(
                        r_string_pref_updates_last_update_date_key), ""));

        Out.d("getDateFromString = " + d);

        Date today = new Date();
        Out.d("today = " + today);

        Out.d("d.getTime() == 0 is " + (d.getTime() == 0));
        Out.d("d.compareTo(today) > 0 is " 
                + (d.compareTo(today) > 0));

        // no stored check date, or the stored date lies in the future
        if (d.compareTo(today) > 0 || d.getTime() == 0) {

            // Resetting d makes diff 0 below, so only a forced check reaches the web.
            d = new Date();
            
            // remember today as the last check date
            setUpdateLastCheckToday();

            if (forceInternetUpdateCheck != ForceInternetUpdateCheck.YES) {
                return;   
            }
        }

        Out.d("should weekly update check ?");

        // Whole days, truncated: 6 days 23 hours gives diff 6, so no check yet.
        long diff = (today.getTime() - d.getTime()) / 1000 / 60 / 60 / 24;
        Out.d("diff = " + diff);

        // checked last more than 7 days ago
        if ((diff >= 7) || forceInternetUpdateCheck == ForceInternetUpdateCheck.YES) {

            Out.d("should check for update");
            checkForUpdateOnTheWeb();
        }
        
    }

    private static String getUpdateFilePath() {
        return "version.xml";
    }

    /** 
     * Download the version file and save it locally */
    private void checkForUpdateOnTheWeb() {

        String url = context.getResources().getString(r_string_update_url_version_file);

        try {
            String versionFile = NetUtils.downloadTextFromUrl(url);
        
            // save for later shows inside app
            Out.d("Saving to pref " + versionFile);
            Out.d("getUpdateFilePath " + getUpdateFilePath());
            FileOutputStream fos = context.openFileOutput(getUpdateFilePath(), Context.MODE_PRIVATE);
            // Uses the platform default charset; the parser reads the bytes back the same way.
            try {
                fos.write(versionFile.getBytes());
                fos.flush();
            } finally {
                fos.close();
            }

            // Stored only after the file is written, so a failed download is retried on the next
            // check.
            setUpdateLastCheckToday();
        } catch (MalformedURLException e) {
            Out.ex(e);
        } catch (IOException e) {
            Out.ex(e);
        }
    }

    static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };

    private void setUpdateLastCheckToday() {

        String dateFormatForStoring = DateUtil.ConvertTodayToString();
        preferencesHelper.setPreference(
                context.getResources().getString(r_string_pref_updates_last_update_date_key), dateFormatForStoring);
    }

    /**
     * Joins the text and CDATA children of e; a null e throws NullPointerException.
     */
    private static String getCharacterDataFromElement(Node e) {

        StringBuilder sb = new StringBuilder(1000);
        for (int i = 0; i < e.getChildNodes().getLength(); i++) {
            Node n = e.getChildNodes().item(i);
            if (n == null) {
                sb.append("?");
            } else if (n instanceof CharacterData) {
                sb.append(((CharacterData) n).getData());
            }
        }
        return sb.toString();
    }

}
