/*
 * Checks user-entered strings against fixed regular expressions. Each method requires the whole
 * string to match and rejects null through the Kotlin parameter check.
 */
package app.device;

import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;

public final class Validators {
    public static final Validators instance = new Validators();

    private Validators() {
    }

    private static final Pattern phonePattern = Pattern.compile("1[0-9]+");
    /**
     * Each domain label before a dot needs at least two characters, and the final label is 2 to 14
     * letters.
     */
    private static final Pattern emailPattern = Pattern.compile("^\\w[-\\w.+]*@([A-Za-z0-9][-A-Za-z0-9]+\\.)+[A-Za-z]{2,14}$");
    private static final Pattern codePattern = Pattern.compile("[0-9]+");
    /**
     * Allows 8 to 16 ASCII letters or digits, and the two lookaheads reject strings made only of
     * digits or only of letters, so "abcd1234" passes and "12345678" fails.
     */
    private static final Pattern passwordPattern = Pattern.compile("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$");
    /**
     * \w is ASCII-only here, so this allows 1 to 5 letters, digits or underscores.
     */
    private static final Pattern namePattern = Pattern.compile("\\w{1,5}");
    private static final Pattern idCardPattern = Pattern.compile("\\d{17}[\\dxX]");

    public final boolean isIdCard(String idCardNum) {
        Intrinsics.checkNotNullParameter(idCardNum, "idCardNum");
        return idCardPattern.matcher(idCardNum).matches();
    }

    public final boolean isValidPassword(String password) {
        Intrinsics.checkNotNullParameter(password, "password");
        return passwordPattern.matcher(password).matches();
    }

    public final boolean isName(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return namePattern.matcher(name).matches();
    }

    public final boolean isEmail(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        return emailPattern.matcher(s).matches();
    }

    public final boolean isPhone(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        // The length check plus the pattern require exactly 11 digits starting with 1.
        if (s.length() != 11) {
            return false;
        }

        return phonePattern.matcher(s).matches();
    }

    public final boolean isFourDigitCode(String s) {
        Intrinsics.checkNotNullParameter(s, "s");
        if (s.length() != 4) {
            return false;
        }

        return codePattern.matcher(s).matches();
    }
}
