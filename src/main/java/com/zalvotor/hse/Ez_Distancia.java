/*
 * Estimates the energy stored in a pressurised pipe and a distance to keep from it, for either of
 * two fluid options chosen by radio button. The button runs check, which validates the pressure,
 * diameter and length texts, then calls calculate and after it setValue. calculate writes the
 * energy text directly and leaves the distance in the field dist, which setValue then displays.
 * Both results read 0.0 at start.
 */
package com.zalvotor.hse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Ez_Distancia extends AppCompatActivity {
    EditText p1, l1, d1;
    TextView res2, res1;
    RadioGroup radiog;
    RadioButton radio1;
    Button btn;
    /**
     * ener is only read at start-up, to show 0.0 as the initial energy.
     */
    double ener = 0;
    /**
     * dist holds the last computed distance and is the value setValue shows.
     */
    double dist = 0;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ezdistancia);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.backarrow);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn = findViewById(R.id.edbutton);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();

            }
        });

        p1 = findViewById(R.id.edp);
        d1 = findViewById(R.id.edd);
        l1 = findViewById(R.id.edl);
        res1 = findViewById(R.id.edres);
        res2 = findViewById(R.id.edene);
        radio1 = findViewById(R.id.edradio1);
        radiog = findViewById(R.id.edradio_group);

        // preselect the first option

        radiog.check(R.id.edradio1);
        // Both result views show 0.0 until the first valid calculation.
        String texte1 = Double.toString(ener);
        res2.setText(getString(R.string.pr_res1, texte1));
        setValue();
    }

    private void check() {
        // Rejects empty fields, text that is no number (such as "." or "-") and the exact text
        // "0". Inputs such as "0.0" or "00" pass and reach calculate.
        boolean number = true;
        try {
            Float.valueOf(p1.getText().toString());
            Float.valueOf(d1.getText().toString());
            Float.valueOf(l1.getText().toString());
        } catch (NumberFormatException e) {
            number = false;
        }
        if (!number || p1.getText().toString().equals("") || d1.getText().toString().equals("") || l1.getText().toString().equals("") ||
                p1.getText().toString().equals("0") || d1.getText().toString().equals("0") || l1.getText().toString().equals("0")) {
            AlertDialog.Builder positive = new AlertDialog.Builder(this);
            positive.setMessage("Incorrect value !!\n\n please check.");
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
        } else {
            // calculate must run before setValue so that setValue shows the new dist.
            calculate();
            setValue();
        }


    }

    // function to set the value to the text views
    private void setValue() {
        String texte = Double.toString(dist);
        res1.setText(getString(R.string.pr_res, texte));
    }

    // function to set the calculations
    private void calculate() {

        float d, l, p;
        double sumber, energie, vol;
        d = Float.valueOf(d1.getText().toString());
        l = Float.valueOf(l1.getText().toString());
        p = Float.valueOf(p1.getText().toString());
        // Cylinder volume: d times 0.0254, halved to a radius, squared, times 3.14 and times l;
        // d=10 and l=100 give about 5.0645.
        vol = (Math.pow((d * 0.0254) / 2, 2) * 3.14 * l);  // volume of the pipeline
        // checks which option the user selected
        // if its water
        if (radio1.isChecked()) {
            double pascal = p * Math.pow(10, 5);   //conversion of pressure into pascals

            /*energy calculation for a incompressible fluid*/

            energie = (1 / (2.15 * Math.pow(10, 9))) * 0.5 * pascal * pascal * vol;
            // Water example with p=100 and the volume above: pascal is 1e7, energy is about
            // 117779, and 20*(117779/4.26692E06)^0.33 is about 6.117, rounded to 6.1. The shown
            // energy becomes 0.1 after dividing by 1e6 and rounding.
            sumber = ((20 * Math.pow((energie / 4.26692E06), (0.33))));  //Safe distance formula
            sumber = Math.round(sumber * 10) / 10.0;
            energie = (energie / Math.pow(10, 6));
            energie = Math.round(energie * 10) / 10.0;
            Log.d("ContentValues", "calculate: " + energie);
            String texte2 = Double.toString(energie);
            res2.setText(getString(R.string.pr_res1, texte2));
            dist = sumber;
        }
        // or if its gas
        else {

            // The input is scaled by 101325 and then 101325 is added, so an input of 10 becomes
            // 1114575.
            p = p * 101325 + 101325;
            //    TNT equivalent energy calculation

            energie = (p * 2.5 * vol * (1 - Math.pow((101325.0 / p), 0.286)));
            // Only the displayed energy is rounded; the thresholds below compare the unrounded
            // energie.
            double energieMj = Math.round(energie / Math.pow(10, 6) * 10) / 10.0;

            sumber = ((20 * Math.pow((energie / 4.26692E06), (0.33))));  //Safe distance formula
            String texte2 = Double.toString(energieMj);
            res2.setText(getString(R.string.pr_res1, texte2));
            // Gas example: p=10 with volume 5.0645 gives an energy of about 7.0e6, below 1.355E08,
            // so the distance is fixed at 30 and the shown energy is 7.0.
            if (energie < 1.355E08) {
                dist = 30;
            } else if (energie < 2.71E08 && energie > 1.355E08) {
                dist = 60;
            }
            // HIGH energy , requires alternate barriers
            else {
                AlertDialog.Builder positive = new AlertDialog.Builder(this);
                positive.setMessage("STORED ENERGY IS HIGH\n\n1.Divide the Pipe in to various section\n\n2.Adhere to the Safe distance\n\n3.Design ,Fabrication & Installation of an alternate barrier capable of withstanding the blast from stored energy.");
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
                // Above both thresholds the formula distance is used, rounded to one decimal, and
                // the warning dialog is shown with it.
                dist = Math.round(sumber * 10) / 10.0;
            }
        }
    }

}
