package com.zalvotor.hse.HseV2;

/**
 * Closes ("10") or reopens ("3") one area of improvement whose action was taken (extras
 * audit_summary_id, aoi_status), as NCRStatusUpdateActivity does for an NCR. Saving and back both
 * return to AreaofImprovement.
 */
public class AOIStatusUpdateActivity extends NCRStatusUpdateActivity {

    {
        path = "AreaofImprovement/aoiStatusUpdate";
        idKey = "audit_summary_id";
        statusKey = "aoi_status";
        listScreen = AreaofImprovement.class;
    }
}
