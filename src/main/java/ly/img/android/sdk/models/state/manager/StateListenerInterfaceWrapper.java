package ly.img.android.sdk.models.state.manager;

import android.databinding.Observable;

/**
 * Hands each property change to the one {@link StateListenerInterface} it wraps.
 */
public class StateListenerInterfaceWrapper extends Observable.OnPropertyChangedCallback {
    private final StateListenerInterface listener;

    public StateListenerInterfaceWrapper(StateListenerInterface listener) {
        this.listener = listener;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // The cast throws ClassCastException if this is registered on an Observable that isn't a
        // StateObservable.
        listener.onStateChanged((StateObservable) sender, propertyId);
    }
}
