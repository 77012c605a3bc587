package com.facebook.ads.internal.b;

import android.os.Bundle;

public class d  {

    private final b c;

    private final c b;
    private c a;

    private boolean d = false;
    private boolean e = false;
    private boolean f = false;

    public d(b config){
        this.c = config;
        b = new c(config.b_3);
        a = new c(config.b_3);
    }

    public d(b config, Bundle bundle) {
        this.c = config;
        b = (c) bundle.getSerializable("testStats");
        a = (c) bundle.getSerializable("viewableStats");
        d = bundle.getBoolean("ended");
        e = bundle.getBoolean("passed");
        f = bundle.getBoolean("complete");
    }

    /**
     * The flag chain is cumulative: b() sets passed, complete and ended; c() sets complete and
     * ended; d() sets only ended.
     */
    private void b() {
        e = true;
        c();
    }

    private void c() {
        f = true;
        d();
    }

    private void d() {
        d = true;

        // A passed test keeps the viewable stats, otherwise the test stats.
        c statsToSave = e ? a : b;

        c.a(
                f,
                e,
                statsToSave);
    }

    public Bundle a() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("viewableStats", a);
        bundle.putSerializable("testStats", b);
        bundle.putBoolean("ended", d);
        bundle.putBoolean("passed", e);
        bundle.putBoolean("complete", f);

        return bundle;
    }

    public void a(double visibleFractionWithoutGeometry, double visibleFraction) {
        // Once ended, later samples are ignored.
        if (!d) {

            b.a(visibleFractionWithoutGeometry, visibleFraction);
            a.a(visibleFractionWithoutGeometry, visibleFraction);

            double currentContiguousViewabilityMs = a.b()
                    .f();

            // When c.e is set, a sample below c.b_3 resets the contiguous-view stats by replacing
            // a with a new object.
            if (c.e && visibleFraction < c.b_3) {
                a = new c(c.b_3);
            }

            // The first branch only applies when c.c is non-negative, its limit is exceeded and
            // there is no current contiguous viewing. This ends the test as complete without
            // passing, and it is checked before the pass condition.
            if (c.c >= 0 && b.b().e() > c.c && currentContiguousViewabilityMs == 0) {
                c();
            } else if (currentContiguousViewabilityMs >= c.d) {
                b();
            }
        }
    }
}
