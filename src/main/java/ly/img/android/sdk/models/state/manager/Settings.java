package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.models.state.LayerListSettings;
import ly.img.android.ui.utilities.EnumMagic;

/**
 * This is the abstract {@link StateObservable} for {@link StateHandler}
 */
@SuppressWarnings("unused")
public abstract class Settings<EventEnum extends Enum> extends StateObservable<EventEnum>
        implements Parcelable, Cloneable {
    /**
     * This stores the property of a {@link Settings}
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.FIELD)
    protected @interface RevertibleField {
        /**
         * For the case the starts a deepCopy or just store the reference.
         *
         * @return true if the field should deep copied
         * @see java.io.Serializable
         * @see Parcel#writeValue(Object)
         */
        boolean deepCopy() default false;

        /**
         * If this is true the field is saved but not restored on revert.
         *
         * @return true if the field should not be restored
         */
        boolean skipRevert() default false;
    }

    /**
     * Keyed by reflected field. Filled once per instance by loadRevertibleFields, then read by
     * every SavedState snapshot and restore.
     */
    protected Map<Field, Settings.RevertibleField> revertibleFields = new ConcurrentHashMap<>();
    protected final boolean isRevertible;

    /**
     * Creates an Settings which the event values of the given {@link Class} enum identifiers.
     *
     * @param eventEnumClass The class of the event enum.
     */
    @SuppressWarnings("unchecked")
    public Settings(Class<? extends Enum> eventEnumClass) {
        super(eventEnumClass);
        // A Settings is revertible only when its event enum declares a STATE_REVERTED constant.
        // Otherwise revertState throws.
        isRevertible = EnumMagic.findValue(eventEnumClass, "STATE_REVERTED") != null;
        loadRevertibleFields();
    }

    /**
     * Creates an Settings from the given {@link Parcel}.
     *
     * @param parcel The source parcel.
     */
    @SuppressWarnings("unchecked")
    protected Settings(Parcel parcel) {
        super(parcel);

        // The Parcel path repeats the same detection, because it does not go through the public
        // constructor.
        isRevertible = EnumMagic.findValue(eventEnumClass, "STATE_REVERTED") != null;
        loadRevertibleFields();
    }

    /**
     * Is true if this model holds it restorable data.
     * This can be true only on no copies.
     *
     * @return true if this model is revertibe
     */
    public boolean canRevert() {
        // Copies made by copy() never save or revert, even when their enum supports reverting.
        return !isCopy && isRevertible;
    }

    private boolean isCopy = false;

    /**
     * Collect all revertible fields.
     * These fields restorable or not.
     *
     * @see RevertibleField
     */
    private void loadRevertibleFields() {
        // Only fields declared directly on the runtime class are scanned. Annotated fields of
        // intermediate superclasses are not collected.
        Class settingsClass = getClass();
        Field[] fields = settingsClass.getDeclaredFields();

        for (Field field : fields) {
            try {
                boolean isRevertibleField = false;
                Settings.RevertibleField revertibleFieldAnnotation = null;
                for (Annotation annotation : field.getDeclaredAnnotations()) {
                    Class annotationClass = annotation.annotationType();

                    if (annotationClass == Settings.RevertibleField.class) {
                        revertibleFieldAnnotation = (Settings.RevertibleField) annotation;
                        isRevertibleField = true;
                        break;
                    }
                }
                if (isRevertibleField) {
                    // Made accessible once here, so that later get and set calls in SavedState can
                    // reach private fields.
                    field.setAccessible(true);
                    revertibleFields.put(field, revertibleFieldAnnotation);
                }
            } catch (Exception e) {
                Log.w("Settings",
                        "ValueField \"" + field.getName() + "\" is not revertible.", e);
            }
        }
        savedState = null;
    }

    /**
     * Snapshot of the revertible fields, keyed by field name. Values are stored by reference
     * unless the field requests deepCopy.
     */
    private static class SavedState extends HashMap<String, Object> {
        SavedState(Settings<?> settings) {
            for (Map.Entry<Field, RevertibleField> entrySet : settings.revertibleFields
                    .entrySet()) {
                Field field = entrySet.getKey();
                Settings.RevertibleField revertibleField = entrySet.getValue();

                try {
                    Object value = field.get(settings);

                    if (revertibleField.deepCopy()) {
                        // Deep copy by writing the value into a Parcel and reading it back. It
                        // only works for types Parcel.writeValue accepts; the declaring class's
                        // loader resolves Parcelable types on read.
                        Parcel p = Parcel.obtain();
                        p.writeValue(value);
                        p.setDataPosition(0);
                        value = p.readValue(field.getDeclaringClass().getClassLoader());
                        p.recycle();
                    }

                    put(field.getName(), value);
                } catch (IllegalAccessException e) {
                    Log.w("Settings",
                            "Value \"" + field.getName() + "\" is not readable.",
                            e);
                }
            }
        }

        void restoreFrom(Settings<?> settings) {
            for (Map.Entry<Field, RevertibleField> entrySet : settings.revertibleFields
                    .entrySet()) {
                Field field = entrySet.getKey();
                Settings.RevertibleField revertibleField = entrySet.getValue();

                // skipRevert fields are still captured, so they take part in differsFrom. They are
                // simply left untouched on restore.
                if (revertibleField.skipRevert()) {
                    continue;
                }

                try {
                    Object value = this.get(field.getName());
                    // A saved null is written back too, so a field that was null at save time is
                    // null again after a revert. Fields that could not be read were not saved.
                    if (containsKey(field.getName())) {
                        field.set(settings, value);
                    }
                } catch (IllegalAccessException e) {
                    Log.w("Settings",
                            "Value \"" + field.getName() + "\" is not revertible.",
                            e);
                }
            }
        }

        /**
         * Sizes differ only when the snapshots come from settings with different revertible field
         * sets.
         */
        boolean differsFrom(SavedState otherSavedState) {
            if (this.entrySet().size() != otherSavedState.entrySet().size()) {
                return true;
            }

            for (Map.Entry<String, Object> entry : this.entrySet()) {
                Object a = entry.getValue();
                Object b = otherSavedState.get(entry.getKey());

                if (valuesDiffer(a, b, entry.getKey())) {
                    return true;
                }
            }

            return false;
        }

        @SuppressWarnings("unchecked")
        private boolean valuesDiffer(Object a, Object b, String entryKey) {
            if (a == b) {
                return false;
            }

            if (a == null || b == null) {
                return true;
            }

            if (a.equals(b)) {
                return false;
            }

            // Containers that failed equals are compared element-wise, so nested values follow
            // these same rules. Example: [x, y] and [x, y'] differ only if y and y' differ here.
            if (a instanceof List && b instanceof List) {
                List aList = (List) a;
                List bList = (List) b;
                if (aList.size() != bList.size()) {
                    return true;
                }
                final int size = aList.size();
                for (int i = 0; i < size; i++) {
                    if (valuesDiffer(aList.get(i), bList.get(i), entryKey)) {
                        return true;
                    }
                }
                return false;
            }

            if (a instanceof Map && b instanceof Map) {
                Map aMap = (Map) a;
                Map bMap = (Map) b;
                if (aMap.size() != bMap.size()) {
                    return true;
                }
                // Keys are taken from a only. A key missing from b reads as null there.
                Set<Object> keySet = aMap.keySet();
                for (Object key : keySet) {
                    if (valuesDiffer(aMap.get(key), bMap.get(key), entryKey)) {
                        return true;
                    }
                }
                return false;
            }

            if (a instanceof Set && b instanceof Set) {
                Set aSet = (Set) a;
                Set bSet = (Set) b;
                if (aSet.size() != bSet.size()) {
                    return true;
                }
                for (Object setObj : aSet) {
                    // Set members are matched with contains, i.e. their own equals and hashCode,
                    // without recursion.
                    if (!bSet.contains(setObj)) {
                        return true;
                    }
                }
                return false;
            }

            // Nested Settings are compared by their revertible fields. If those differ, the check
            // falls through and ends as different.
            if (a instanceof Settings && b instanceof Settings) {
                if (!new SavedState((Settings) a).differsFrom(
                        new SavedState((Settings) b))) {
                    return false;
                }
            }

            // Layers that are not equal still count as the same when they are of the same class.
            if (a instanceof LayerListSettings.Layer && b instanceof LayerListSettings.Layer) {
                return a.getClass() != b.getClass();
            }

            return true;
        }
    }

    private SavedState savedState;

    /**
     * All fields which are marked as {@link Settings.RevertibleField}
     * are saved in this {@link Settings}
     */
    public void saveState() {
        // A copy never keeps saved state of its own.
        if (isCopy) {
            return;
        }

        savedState = new SavedState(this);
    }

    /**
     * Restores the saved state of all revertible fields.
     * Note that this has based on the field setting also reverting reference to other
     * {@link StateObservable}`s
     */
    public void revertState() {
        if (isCopy) {
            return;
        }

        if (!isRevertible) {
            throw new RuntimeException(
                    "\n This Settings are is not revertible please check #isRevertible()");
        }

        // savedState is consumed by a revert, so each revert needs its own saveState beforehand.
        if (savedState == null) {
            Log.w("Settings",
                    "A revert without a saveState are ignored. Please check #hasRevertableState()");
            return;
        }
        savedState.restoreFrom(this);
        // Listeners are notified only after all fields are restored, so they read the reverted
        // values.
        notifyPropertyChanged(PROPERTY_REVERT);
        savedState = null;
    }

    /**
     * {@inheritDoc}
     *
     * @param changedToInvalid Object that changedToInvalid
     * @see StateObservable#invalidate()
     * @see StateListener#onStateChanged(StateObservable, int)
     * @see OnStateEvent
     */
    @Override
    int getEventId(EventEnum changedToInvalid) {
        return STATE_REVERTED.equals(
                changedToInvalid.name()) ? PROPERTY_REVERT
                : super.getEventId(changedToInvalid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Creates a clone of this settings.
     * The clone can not save or revert states.
     *
     * @param <StateClass> The class of this Settings
     * @return returns the clone of this settings
     */
    @SuppressWarnings("unchecked")
    public <StateClass extends Settings> StateClass copy() {
        Settings copy;
        try {
            // clone is shallow: the copy shares field values and the savedCheckpoint snapshot with
            // the original. Only the isCopy flag differs.
            copy = (Settings) this.clone();
            copy.isCopy = true;
        } catch (CloneNotSupportedException e) {
            copy = this;
        }
        return (StateClass) copy;
    }

    /**
     * Gets the settings hosted on the bound settings holder
     * @param stateClass the target class of the settings
     * @param <StateClass> the target class of the settings
     * @return the settings
     */
    public <StateClass extends Settings> StateClass getSettings(Class<StateClass> stateClass)
            throws StateUnbindedExeption {
        return super.getBoundState(stateClass);
    }

    /**
     * The last saved checkpoint.
     * Call {@link #hasChanged()} to check if anything has changed since the last checkpoint.
     *
     * @see #saveCheckpoint()
     */
    SavedState savedCheckpoint = null;

    /**
     * Compare the saved checkpoint state and the current state and return the result of this.
     * If true then this indicates that something has changed on this settings model.
     *
     * @return true if this state has changed since the last {@link #saveCheckpoint()}
     * @see #saveCheckpoint()
     * @see #saveState()
     */
    public boolean hasChanged(){
        // Needs a prior saveCheckpoint. Holders take one whenever a settings object is bound.
        return savedCheckpoint.differsFrom(new SavedState(this));
    }

    /**
     * Save the current state as checkpoint, in which you can compare to the current state any time.
     *
     * @see #saveState()
     * @see #hasChanged()
     */
    public void saveCheckpoint() {
        savedCheckpoint = new SavedState(this);
    }
}
