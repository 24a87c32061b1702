package telleRa;

/**
 * Holds only a display name.
 */
public class NamedValue {
    public String name;

    public NamedValue(String name_, String value_) {
        name = name_;
    }
}
