package com.facebook.ads.internal.b;

import android.os.Bundle;

public class d  {

    private final b config;

    private final c testStats;
    private c viewableStats;

    private boolean ended = false;
    private boolean passed = false;
    private boolean complete = false;

    public d(b config){
        this.config = config;
        testStats = new c(config.b_3);
        viewableStats = new c(config.b_3);
    }

    public d(b config, Bundle bundle) {
        this.config = config;
        testStats = (c) bundle.getSerializable("testStats");
        viewableStats = (c) bundle.getSerializable("viewableStats");
        ended = bundle.getBoolean("ended");
        passed = bundle.getBoolean("passed");
        complete = bundle.getBoolean("complete");
    }

    /**
     * The flag chain is cumulative: markPassed() sets passed, complete and ended; markComplete()
     * sets complete and ended; markEnded() sets only ended.
     */
    private void markPassed() {
        passed = true;
        markComplete();
    }

    private void markComplete() {
        complete = true;
        markEnded();
    }

    private void markEnded() {
        ended = true;

        // A passed test keeps the viewable stats, otherwise the test stats.
        c statsToSave = passed ? viewableStats : testStats;

        config.a(
                complete,
                passed,
                statsToSave);
    }

    public Bundle a() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("viewableStats", viewableStats);
        bundle.putSerializable("testStats", testStats);
        bundle.putBoolean("ended", ended);
        bundle.putBoolean("passed", passed);
        bundle.putBoolean("complete", complete);

        return bundle;
    }

    public void a(double visibleFractionWithoutGeometry, double visibleFraction) {
        // Once ended, later samples are ignored.
        if (!ended) {

            testStats.a(visibleFractionWithoutGeometry, visibleFraction);
            viewableStats.a(visibleFractionWithoutGeometry, visibleFraction);

            double currentContiguousViewabilityMs = viewableStats.b()
                    .f();

            // When config.e is set, a sample below config.b_3 resets the contiguous-view stats by
            // replacing viewableStats with a new object.
            if (config.e && visibleFraction < config.b_3) {
                viewableStats = new c(config.b_3);
            }

            // The first branch only applies when config.c is non-negative, its limit is exceeded
            // and there is no current contiguous viewing. This ends the test as complete without
            // passing, and it is checked before the pass condition.
            if (config.c >= 0 && testStats.b().e() > config.c && currentContiguousViewabilityMs == 0) {
                markComplete();
            } else if (currentContiguousViewabilityMs >= config.d) {
                markPassed();
            }
        }
    }
}
