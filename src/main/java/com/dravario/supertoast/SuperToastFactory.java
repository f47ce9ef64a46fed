/*
 * Adds a caller-built view to a container in the activity, full width and as high as its content,
 * and schedules its removal on the main thread after the configured delay. An instance only holds
 * the four inputs; each show call looks the container up again.
 */
package com.dravario.supertoast;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Shows a custom view inside a ViewGroup of the activity (android.R.id.content when the id is not
 * found) and takes it away again after the configuration's duration.
 */
public class SuperToastFactory {

    /**
     * Bound to the main looper so the delayed removal always touches the view hierarchy on the UI
     * thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Activity activity;
    private final View customView;
    private final int viewGroupResId;
    private final ToastConfiguration configuration;

    private SuperToastFactory(Activity activity, View customView, int viewGroupResId,
            ToastConfiguration configuration) {
        this.activity = activity;
        this.customView = customView;
        this.viewGroupResId = viewGroupResId;
        this.configuration = configuration;
    }

    public static SuperToastFactory create(Activity activity, View customView, int viewGroupResId,
            ToastConfiguration configuration) {
        return new SuperToastFactory(activity, customView, viewGroupResId, configuration);
    }

    public void show() {
        View found = activity.findViewById(viewGroupResId);
        // If the id is missing or names something that is not a ViewGroup, the activity's content
        // frame is used instead.
        final ViewGroup parent = found instanceof ViewGroup ? (ViewGroup) found
                : (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A FrameLayout draws its last child on top; any other ViewGroup gets the view first.
        parent.addView(customView, parent instanceof FrameLayout ? -1 : 0, params);
        // customView keeps this parent until the removal runs, so calling show again before then
        // would add a view that already has a parent, which addView rejects.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(customView);
            }
        }, configuration.durationInMilliseconds);
    }
}
