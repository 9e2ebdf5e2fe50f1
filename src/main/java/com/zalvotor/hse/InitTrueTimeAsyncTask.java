package com.zalvotor.hse;

import android.content.Context;
import android.os.AsyncTask;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;

/**
 * Fetches the network time in the background. If no answer comes, TrueTime stays uninitialised and
 * callers fall back to the device clock.
 */
public class InitTrueTimeAsyncTask extends AsyncTask<Void, Void, Void> {

    private Context ctx;

    public InitTrueTimeAsyncTask(Context context) {
        ctx = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            TrueTime.build().initialize();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
