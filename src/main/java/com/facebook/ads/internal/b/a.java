package com.facebook.ads.internal.b;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class a {

    private final Context c;
    private final View a;
    private final List<d> b;
    private c d;

    public a(Context context, View view, List<b> configs) {
        this.c = context;
        this.a = view;
        b = new ArrayList<>(configs.size());
        for (b config : configs) {
            b.add(new d(config));
        }
        d = new c();
    }

    /**
     * Restores from a Bundle written by c(). The "TESTS" list must have at least as many entries
     * as configs, in the same order, or get(i) throws.
     */
    public a(Context context, View view, List<b> configs, Bundle state) {
        this.c = context;
        this.a = view;

        b = new ArrayList<>(configs.size());
        ArrayList<Bundle> testsState = state.getParcelableArrayList("TESTS");
        for (int i = 0; i < configs.size(); i++) {
            b.add(new d(configs.get(i), testsState.get(i)));
        }

        d = (c) state.getSerializable("STATISTICS");
    }

    public void a() {
        d.a();
    }

    /**
     * A negative activeTimeDelta skips the d.b step, but the fractions are still recorded and
     * passed to every test.
     */
    public void a(double visibleFractionWithoutGeometry, double activeTimeDelta) {
        if (activeTimeDelta >= 0) {
            d.b(visibleFractionWithoutGeometry, activeTimeDelta);
        }
        double visibleFraction = e.a(a, c);
        d.a(visibleFractionWithoutGeometry, visibleFraction);
        for (d test : b) {
            test.a(visibleFractionWithoutGeometry, visibleFraction);
        }
    }

    public c b() {
        return d;
    }

    /**
     * The keys "STATISTICS" and "TESTS" must match the ones read by the restoring constructor.
     */
    public Bundle c() {
        Bundle bundle = new Bundle();

        bundle.putSerializable("STATISTICS", d);

        ArrayList<Bundle> testsState = new ArrayList<>(b.size());
        for (d test : b) {
            testsState.add(test.a());
        }
        bundle.putParcelableArrayList("TESTS", testsState);

        return bundle;
    }
}
