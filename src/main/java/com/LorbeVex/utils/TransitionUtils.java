/*
 * Helpers for activity scene transitions. getTransitionPairs gathers the status-bar and
 * navigation-bar background views as shared elements, alongside the caller's pairs.
 * clearRunningTransitions reads TransitionManager's private map by reflection and drops the
 * running transitions recorded for an activity's decor view.
 */
package com.LorbeVex.utils;

import android.app.Activity;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.util.Pair;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransitionUtils {

    /**
     * A missing bar view is skipped. The pair takes the view's current transition name, which may
     * be null.
     */
    private static void addPair(View view, List<Pair<View, String>> pairList) {
        if (view == null) return;
        Pair<View, String> pair = new Pair<>(view, view.getTransitionName());
        pairList.add(pair);
    }

    @SafeVarargs
    public static Pair<View, String>[] getTransitionPairs(Activity activity, boolean includeStatusBar,
                                                          Pair<View, String>... pairs) {
        View decor = activity.getWindow().getDecorView();
        View statusBar = null;
        if (includeStatusBar)
            statusBar = decor.findViewById(android.R.id.statusBarBackground);

        View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        // Create pair of transition elements
        List<Pair<View, String>> pairList = new ArrayList<>(3);

        addPair(statusBar, pairList);
        addPair(navBar, pairList);

        // A varargs call with a single null arrives as {null} and is treated as no extra pairs; an
        // empty array adds nothing.
        if (pairs != null && !(pairs.length == 1 && pairs[0] == null))
            pairList.addAll(Arrays.asList(pairs));

        return pairList.toArray(new Pair[pairList.size()]);
    }

    public static void clearRunningTransitions(Activity activity) {
        if (AppUtils.isLollipop()) {
            if (activity == null) return;
            try {
                // If the field is missing or access to it fails, the error is printed and the
                // transitions are left untouched.
                Field provider = TransitionManager.class.getDeclaredField("sRunningTransitions");
                provider.setAccessible(true);
                ThreadLocal<WeakReference<ArrayMap
                        <ViewGroup, ArrayList<Transition>>>>
                        sRunningTransitions = (ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>>)
                        provider.get(TransitionManager.class);
                // The map sits in a ThreadLocal of weak references, so only the calling thread's
                // map is seen, and it may be unset or already collected.
                if (sRunningTransitions.get() == null) {
                    return;
                }
                if (sRunningTransitions.get().get() == null) {
                    return;
                }
                ArrayMap<ViewGroup, ArrayList<Transition>> runningTransitions =
                        (ArrayMap<ViewGroup, ArrayList<Transition>>)
                                sRunningTransitions.get().get();
                View decor = activity.getWindow().getDecorView();
                // Removes only the entry keyed by the decor view; transitions on other view groups
                // stay.
                runningTransitions.remove(decor);

            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
}
