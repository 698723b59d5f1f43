/*
 * Subclass of ObjectArray that only passes the given array to the parent constructor.
 */
package app.repo.net;

import base.ObjectArray;

public class ObjectArrayView extends ObjectArray {

    public ObjectArrayView(Object[] array) {
        super(array);
    }
}
