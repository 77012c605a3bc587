package ly.img.android.sdk.models.state.manager;

/**
 * Receives every event of the {@link StateObservable}s it listens on.
 */
public interface StateListenerInterface {
    /**
     * The id alone doesn't tell which observable's event it is; check stateObservable too.
     */
    void onStateChanged(StateObservable stateObservable, int propertyId);
}
