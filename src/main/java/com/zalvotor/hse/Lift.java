/*
 * Computes a leg tension for a lifted load from four inputs: load, length, height and number of
 * legs. The button calls calculate, which either updates t and t1 or shows an invalid-input
 * dialog. It then calls setval, which always redisplays t1, so a rejected input leaves the
 * previous result on screen.
 */
package com.zalvotor.hse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Lift extends AppCompatActivity {
    EditText loadv, lenv, hv, legv;
    TextView res2;
    Button btn;
    /**
     * t is the rounded tension and t1 is t divided by 1000, also rounded to one decimal; both keep
     * their last valid values.
     */
    double t = 0, t1 = 0;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lift);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn = findViewById(R.id.lfbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calculate();
                setval();
            }
        });
        loadv = findViewById(R.id.lfloadv);
        lenv = findViewById(R.id.lflenv);
        hv = findViewById(R.id.lfhv);
        legv = findViewById(R.id.lflegv);

        res2 = findViewById(R.id.lfres2);
        setval();
    }

    public void setval() {

        String texte2 = Double.toString(t1);
        res2.setText(getString(R.string.Tension1, texte2));
    }


    public void calculate() {

        float load, len, h, leg;
        try {
            load = Float.valueOf(loadv.getText().toString());
            len = Float.valueOf(lenv.getText().toString());
            h = Float.valueOf(hv.getText().toString());
            leg = Float.valueOf(legv.getText().toString());
        } catch (NumberFormatException e) {
            // An empty field or text that is no number counts as 0, so the invalid-input dialog
            // below is shown.
            load = len = h = leg = 0;
        }

        // With one leg the formula reduces to t = load. Here len equal to h is allowed, unlike in
        // the multi-leg branch.
        if (leg == 1 && h != 0 && len != 0 && load != 0 && len >= h) {
            t = (len * load) / (len * leg);
            t = Math.round(t * 10) / 10.0;
            t1 = t / 1000;
            t1 = Math.round(t1 * 10) / 10.0;

        } else if (leg != 0 && h != 0 && len != 0 && load != 0 && len > h) {
            // Example: load 1000, len 5, h 4 and leg 2 give 5000/8 = 625, so t is 625.0 and t1 is
            // 0.625, rounded to 0.6.
            t = (len * load) / (h * leg);
            t = Math.round(t * 10) / 10.0;
            t1 = t / 1000;
            t1 = Math.round(t1 * 10) / 10.0;

        } else {
            // Reached for zero or unparsable input, for len below h, or for more than one leg with
            // len equal to h.
            AlertDialog.Builder positive = new AlertDialog.Builder(this);
            positive.setMessage(Html.fromHtml("<font color='#000000'>Enter valid inputs</font> "));
            positive.setCancelable(true);
            positive.setPositiveButton(
                    Html.fromHtml("<font color='#000000'>ok</font>"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = positive.create();
            alert11.show();

        }
    }

}
