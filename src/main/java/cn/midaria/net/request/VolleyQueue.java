/*
 * Holds the single Volley request queue for the process, backed by an OkHttp-based stack. init
 * must run before add, addTagged or cancelAll, which throw NullPointerException while the queue is
 * unset.
 */
package cn.midaria.net.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.squareup.okhttp.OkHttpClient;

class VolleyQueue {

    private static volatile RequestQueue queue = null;

    public static void init(Context context) {
        queue = createQueue(context);
    }

    /**
     * Double-checked locking on the volatile field creates the queue once; later calls return it
     * and ignore their context.
     */
    private static RequestQueue createQueue(Context context) {
        if (queue == null) {
            synchronized (VolleyQueue.class) {
                if (queue == null) {

                    queue = Volley.newRequestQueue(context, new OkHttpStack(new OkHttpClient()));
                }
            }
        }
        return queue;
    }

    private static void checkInitialized() {
        if (queue == null) {
            throw new NullPointerException(
                    "The volley request queue is null");
        }
    }

    public static void add(Request<?> request) {
        addTagged(request, null);
    }

    public static void addTagged(Request<?> request, Object tag) {
        checkInitialized();
        // A null tag keeps any tag already set on the request.
        if (request != null && tag != null) request.setTag(tag);
        queue.add(request);
    }

    public static void cancelAll(Object tag) {
        checkInitialized();
        queue.cancelAll(tag);
    }
}
