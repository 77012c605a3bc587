/*
 * Keeps one d per config plus a shared c, and feeds each new pair of fractions to both. The first
 * constructor starts fresh. The second rebuilds from a Bundle written by c(), which stores the
 * statistics under STATISTICS and each test's a() bundle under TESTS in list order. a(double,
 * double) computes a second fraction with e.a(view, context) and passes both fractions to
 * statistics and to every test.
 */
package com.facebook.ads.internal.b;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class a {

    private final Context context;
    private final View view;
    private final List<d> tests;
    private c statistics;

    public a(Context context, View view, List<b> configs) {
        this.context = context;
        this.view = view;
        tests = new ArrayList<>(configs.size());
        for (b config : configs) {
            tests.add(new d(config));
        }
        statistics = new c();
    }

    public a(Context context, View view, List<b> configs, Bundle state) {
        this.context = context;
        this.view = view;

        tests = new ArrayList<>(configs.size());
        ArrayList<Bundle> testsState = state.getParcelableArrayList("TESTS");
        for (int i = 0; i < configs.size(); i++) {
            // The saved TESTS list must hold at least as many bundles as there are configs,
            // matched by index; a shorter list throws.
            tests.add(new d(configs.get(i), testsState.get(i)));
        }

        // The restored statistics object is used as read from the bundle, not rebuilt.
        statistics = (c) state.getSerializable("STATISTICS");
    }

    public void a() {
        statistics.a();
    }

    /**
     * A negative activeTimeDelta skips the statistics.b step, but the fractions are still recorded
     * and passed to every test.
     */
    public void a(double visibleFractionWithoutGeometry, double activeTimeDelta) {
        if (activeTimeDelta >= 0) {
            statistics.b(visibleFractionWithoutGeometry, activeTimeDelta);
        }
        double visibleFraction = e.a(view, context);
        statistics.a(visibleFractionWithoutGeometry, visibleFraction);
        for (d test : tests) {
            test.a(visibleFractionWithoutGeometry, visibleFraction);
        }
    }

    public c b() {
        return statistics;
    }

    public Bundle c() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("STATISTICS", statistics);

        ArrayList<Bundle> testsState = new ArrayList<>(tests.size());
        for (d test : tests) {
            testsState.add(test.a());
        }
        bundle.putParcelableArrayList("TESTS", testsState);

        return bundle;
    }
}
