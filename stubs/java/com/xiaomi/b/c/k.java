// Push SDK helper (com.xiaomi.b.c, no source shipped), plainest form from its caller n: fetches the real-IP URL and hands the answer (or null) to n as message 3.
package com.xiaomi.b.c;

import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

class k extends AsyncTask<String, Void, String> {

    private final n owner;

    k(n owner) {
        this.owner = owner;
    }

    @Override
    protected String doInBackground(String... urls) {
        try (InputStream in = new URL(urls[0]).openStream(); Scanner body = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return body.hasNext() ? body.next().trim() : "";
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String ip) {
        owner.j_2.obtainMessage(3, ip).sendToTarget();
    }
}
