package ly.img.android;

import android.content.Context;
import android.content.res.Resources;
import android.support.v8.renderscript.RenderScript;

/**
 * The imaging SDK's setup: the application context that its parts take resources and the
 * RenderScript context from.
 */
public class ImgLySdk {
    private static Context appContext;
    private static RenderScript renderScript;

    /**
     * Must run before the other methods. Any earlier RenderScript is dropped, so the next request
     * builds one from this context.
     */
    public static void init(Context context) {
        appContext = context;
        renderScript = null;
    }

    public static Resources getAppResources() {
        return appContext.getResources();
    }

    /**
     * Built on first use only. Synchronized so concurrent first calls share one instance.
     */
    public static synchronized RenderScript getRenderScript() {
        if (renderScript == null) {
            renderScript = RenderScript.create(appContext);
        }
        return renderScript;
    }
}
