package callback;

/**
 * Receives the index of an item in a data list.
 */
public interface IndexListener {

    /**
     *
     * @param index item position
     */
    void onSelected(int index);

}
