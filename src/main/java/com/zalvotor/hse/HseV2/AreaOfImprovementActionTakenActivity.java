package com.zalvotor.hse.HseV2;

/**
 * Records the action taken on one area of improvement (extras audit_summary_id, created_by), as
 * NCRActionTakenActivity does for an NCR. Saving and back both return to AreaofImprovement.
 */
public class AreaOfImprovementActionTakenActivity extends NCRActionTakenActivity {

    {
        path = "AreaofImprovement/aoiActionTaken";
        idKey = "audit_summary_id";
        listScreen = AreaofImprovement.class;
    }

    @Override
    String createdBy() {
        return getIntent().getStringExtra("created_by");
    }
}
