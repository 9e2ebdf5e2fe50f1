/*
 * Collects server endpoint addresses and push notification constants as static finals. All of them
 * are computed once, when the class is first initialized, so a later change to the hse.base
 * property is not seen.
 */
package com.zalvotor.hse;

/**
 * Holds the server endpoints and push settings in one place. base comes from the JVM setting
 * hse.base (default https://portal.example/); base_api, base_image and the endpoints are built from it.
 */
public class ConfigURl {
    /**
     * Built left to right in one declaration. Each name uses only names to its left, because a
     * static field cannot be read by simple name before it is declared. For example, base_api is
     * base followed by api/, and each endpoint is base_api followed by a controller and method
     * path.
     */
    public static final String base = System.getProperty("hse.base", "https://portal.example/"), base_api = base + "api/", site_engineer_get_url = base_api + "Site_Engineer_List/site_area_based_site_engineer_get",
            site_Incharge_url = base_api + "Section_Incharge_List/section_incharge_get", site_area_url = base_api + "Site_Engineer_List/site_area_get", risk_level_get_url = base_api + "Risk_level/risk_level_get", abservation_code_get_url = base_api + "Abservation_Code_List/abservation_code_get";
    /**
     * loadris has the same path as risk_level_get_url, plus a trailing slash.
     */
    public static final String vendor_get_url = base_api + "Vendor_List/vendor_get", loadris = base_api + "Risk_level/risk_level_get/";
    /**
     * Built from base directly, not from base_api, so image paths sit outside the api/ prefix.
     */
    public static final String base_image = base + "demo/hseapp/";
    public static final String observation_edit_url = base_api + "Observation/observation_edit";
    public static final String observation_status_update_url = base_api + "Observation/observation_status_update";
    public static final String credits_get_url = base_api + "Credits/credits_get", observiation_list_url = base_api + "Observation_List/observation_List";
    public static final String sites_count_url = base_api + "Sites_List/sites_count", requestAccess_url = base_api + "Auth/requestAccess", checkVerificationCode_url = base_api + "Auth/checkVerificationCode";
    public static final String credits_score_get_url = base_api + "Credits/credits_score";

    public static final String Login_url = base_api + "Auth/login";

    public static final String deduction_get_url = base_api + "Deduction/deduction_get";
    public static final String deduction_score_submit_url = base_api + "Deduction/deduction_score_submit";
    public static final String sites_area_get_url = base_api + "Sites_area_list/sites_area_get";

    public static final String risk_level_score_url = base_api + "Risk_level/risk_level_score_submit";
    /**
     * Path segments are sent with the letter case written here, such as the lowercase auth in this
     * path.
     */
    public static final String device_id_update_url = base_api + "auth/sync_device_id";
    public static final String uploadeProfilePicture_url = base_api + "Auth/uploadeProfilePicture";
    public static final String new_observation_url = base_api + "observation/new_observation";
    public static final String testImagesUpload_url = base_api + "Observation/testImagesUpload";


    public static final String sites_get_url = base_api + "Sites_List/sites_get";
    public static final String countsHSE_url = base_api + "Dashboard/countsHSE";
    public static final String observation_remarks_url = base_api + "Observation/observation_remarks";
    public static final String daily_hse_report_submit_url = base_api + "Daily_hse_report/daily_hse_report_submit";


    /**
     * Fixed names that do not depend on base.
     */
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String SHARED_PREF = "ah_firebase";
    public static final String TOPIC_GLOBAL = "global";
    /**
     * Two distinct ids, 100 and 101. Android replaces a posted notification that has the same id,
     * so each kind replaces only its own earlier notice.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;
}
