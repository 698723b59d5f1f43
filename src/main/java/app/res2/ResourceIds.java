/*
 * Holds fifteen int resource IDs. Because they are assigned in a static initializer rather than
 * where they are declared, they are not compile-time constants. Callers therefore read them at run
 * time instead of inlining them, and they cannot serve as switch case labels.
 */
package app.res2;

public final class ResourceIds {

    public static final int id7f1100b8;
    public static final int id7f1100b3;
    public static final int id7f1100b9;
    public static final int id7f1100ba;
    public static final int id7f1100bb;
    public static final int id7f1100ae;
    public static final int id7f1100b4;
    public static final int id7f1100bc;
    public static final int id7f1100b0;
    public static final int id7f1100b5;
    public static final int id7f1100af;
    public static final int id7f1100b1;
    public static final int id7f1100bd;
    public static final int id7f1100b7;
    public static final int id7f1100b2;

    static {
        id7f1100b8 = 2131820728;
        id7f1100b3 = 2131820723;
        id7f1100b9 = 2131820729;
        id7f1100ba = 2131820730;
        id7f1100bb = 2131820731;
        id7f1100ae = 2131820718;
        id7f1100b4 = 2131820724;
        id7f1100bc = 2131820732;
        id7f1100b0 = 2131820720;
        id7f1100b5 = 2131820725;
        id7f1100af = 2131820719;
        id7f1100b1 = 2131820721;
        id7f1100bd = 2131820733;
        id7f1100b7 = 2131820727;
        id7f1100b2 = 2131820722;
    }
}
