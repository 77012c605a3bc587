package ly.img.android.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Method marked with this annotation are executed if it is bind to a {@link StateHandler}
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnStateEvent {

    /**
     * The class of the {@link StateObservable} to listen on
     * @return The class of the {@link StateObservable}
     */
    Class<? extends StateObservable<?>> stateClass();

    /**
     * The event you want listening for.
     * You can use this event to force invoking the method in other situations.
     * @return list or array of integer values
     */
    @SuppressWarnings("unused") int[] eventIds() default {};

    /**
     * If this is false the listener will not invoke on revert of the {@link StateObservable}
     * @return true if the listener should called after {@link Settings#revertState()}
     */
    boolean invokeOnRevert() default true;

    /**
     * If this is false the listener will not invoke on invalidation of the {@link StateObservable}
     * @return true if the listener should called after {@link StateObservable#invalidate()}
     */
    boolean invokeOnInvalid() default true;

    /**
     * If this is false the listener will not invoke on registering
     * @return true if the listener should called directly on
     * {@link StateHandler#registerListener(Object)}
     */
    boolean invokeOnRegister() default true;

}
