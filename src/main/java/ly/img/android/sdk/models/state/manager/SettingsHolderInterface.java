package ly.img.android.sdk.models.state.manager;

/**
 * Something that holds one instance of each {@link Settings} class.
 */
public interface SettingsHolderInterface {
    <StateClass extends Settings> StateClass getSettings(Class<StateClass> stateClass);
}
