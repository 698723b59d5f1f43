package app.search.handler;

/**
 * Has no setters, so the fields are set only through the constructor.
 */
public final class Attribute {

    private String name;
    private String type;
    private String value;

    /**
     * Initialize the instance
     *
     * @param name
     * @param value
     * @param type
     */
    public Attribute(String name, String value, String type) {
        // Parameter order is name, value, type, not the field order.
        this.name = name;
        this.value = value;
        this.type = type;
    }

    /**
     * Get name
     */
    public String getName() {
        return name;
    }

    /**
     * Get type
     */
    public String getType() {
        return type;
    }

    /**
     * Get the value
     */
    public String getValue() {
        return value;
    }
}
