package picker;

/**
 * Stand-in for the picker library's item type (not served by the registries here): an entry a
 * picker wheel shows by its text.
 */
public interface PickerItem {
    String getPickerViewText();
}
