package ly.img.android.sdk.models.state.manager;

import android.databinding.Observable;

/**
 * Use this class as an anonym setup class or in combination with an {@link View} etc
 */
@SuppressWarnings("unused")
public abstract class StateListener extends Observable.OnPropertyChangedCallback implements
        StateListenerInterface {
    /**
     * {@inheritDoc}
     * This will cast to a {@link StateObservable} to fit a better method signature
     */
    @Override
    public final void onPropertyChanged(Observable sender, int propertyId) {
        // The sender must be a StateObservable; any other Observable fails with a
        // ClassCastException.
        StateObservable stateObservable = (StateObservable) sender;
        onStateChanged(stateObservable, propertyId);
    }
}
