package telleRa;

/**
 * Holds only a display name.
 */
public class DisplayName {
    public String name;

    public DisplayName(String name_, String value_) {
        name = name_;
    }
}
