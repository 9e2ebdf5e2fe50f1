/*
 * Shows the in-charge score report chart screen by inflating its layout; it adds no behaviour of
 * its own.
 */
package com.zalvotor.hse;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class InchargeScoreReportChartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_incharge_score_report_chart);
    }
}
