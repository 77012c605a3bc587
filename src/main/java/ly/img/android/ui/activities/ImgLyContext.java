package ly.img.android.ui.activities;

import ly.img.android.sdk.models.state.manager.StateHandler;

/**
 * A Context that hosts the imaging SDK's views and holds their {@link StateHandler}.
 */
public interface ImgLyContext {
    StateHandler getStateHandler();
}
