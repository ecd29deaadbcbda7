package com.melredor.sdk.solnomex;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Reports a paid order (the paySuc map) to the server.
 */
class HttpReportTask extends AsyncTask<Map, Void, String> {
    @Override
    protected String doInBackground(Map... maps) {
        return LogTask.postSigned("/payment/pay/report", maps[0]);
    }
}
