package ly.img.android.sdk.models.state.manager;

import android.databinding.BaseObservable;
import android.os.Parcel;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.ui.utilities.EnumMagic;

/**
 * This is an {@link Observable} State collection.
 */
@SuppressWarnings("unused")
public abstract class StateObservable<EventEnum extends Enum>
        extends BaseObservable {
    /**
     * If this state is invalidated,
     * this can occur while calling {@link #invalidate()}
     */
    public static final int PROPERTY_INVALID = 0x7FFFFFFE;

    /**
     * Reverting the state,
     * this can occur while calling {@link Settings#revertState()}
     */
    public static final int PROPERTY_REVERT = 0x7FFFFFFD;

    /**
     * Enum constant names looked up by name. STATE_INVALID maps to PROPERTY_INVALID instead of its
     * ordinal.
     */
    public static final String STATE_INVALID = "STATE_INVALID";
    public static final String STATE_REVERTED = "STATE_REVERTED";

    private Map<StateListenerInterface, StateListenerInterfaceWrapper> listenerWrappers =
            new ConcurrentHashMap<StateListenerInterface, StateListenerInterfaceWrapper>();
    private WeakReference<SettingsHolderInterface> settingsHolderRef;

    /**
     * Every event id raised through markEventChanged. It is parcelled with the state, and
     * StateHandler uses it to decide register-time calls.
     */
    HashSet<Integer> changedEvents = new HashSet<Integer>();

    /**
     * The values of the event enum class.
     */
    final EventEnum[] eventValues;

    private boolean supportsInvalid = false;
    Class<? extends Enum> eventEnumClass;

    /**
     * Creates an StateObservable which the event values of the given {@link Class} enum
     * identifiers.
     *
     * @param eventEnumClass The class of the {@link Enum} which triggers an StateClass event.
     */
    public StateObservable(Class<? extends Enum> eventEnumClass) {
        this.eventEnumClass = eventEnumClass;

        try {
            // Reads the enum constants reflectively through the static values method. A class
            // without that method fails construction.
            this.eventValues = (EventEnum[]) eventEnumClass.getMethod("values").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }

        // invalidate only notifies when the enum declares a STATE_INVALID constant.
        supportsInvalid = EnumMagic.findValue(eventEnumClass, STATE_INVALID) != null;
    }

    /**
     * Is true if this StateObservable is a immuable and will not cahnge anymore.
     *
     * @return True if chaning this StateObservable anymore
     */
    public boolean isFrozen() {
        return false;
    }

    /**
     * Sets a bind to the {@link StateHandler} of this state,
     * so it can be informed to change this state,
     * and registers the event methods of this state on it.
     *
     * @param stateHandler Interface implementation which holds this state
     * @see StateListenerInterface
     */
    protected void bindToHandler(StateHandler stateHandler) {
        // Binding to a handler also registers this state's own annotated methods, which may run
        // immediately.
        settingsHolderRef = new WeakReference<SettingsHolderInterface>(stateHandler);
        stateHandler.registerListener(this);
    }

    /**
     * Sets a bind to the {@link SettingsHolderInterface} of this state,
     * so it can be informed to change this state
     *
     * @param stateHandler Interface implementation which holds this state
     * @see StateListenerInterface
     */
    protected void bindToHolder(SettingsHolderInterface stateHandler) {
        settingsHolderRef = new WeakReference<SettingsHolderInterface>(stateHandler);
    }

    /**
     * Don't call this method.
     */
    @Deprecated
    @Override
    public synchronized void notifyChange() {
        Log.w("Settings", "Don't call this Method");
    }


    /**
     * Don't call this method.
     *
     * @param propertyId The id of the callback
     */
    @Deprecated
    @Override
    public void notifyPropertyChanged(int propertyId) {
        // Frozen states reject direct notifications with an exception, while markEventChanged
        // silently ignores them.
        if (isFrozen()) {
            throw new IllegalStateException("You, try to modify a frozen object");
        }
        super.notifyPropertyChanged(propertyId);
    }

    /**
     * Adds the given state change listener to this state object.
     *
     * @param listener The {@link StateListenerInterface}.
     */
    public synchronized void addListener(StateListenerInterface listener) {
        if (this.isFrozen()) {
            Log.w("Settings",
                    getClass().getName() + " Object is freezed and can not have an callback");
        } else {
            StateListenerInterfaceWrapper wrapper = new StateListenerInterfaceWrapper(listener);
            // put returns the wrapper from an earlier registration of the same listener. Removing
            // it keeps one wrapper per listener.
            super.removeOnPropertyChangedCallback(listenerWrappers.put(listener, wrapper));
            super.addOnPropertyChangedCallback(wrapper);
        }
    }

    /**
     * Removes the given state change listener from this state object.
     *
     * @param listener The {@link StateListenerInterface}.
     */
    public synchronized void removeListener(StateListenerInterface listener) {
        if (this.isFrozen()) {
            throw new RuntimeException(
                    getClass().getName() + " is freezed and can not have an callback");
        } else {
            super.removeOnPropertyChangedCallback(
                    listenerWrappers.remove(listener));
        }

    }

    /**
     * Invalidate this State.
     * This means that the state object is marked as changed and if there is an observer of this
     * state, eventually the content will be updated.
     *
     * This only works if the event enum has a STATE_INVALID value.
     */
    public void invalidate() {
        if(isInvalidatable()){
            notifyPropertyChanged(PROPERTY_INVALID);
        }
    }

    /**
     * Check if this StateObservable is invalidatable.
     * @return returns true if this StateObservable is invalidatable
     */
    public boolean isInvalidatable(){
        return !isFrozen() && supportsInvalid;
    }

    int getEventId(EventEnum changedToInvalid) {
        // Event ids are enum ordinals, so reordering the constants changes the ids that
        // OnStateEvent.eventIds refers to. Example: the third constant has id 2.
        return STATE_INVALID.equals(
                changedToInvalid.name()) ? PROPERTY_INVALID : changedToInvalid.ordinal();
    }

    /**
     * This raise a state change
     *
     * @param changed The {@link EventEnum} to get the property id for
     */
    protected void markEventChanged(EventEnum changed) {
        if (!isFrozen()) {
            int propertyId = getEventId(changed);
            // Recorded before notifying, so a listener registering during the notification already
            // sees this event.
            changedEvents.add(propertyId);
            super.notifyPropertyChanged(propertyId);
        }
    }

    /**
     * This spirit get the current and only instance of the given StateClass.
     * Because of this it needs the class, this class need to have an default constructor,
     * so it is able to be created on demand.
     *
     * @param stateClass The class of the wanted {@link StateObservable}
     * @param <StateClass> This is the class of AbstractSettings that will be returned
     * @return Returns the instance of the given {@link Class}
     * @throws RuntimeException It is possible to throw a {@link RuntimeException} when
     *         the given targetState has not an default constructor
     *         and there for can not be created
     *         this constructor is required!
     */
    protected <StateClass extends StateObservable> StateClass getBoundState(
            Class<StateClass> stateClass) throws StateUnbindedExeption {
        SettingsHolderInterface stateHandler
                = settingsHolderRef == null ? null : settingsHolderRef.get();
        if (stateHandler == null) {
            throw new StateUnbindedExeption(
                    "This stateClass model must be bind to a StateHandler"
                            + " before you can call this action");
        }

        // A StateHandler creates missing states on demand. Other holders resolve them through
        // getSettings.
        if (stateHandler instanceof StateHandler) {
            return ((StateHandler) stateHandler).getOrCreateState(stateClass);
        } else {
            return (StateClass) stateHandler.getSettings((Class) stateClass);
        }
    }

    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two values in the same order.
        dest.writeSerializable(eventEnumClass);
        dest.writeSerializable(changedEvents);
    }

    /**
     * Creates an Settings from the given {@link Parcel}.
     *
     * @param in The source parcel.
     */
    @SuppressWarnings("unchecked")
    protected StateObservable(Parcel in) {
        // The enum class is read first because the delegated constructor needs it. changedEvents
        // is then replaced with the parcelled set.
        this((Class<EventEnum>) in.readSerializable());
        changedEvents = (HashSet<Integer>) in.readSerializable();
    }

    public static class StateUnbindedExeption extends RuntimeException {
        public StateUnbindedExeption() {
        }

        public StateUnbindedExeption(String message) {
            super(message);
        }
    }

}
