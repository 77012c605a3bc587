package ly.img.android.sdk.models.state.manager;

import android.content.Context;
import android.databinding.BaseObservable;
import android.util.Log;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import ly.img.android.sdk.utils.CallSet;
import ly.img.android.ui.activities.ImgLyContext;

/**
 * This is a wrapper to get Events to {@link StateObservable}`s
 */
@SuppressWarnings("unused")
public class StateHandler extends BaseObservable implements SettingsHolderInterface, StateListenerInterface {
    /**
     * Holds the copies made by cacheSettings. Emptied whenever the cache is cleared.
     */
    private HashMap<Class<? extends StateObservable>, Settings> settingsByClass;
    /**
     * The live, single instance of each state class. All event delegation resolves states from
     * here.
     */
    private HashMap<Class<? extends StateObservable>, StateObservable> stateObservablesByClass;
    private CallbackHandler callbackHandler;

    // The registered listener models, keyed by the state class they listen on
    private Map<Class<? extends StateObservable>, Set<OnStateEventModel>> eventModelsByClass;

    /**
     * One annotated method on one client for one state class. The client is held weakly, so
     * registering does not keep it alive; models whose target is gone are dropped in
     * getEventModels.
     */
    protected class OnStateEventModel {
        public OnStateEventModel(OnStateEvent eventAnnotation, Method method, Object target) {
            this.method = method;
            this.eventAnnotation = eventAnnotation;
            targetRef = new WeakReference<Object>(target);
        }

        public OnStateEvent eventAnnotation;
        public Method method;
        public WeakReference<Object> targetRef;

        public Object getTarget() {
            return targetRef == null ? null : targetRef.get();
        }

        /**
         * Invalid and revert ids match through the annotation flags; any other id must be listed
         * in eventIds. Example: eventIds {2} with defaults matches 2, PROPERTY_INVALID and
         * PROPERTY_REVERT, but not 3.
         */
        public boolean matchesEvent(int eventId) {
            boolean matches = false;

            if ((eventAnnotation.invokeOnInvalid() && StateObservable.PROPERTY_INVALID == eventId)) {
                matches = true;
            } else if (eventAnnotation.invokeOnRevert() && StateObservable.PROPERTY_REVERT
                    == eventId) {
                matches = true;
            }

            for (int i = 0, eventIdsLength = eventAnnotation.eventIds().length;
                 !matches && i < eventIdsLength; i++) {
                matches = eventAnnotation.eventIds()[i] == eventId;
            }

            return matches;
        }
    }

    /**
     * Creates an empty {@link StateHandler}.
     */
    public StateHandler() {
        settingsByClass = new HashMap<Class<? extends StateObservable>, Settings>();
        stateObservablesByClass = new HashMap<Class<? extends StateObservable>,
                StateObservable>();
        callbackHandler = new CallbackHandler();
        eventModelsByClass = new ConcurrentHashMap<Class<? extends StateObservable>, Set<OnStateEventModel>>();
    }

    /**
     * Creates an {@link StateHandler} from the given {@link SettingsList}.
     *
     * @param settingsList The source {@link SettingsList}.
     */
    public StateHandler(SettingsList settingsList) {
        this();
        for (Settings settings : settingsList.settingsMap.values()) {
            registerState(settings);
        }
    }

    /**
     * Checks a shallow copy of each live Settings against the checkpoint it shares with the
     * original. Returns true as soon as one differs.
     */
    public boolean hasSettingsChanged(){
        Set<Settings> checkList = new HashSet<Settings>();
        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateObservablesByClass.entrySet()) {
            StateObservable observable = entry.getValue();
            if(observable instanceof Settings){
                checkList.add(((Settings) observable).copy());
            }
        }

        for (Settings settings : checkList) {
            if(settings.hasChanged()){
                return true;
            }
        }
        return false;
    }

    /**
     * Get a {@link StateHandler} from an {@link ImgLyContext}
     * Please Note that the {@link Context} has implement {@link ImgLyContext}
     *
     * @param context The {@link ImgLyContext} that has to be linked to a {@link StateHandler}
     * @return an {@link StateHandler}
     * @see ImgLyContext
     */
    public static StateHandler from(Context context) {
        if (!(context instanceof ImgLyContext)) {
            throw new RuntimeException("Context is no ImgLyActivity");
        }
        return ((ImgLyContext) context).getStateHandler();
    }

    private boolean settingsCached = false;
    /**
     * Collect all state values from stored objects
     */
    public synchronized void cacheSettings() {
        // Copies are taken only on the first call. Later calls keep the old snapshot until
        // clearCache.
        if(!settingsCached) {
            settingsCached = true;
            for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateObservablesByClass.entrySet()) {
                StateObservable stateObservable = entry.getValue();
                if (stateObservable instanceof Settings) {
                    Settings saveSettings = (Settings) stateObservable;
                    settingsByClass.put(entry.getKey(), saveSettings.copy());
                }
            }
        }
    }

    /**
     * Remove cache created by caching method {@link StateHandler#cacheSettings}
     */
    public synchronized void clearCache(){
        settingsCached = false;
        settingsByClass.clear();
    }

    // === StateListener === Delegation

    public void addCallback(Callback callback) {
        callbackHandler.addCallback(callback);
    }

    public void removeCallback(Callback callback) {
        callbackHandler.removeCallback(callback);
    }

    @Override
    public void onStateChanged(StateObservable stateObservable, int propertyId) {
        // Plain callbacks are dispatched before annotated methods.
        callbackHandler.dispatch(stateObservable, propertyId);
        // A snapshot is iterated, so listeners registered or collected during dispatch do not
        // disturb this loop.
        Set<OnStateEventModel> eventModelSet = getEventModels(stateObservable.getClass());
        for (OnStateEventModel eventModel : eventModelSet) {
            Method method = eventModel.method;
            Object target = eventModel.getTarget();

            if (target == null || !eventModel.matchesEvent(propertyId)) {
                continue;
            }
            invokeEventMethod(target, method);
        }
    }

    /**
     * Every parameter must be a StateObservable type, filled with the live instance, which is
     * created on demand. A method with no parameters gets an empty argument array.
     */
    private void invokeEventMethod(Object target, Method method) {
        if (target != null) {
            Class[] parameterTypes = method.getParameterTypes();
            StateObservable[] callArgs = new StateObservable[parameterTypes.length];
            int i = 0;
            for (Class clazz : parameterTypes) {
                if (StateObservable.class.isAssignableFrom(clazz)) {
                    callArgs[i++] = getOrCreateState(clazz);
                } else {
                    throw new RuntimeException("\nIllegal event delegation, Type \""
                            + clazz.getName() + "\"\n"
                            + "of param number " + i + "\n"
                            + "of method \"" + method.getName() + "\"\n"
                            + "in \"" + getClass().getName() + "\"\n"
                            + "is not a subclass of AbstractSettings!");
                }
            }
            try {
                method.invoke(target, (Object[]) callArgs);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(
                        "IllegalAccessException on execute OnSettingsEvent delegation. Method: \""
                                + method.getName()
                                + "\", Class: \"" + target.getClass().getName() + "\"", e);
            } catch (InvocationTargetException e) {
                Log.e("StateEvent", "TargetException while execute OnSettingsEvent delegation. "
                                + "Method: \"" + method.getName()
                                + "\", Class: \"" + target.getClass().getName() + "\"",
                        e);
                // Runtime exceptions from the event method are rethrown unwrapped, so callers see
                // the original. Checked ones are wrapped.
                if (e.getCause() instanceof RuntimeException) {
                    throw (RuntimeException) e.getCause();
                } else {
                    throw new RuntimeException(e.getClass().getName(), e);
                }

            }
        }
    }

    private Set<OnStateEventModel> getEventModels(Class<? extends StateObservable> stateClass) {
        Set<OnStateEventModel> modelSet;
        synchronized (eventModelsByClass) {
            modelSet = eventModelsByClass.get(stateClass);
            if (modelSet == null) {
                // Created lazily, so an unknown state class never yields null.
                modelSet = Collections.synchronizedSet(new HashSet<OnStateEventModel>());
                eventModelsByClass.put(stateClass, modelSet);
            }
        }

        // The set's own lock is held while it is iterated and copied.
        synchronized (modelSet) {
            Set<OnStateEventModel> removeSet = new HashSet<OnStateEventModel>();
            for (OnStateEventModel model : modelSet) {
                if (model.getTarget() == null) {
                    removeSet.add(model);
                }
            }

            // Models whose target has been garbage collected are removed from the stored set for good.
            modelSet.removeAll(removeSet);
            // A copy is returned, so callers iterate without holding the set's lock.
            return Collections.synchronizedSet(new HashSet<OnStateEventModel>(modelSet));
        }
    }

    // === StateHandler === Delegation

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
    public synchronized <StateClass extends StateObservable> StateClass getCachedState(
            Class<StateClass> stateClass) {

        // Settings for State save class
        StateObservable savedState = null;
        if (stateClass == null) {
            return null;
        }
        // With the cache active, the cached copy wins. States that were not cached fall back to
        // the live instance.
        if(settingsCached) {
            savedState = settingsByClass.get(stateClass);
            if (savedState != null) {
                return (StateClass) savedState;
            }
        }
        savedState = getOrCreateState(stateClass);

        return (StateClass) savedState;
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
    public synchronized <StateClass extends StateObservable> StateClass getOrCreateState(
            Class<StateClass> stateClass) {

        // Settings for State save class
        StateObservable savedState = null;
        if (stateClass == null) {
            return null;
        }
        savedState = stateObservablesByClass.get(stateClass);

        // if not exist create one
        if (savedState == null) {
            try {
                // Needs an accessible no-arg constructor. An exception from creating or
                // registering is passed on as the cause, and a half-registered instance is dropped.
                savedState = stateClass.newInstance();
                registerState(savedState);
            } catch (Exception e) {
                e.printStackTrace();
                stateObservablesByClass.remove(stateClass);
                throw new RuntimeException(
                        "StateClass: \"" + stateClass + "\" could not be created", e);
            }
        }
        return (StateClass) savedState;
    }

    private void registerState(StateObservable savedState) {
        // Registering the same instance again is a no-op, so its listener is never added twice.
        if (!savedState.equals(stateObservablesByClass.get(savedState.getClass()))) {
            // Stored before binding: bindToHandler registers the state's own event methods. Those
            // may call getOrCreateState for this class, which would otherwise create a second
            // instance.
            stateObservablesByClass.put(savedState.getClass(), savedState);
            savedState.bindToHandler(this);
            savedState.addListener(this);
            if (savedState instanceof Settings) {
                Settings settings = (Settings) savedState;
                // The checkpoint is taken after binding, so hasChanged is measured from
                // registration on.
                settings.saveCheckpoint();
            }
        }
    }

    /**
     * This method find {@link OnStateEvent}`s
     * which will be delegate to the client on demand.
     *
     * @param onStateChangedClient The wanted client come with the change
     */
    public void registerListener( Object onStateChangedClient) {
        Class<?> clientClass = onStateChangedClient.getClass();
        // Only methods declared on the runtime class are scanned, not inherited ones.
        Method[] methods = clientClass.getDeclaredMethods();

        // Keyed by method, so a method matching through several annotations is invoked at most
        // once on registration.
        HashMap<Method, OnStateEventModel> directInvokeMethods = new HashMap<Method, OnStateEventModel>();
        for (Method method : methods) {
            boolean targetMethod = false;
            for (Annotation annotation : method.getDeclaredAnnotations()) {
                Class annotationClass = annotation.annotationType();

                if (annotationClass == OnMultipleStateEvents.class) {
                    for (OnStateEvent stateEvent : ((OnMultipleStateEvents) annotation).value()) {
                        registerEventModel(new OnStateEventModel(
                                stateEvent,
                                method,
                                onStateChangedClient), directInvokeMethods);
                    }
                    targetMethod = true;

                } else if (annotationClass == OnStateEvent.class) {
                    OnStateEvent stateEvent = (OnStateEvent) annotation;
                    registerEventModel(new OnStateEventModel(stateEvent,
                            method,
                            onStateChangedClient), directInvokeMethods);

                    targetMethod = true;
                }
            }
            if (targetMethod) {
                method.setAccessible(true);
            }
        }

        // Register-time calls run only after all annotations are registered, so the methods see a
        // complete listener set.
        for (OnStateEventModel eventModel : directInvokeMethods.values()) {
            invokeEventMethod(eventModel.getTarget(), eventModel.method);
        }

    }

    public HashSet<Integer> getEventIds(Class<? extends StateObservable> stateClass) {
        StateObservable state = stateObservablesByClass.get(stateClass);
        // Returns the live set of event ids raised so far, not a copy. An unregistered class gives
        // an empty set.
        return state != null? state.changedEvents:new HashSet<Integer>(0);
    }

    private void registerEventModel(OnStateEventModel eventModel,
                                    HashMap<Method, OnStateEventModel> directInvokeMethods) {
        Class<? extends StateObservable> stateClass = eventModel.eventAnnotation.stateClass();
        Set<OnStateEventModel> models;
        synchronized (eventModelsByClass) {
            models = eventModelsByClass.get(stateClass);
            if (models == null) {
                models = Collections.synchronizedSet(new HashSet<OnStateEventModel>());
                eventModelsByClass.put(stateClass, models);
            }
        }
        models.add(eventModel);

        // An invoke-on-register method runs only if its state has already raised a matching event.
        // A state with no raised events triggers nothing.
        if(eventModel.eventAnnotation.invokeOnRegister()){
            for (Integer event : getEventIds(eventModel.eventAnnotation.stateClass())) {
                if(event != null && eventModel.matchesEvent(event)){
                    directInvokeMethods.put(eventModel.method, eventModel);
                    break;
                }
            }
        }
    }

    public SettingsList toSettingsList() {
        final HashMap<Class<? extends StateObservable>, Settings> clone = new HashMap<Class<? extends StateObservable>, Settings>();

        for (Map.Entry<Class<? extends StateObservable>, StateObservable> entry : stateObservablesByClass.entrySet()) {
            StateObservable stateObservable = entry.getValue();
            if (stateObservable instanceof Settings) {
                // The list receives copies, which cannot save or revert states.
                clone.put(entry.getKey(), ((Settings) stateObservable).copy());
            }
        }

        return new SettingsList(clone);
    }

    // === SettingsHolderInterface === Delegation

    @Override
    public <StateClass extends Settings> StateClass getSettings(Class<StateClass> stateClass) {
        return getOrCreateState(stateClass);
    }

    /**
     * Dispatches state changes to the registered {@link Callback}s
     */
    private class CallbackHandler extends CallSet<StateHandler.Callback> {
        private void dispatch(StateObservable stateObservable, int propertyId) {
            for (StateHandler.Callback callback : this) {
                callback.onStateChanged(stateObservable, propertyId);
            }
        }

    }

    /**
     * Implement this to get state change callbacks
     *
     * @see StateHandler#addCallback(StateHandler.Callback)
     * @see StateHandler#removeCallback(StateHandler.Callback)
     */
    public interface Callback {
        void onStateChanged(StateObservable stateObservable, int propertyId);
    }
}
