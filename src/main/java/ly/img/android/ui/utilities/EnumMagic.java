package ly.img.android.ui.utilities;

public class EnumMagic {
    /**
     * The constant of the given name, or null when the enum has none.
     */
    public static Enum findValue(Class<? extends Enum> enumClass, String name) {
        // Unlike Enum.valueOf, an unknown or null name gives null, not an exception. The match is
        // exact and case-sensitive.
        for (Enum value : enumClass.getEnumConstants()) {
            if (value.name().equals(name)) {
                return value;
            }
        }
        return null;
    }
}
