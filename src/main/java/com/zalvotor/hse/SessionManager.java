/*
 * Keeps the signed-in user's details and the screens' current audit and inspection choices in one
 * private SharedPreferences file, so a value written from one screen can be read from another.
 * createLoginSession writes the login flag and the user's permission strings in one commit,
 * getUserDetails reads those strings back as a map, and isLoggedIn and checkLogin read the flag.
 * Each setter writes one key and commits it at once, and each getter falls back to a fixed default
 * when its key is absent. logoutUser wipes the whole file, choices included, and then opens
 * LoginActivity.
 */
package com.zalvotor.hse;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.HashMap;

public class SessionManager {

    /**
     * Every instance opens the file named by PREF_NAME whatever context it gets, so separate
     * instances see each other's values once they are committed.
     */
    SharedPreferences pref;
    /**
     * One editor is kept for the life of the object and shared by every write method; each of them
     * ends with commit, so no change stays staged for a later call.
     */
    SharedPreferences.Editor editor;
    /**
     * Used both to open the preferences and to start LoginActivity, and held for as long as this
     * object lives.
     */
    Context _context;

    // Sharedpref file name
    private static final String PREF_NAME = "Constructions";

    // All Shared Preferences Keys

    private static final String IS_LOGIN = "IsLoggedIn";


    // User name (make variable public to access from outside)
    public static final String KEY_NAME = "name";

    public static final String KEY_AUTH = "auth";

    public static final String KEY_USER_ID = "user_id";

   /**
    * Permission and profile keys; their values come from createLoginSession and are handed to
    * callers through getUserDetails under these same constants.
    */
   public static final String KEY_S_CREATE = "create_s";
    public static final String KEY_O_CREATE = "create_o";
    public static final String KEY_O_CLOSE = "close_o";
    public static final String KEY_R_VIEW = "view_report";
    public static final String KEY_P_PIC = "pro_pic";
    public static final String KEY_O_EOD = "edit_o_date";

    /**
     * Keys for per-screen choices; they share the file with the login keys, so logoutUser removes
     * them too.
     */
    private static final String KEY_AUDIT_NA = "audit_na";
    private static final String KEY_PROJECT_TITLE = "projecttitle";
    private static final String KEY_SUBPROJECT_TITLE = "subprojecttitle";
    private static final String KEY_AUDIT_ELEMENT_ID = "auditelementid";
    private static final String KEY_AUDIT_ID = "auditid";
    /**
     * These two keys, like KEY_SITEINDEX, are written with putInt and read with getInt; reading
     * one of them with getString would throw ClassCastException.
     */
    private static final String KEY_MAXTOT = "maxtotal";
    private static final String KEY_AWDTOT = "awdtotal";
    private static final String KEY_SITEINDEX = "siteindex";
    private static final String KEY_PROJECT_STATUS = "projectstatus";
    private static final String KEY_INSPECTIONCATE = "inspection_category";
    private static final String KEY_INSPECTIONCATEID = "inspection_category_id";
    private static final String KEY_INSPECTIONDATE = "inspection_date";



    private static final String KEY_SITENAME = "sites_name";
    private static final String KEY_INSPECTIONID = "inspection_id";
    private static final String KEY_INSPECTIONAPPLICATIONID = "inspection_application_id";
    private static final String KEY_ATACTIONTAKENID = "action_taken_id";

    private static final String KEY_ATACTIONTAKEN = "action_taken";
    private static final String KEY_ATFILEUPLOAD = "file_upload";
    private static final String KEY_ATSTATUS = "status";
    private static final String KEY_ATSTATUSID = "statusId";
    private static final String KEY_ATCREATEDBY = "created_by";
    private static final String KEY_ATCREATEDON = "created_on";


    /**
     * Only this app can open the file.
     */
    int PRIVATE_MODE = Context.MODE_PRIVATE;

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // The editor is taken once here, and every write below goes through it.
        editor = pref.edit();
    }
    /**
     * Stages the login flag and all nine strings on the shared editor and writes them in a single
     * commit, so the flag and the details land together. Passing null for a value removes that
     * key, which getUserDetails then reports as null. Keys outside these ten, such as the audit
     * and inspection choices, keep whatever they held before.
     */
    public void createLoginSession( String name, String auth, String user_id,String create_o,String close_o,String create_s,
                                    String view_report,String pro_pic,String edit_o_date){
        // Storing login value as TRUE
        editor.putBoolean(IS_LOGIN, true);

        // Storing name in pref
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_AUTH, auth);
        editor.putString(KEY_USER_ID, user_id);
        editor.putString(KEY_O_CREATE, create_o);
        editor.putString(KEY_O_CLOSE, close_o);
        editor.putString(KEY_S_CREATE, create_s);
        editor.putString(KEY_R_VIEW, view_report);
        editor.putString(KEY_P_PIC, pro_pic);
        editor.putString(KEY_O_EOD, edit_o_date);
        Log.d("vvvvv2","s5: "+edit_o_date);
        // commit changes
        editor.commit();
    }

    /**
     * Check login method wil check user login status
     * If false it will redirect user to login page
     * Else won't do anything
     * */
    public void checkLogin(){
        // Check login status
        if(!this.isLoggedIn()){
            // user is not logged in redirect him to Login Activity
            Intent i = new Intent(_context, LoginActivity.class);
            // Closing all the Activities
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Add new Flag to start new Activity
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Staring Login Activity
            _context.startActivity(i);
        }

    }



    /**
     * Get stored session data
     * */
    public HashMap<String, String> getUserDetails(){
        // Builds a new map on each call, keyed by the public constants; a key never written maps
        // to null here, unlike the single-value getters below, which fall back to a space.
        HashMap<String, String> user = new HashMap<String, String>();
        // user name
        user.put(KEY_NAME, pref.getString(KEY_NAME, null));
        user.put(KEY_AUTH, pref.getString(KEY_AUTH, null));
        user.put(KEY_USER_ID, pref.getString(KEY_USER_ID, null));
         user.put(KEY_O_CREATE, pref.getString(KEY_O_CREATE, null));
        user.put(KEY_O_CLOSE, pref.getString(KEY_O_CLOSE, null));
        user.put(KEY_S_CREATE, pref.getString(KEY_S_CREATE, null));
        user.put(KEY_R_VIEW, pref.getString(KEY_R_VIEW, null));
        user.put(KEY_P_PIC, pref.getString(KEY_P_PIC, null));
        user.put(KEY_O_EOD, pref.getString(KEY_O_EOD, null));

        // return user
        return user;
    }

    /**
     * Clear session details
     * */
    public void logoutUser(){
        // Clearing all data from Shared Preferences
        editor.clear();
        // clear removes every key in the file, not only the login ones, and commit writes that
        // synchronously, so any isLoggedIn call after this returns false.
        editor.commit();

        // After logout redirect user to Loing Activity
        Intent i = new Intent(_context, LoginActivity.class);
        // Closing all the Activities
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Add new Flag to start new Activity
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Staring Login Activity
        _context.startActivity(i);
    }



    // Check for login
    public boolean isLoggedIn()
    {
         // A missing flag counts as logged out, so a new install or a cleared file reads false.
         return pref.getBoolean(IS_LOGIN, false);
    }


    /**
     * String getters return a single space, not null or an empty string, when the key was never
     * set, so a caller looking for an unset value has to compare against that space.
     */
    public String getKeyAuditNa(){

        return pref.getString(KEY_AUDIT_NA, " ");
    }

    /**
     * commit writes synchronously on the calling thread, so the value is stored before this
     * returns and the call waits for that write.
     */
    public void setKeyAuditNa(String key){
        editor.putString(KEY_AUDIT_NA, key);
        editor.commit();
    }


    public String getProjectTitle(){

        return pref.getString(KEY_PROJECT_TITLE, " ");
    }

    public void setProjectTitle(String key){
        editor.putString(KEY_PROJECT_TITLE, key);
        editor.commit();
    }

    public String getSubProjectTitle(){

        return pref.getString(KEY_SUBPROJECT_TITLE, " ");
    }

    public void setSubProjectTitle(String key){
        editor.putString(KEY_SUBPROJECT_TITLE, key);
        editor.commit();
    }


    public String getAuditElementId(){

        return pref.getString(KEY_AUDIT_ELEMENT_ID, " ");
    }

    public void setAuditElementId(String key){
        editor.putString(KEY_AUDIT_ELEMENT_ID, key);
        editor.commit();
    }

    public String getAuditID(){

        return pref.getString(KEY_AUDIT_ID, " ");
    }

    public void setAuditID(String key){
        editor.putString(KEY_AUDIT_ID, key);
        editor.commit();
    }

    /**
     * Integer getters return 0 when the key is unset, so a stored 0 and a missing value cannot be
     * told apart.
     */
    public int getMaxTotal(){

        return pref.getInt(KEY_MAXTOT, 0);
    }

    public void setKeyMaxtot(int key){
        editor.putInt(KEY_MAXTOT, key);
        editor.commit();
    }

    public int getAwdTotal(){

        return pref.getInt(KEY_AWDTOT, 0);
    }

    public void setKeyAwdtot(int key){
        editor.putInt(KEY_AWDTOT, key);
        editor.commit();
    }

    public int getSiteIndex(){

        return pref.getInt(KEY_SITEINDEX, 0);
    }

    public void setSiteIndex(int key){
        editor.putInt(KEY_SITEINDEX, key);
        editor.commit();
    }

    public String getProjectStatus(){

        return pref.getString(KEY_PROJECT_STATUS, " ");
    }

    public void setProjectStatus(String key){
        editor.putString(KEY_PROJECT_STATUS, key);
        editor.commit();
    }




    public void setKeyInspectioncate(String key){

        editor.putString(KEY_INSPECTIONCATE, key);
        editor.commit();
    }

    public String getKeyInspectioncate(){

        return pref.getString(KEY_INSPECTIONCATE, " ");
    }

    public String getKeyInspectioncateid(){

        return pref.getString(KEY_INSPECTIONCATEID, " ");
    }

    public void setKeyInspectioncateid(String key){
        editor.putString(KEY_INSPECTIONCATEID, key);
        editor.commit();
    }

    public String getKeyInspectionid(){

        return pref.getString(KEY_INSPECTIONID, " ");
    }

    public void setKeyInspectionid(String key){
        editor.putString(KEY_INSPECTIONID, key);
        editor.commit();
    }





    public String getKeyInspectionapplicationid(){

        return pref.getString(KEY_INSPECTIONAPPLICATIONID, " ");
    }

    public void setKeyInspectionapplicationid(String key){
        editor.putString(KEY_INSPECTIONAPPLICATIONID, key);
        editor.commit();
    }

    public String getKeyInspectionactiontakenid(){

        return pref.getString(KEY_ATACTIONTAKENID, " ");
    }

    public void setKeyInspectionactiontakenid(String key){
        editor.putString(KEY_ATACTIONTAKENID, key);
        editor.commit();
    }

    public String getKeySiteName(){

        return pref.getString(KEY_SITENAME, " ");
    }

    public void setKeySiteName(String key){
        editor.putString(KEY_SITENAME, key);
        editor.commit();
    }

    /**
     * The date text is stored exactly as passed; no format is checked.
     */
    public void setKeyInspectiondate(String key){

        editor.putString(KEY_INSPECTIONDATE, key);
        editor.commit();
    }

    public String getKeyInspectiondate(){

        return pref.getString(KEY_INSPECTIONDATE, " ");
    }

}
