package com.teldario.moonlight;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley RequestQueue of the app; every screen adds its device requests here.
 */
public class NetWorkClass {
    private static NetWorkClass Instance;
    private RequestQueue Queue;

    private NetWorkClass(Context context) {
        // The application context keeps the queue from holding on to an activity.
        Queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized NetWorkClass getInstance(Context context) {
        if (Instance == null) {
            Instance = new NetWorkClass(context);
        }
        return Instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        Queue.add(request);
    }

    public void cancelAll(Object tag) {
        Queue.cancelAll(tag);
    }
}
