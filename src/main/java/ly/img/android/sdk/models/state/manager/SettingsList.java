package ly.img.android.sdk.models.state.manager;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This is an custom {@link Parcelable} list of {@link Settings}.
 * To use this class in an {@link android.app.Activity} or a
 * {@link android.support.v4.app.Fragment} pleas use {@link StateHandler}
 *
 */
@SuppressWarnings("unused")
public class SettingsList implements Parcelable, SettingsHolderInterface {
    /**
     * Maps each settings class to its single instance.
     */
    protected Map<Class<? extends StateObservable>, Settings> settingsMap;

    /**
     * Creates an empty SettingsList.
     */
    public SettingsList() {
        settingsMap = new ConcurrentHashMap<Class<? extends StateObservable>, Settings>();
    }

    /**
     * Creates an SettingsList from the given hashtable.
     *
     * @param hashMap hashtable which will be used as the settings map
     */
    protected SettingsList(HashMap<Class<? extends StateObservable>, Settings> hashMap) {
        // The given map is used as is, not copied.
        this.settingsMap = hashMap;
    }

    public static final Creator<SettingsList> CREATOR =
            new Creator<SettingsList>() {
                public SettingsList createFromParcel(Parcel source) {
                    return new SettingsList(source);
                }

                public SettingsList[] newArray(int size) {
                    return new SettingsList[size];
                }
            };

    /**
     * Creates an SettingsList from the given {@link Parcel}.
     *
     * @param parcel The source parcel.
     */
    protected SettingsList(Parcel parcel) {
        // Reads in the order writeToParcel writes: the count, then for each entry the class
        // followed by the parcelled settings.
        int count = parcel.readInt();
        settingsMap = new ConcurrentHashMap<Class<? extends StateObservable>, Settings>(count);
        for (int i = 0; i < count; i++) {
            Class<? extends StateObservable> aClass =
                    (Class<? extends StateObservable>) parcel.readSerializable();
            Settings<?> settings = parcel.readParcelable(aClass.getClassLoader());
            settingsMap.put(aClass, settings);
            // Each restored settings is bound to this list and checkpointed, so hasChanged reports
            // only changes made after unparcelling.
            settings.bindToHolder(this);
            settings.saveCheckpoint();
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(settingsMap.size());
        for (Map.Entry<Class<? extends StateObservable>, Settings> entrySet : settingsMap
                .entrySet()) {
            dest.writeSerializable((Serializable) entrySet.getKey());
            dest.writeParcelable(entrySet.getValue(), flags);
        }
    }

    @Override
    public synchronized <StateClass extends Settings> StateClass getSettings(Class<StateClass> stateClass) {
        // Settings for State save class
        Settings savedSettings = null;
        // A null stateClass returns null.
        if (stateClass != null) {
            savedSettings = settingsMap.get(stateClass);

            // if not exist create one
            if (savedSettings == null) {
                try {
                    // Needs an accessible no-arg constructor. Any failure, including one from
                    // binding, is passed on as the cause, and a half-bound instance is dropped.
                    // The instance is stored under its runtime class, which is stateClass itself.
                    savedSettings = stateClass.newInstance();
                    settingsMap.put(savedSettings.getClass(), savedSettings);
                    savedSettings.bindToHolder(this);
                    savedSettings.saveCheckpoint();
                } catch (Exception e) {
                    e.printStackTrace();
                    settingsMap.remove(stateClass);
                    throw new RuntimeException(
                            "StateClass: \"" + stateClass + "\" could not be created", e);
                }
            }

        }
        return (StateClass) savedSettings;
    }
}
