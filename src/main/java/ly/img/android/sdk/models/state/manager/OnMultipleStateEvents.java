package ly.img.android.sdk.models.state.manager;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method that listens on several {@link OnStateEvent}s.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnMultipleStateEvents {
    /**
     * Kept at runtime so reflection can read each listed event.
     */
    OnStateEvent[] value();
}
