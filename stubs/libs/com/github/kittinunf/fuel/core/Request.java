// Replacement for Fuel 1.x's request: a GET on a background thread, answered on the main thread.
package com.github.kittinunf.fuel.core;

import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class Request {
    private final String path;

    public Request(String path) {
        this.path = path;
    }

    public Request responseString(final Handler<String> handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String value = null;
                FuelError error = null;
                try {
                    URL url = new URL(path);
                    // an error status throws here
                    InputStream in = url.openStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    value = body.toString("UTF-8");
                } catch (Exception e) {
                    error = new FuelError(e);
                }
                final String answer = value;
                final FuelError failure = error;
                // The handler always gets an empty Response, unlike Fuel, whose Response carries
                // the status code, headers and body.
                new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            handler.success(Request.this, new Response(), answer);
                        } else {
                            handler.failure(Request.this, new Response(), failure);
                        }
                    }
                });
            }
        }).start();
        return this;
    }
}
