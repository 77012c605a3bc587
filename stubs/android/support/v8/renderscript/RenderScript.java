/*
 * Stand-in for the RenderScript support library (the renderer is not rebuilt here): a context
 * that the Elements, Types and Allocations are made in. No kernel runs.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }
}
