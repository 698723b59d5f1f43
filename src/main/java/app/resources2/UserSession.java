/*
 * Keeps app-wide session state, chiefly the signed-in UserInfo plus assorted counters, flags and
 * version limits, in private static fields reached through one shared object. Three getters return
 * the same user field and three methods overwrite it, and isLoggedIn only tests that field for
 * null, so storing null is how a session ends. Every field is static, so any reference to the
 * singleton sees the same values for as long as the class stays loaded.
 */
package app.resources2;

import com.ixdenix.ags.model.UserInfo;

/**
 * The private constructor leaves INSTANCE, with its alias instance, as the only object; it holds
 * no state of its own.
 */
public final class UserSession {
    /**
     * Static initializers run in textual order, so this object is built before the fields below
     * receive their values. The constructor must not read those fields, or it would see defaults
     * such as false for thisEnabled.
     */
    public static final UserSession INSTANCE = new UserSession();
    private static int caseIndex = 0;
    private static int elseIndex = 0;
    private static int forIndex = 0;
    private static boolean gotoEnabled = false;
    private static int newCount = 0;
    private static int tryCount = 0;
    private static UserInfo userInfo = null;
    /**
     * This is the only flag that starts true; isThisEnabled reports true until
     * setThisEnabled(false) is called.
     */
    private static boolean thisEnabled = true;

    /** The same session, for callers that ask for it as instance. */
    public static final UserSession instance = INSTANCE;

    /**
     * Version floors and prompts the settings screens compare against; nothing sets them yet, so
     * no upgrade hint shows.
     */
    private static int newVersionLimit = 0;
    private static int newBreakLimit = 0;
    private static int legacyVersionLimit = 0;
    private static int legacyBreakLimit = 0;
    private static int requiredVersionCode = 0;
    private static int minNewBoardVersion = 0;
    private static int minAltiVersion = 0;
    private static int minControllerVersion = 0;
    private static int minPrintVersion = 0;
    private static boolean versionPrompted = false;
    private static boolean droneTypeInMain = false;

    private UserSession() { }

    public final UserInfo getUser() { return userInfo; }
    public final void setUser(UserInfo val) { userInfo = val; }
    public final UserInfo getCurrentUserInfo() { return userInfo; }
    /**
     * True exactly when a user is stored; after clear(null) or setUser(null) it turns false.
     */
    public final boolean isLoggedIn() { return userInfo != null; }
    /** Replaces the session user with the given one; logout passes null. */
    public final void clear(UserInfo next) { userInfo = next; }
    public final int getNewVersionLimit() { return newVersionLimit; }
    public final int getNewBreakLimit() { return newBreakLimit; }
    public final int getLegacyVersionLimit() { return legacyVersionLimit; }
    public final int getLegacyBreakLimit() { return legacyBreakLimit; }
    public final int getRequiredVersionCode() { return requiredVersionCode; }
    public final int getMinNewBoardVersion() { return minNewBoardVersion; }
    public final int getMinAltiVersion() { return minAltiVersion; }
    public final int getMinControllerVersion() { return minControllerVersion; }
    public final int getMinPrintVersion() { return minPrintVersion; }
    public final boolean isVersionPrompted() { return versionPrompted; }
    public final void setVersionPrompted(boolean val) { versionPrompted = val; }
    public final boolean isDroneTypeInMain() { return droneTypeInMain; }

    // The text setters accept a value but keep nothing.
    public final void setBreakText(String str) { }
    public final int getCaseIndex() { return caseIndex; }
    public final void setCatchText(String str) { }
    public final void setClassText(String str) { }
    public final void setConstText(String str) { }
    public final int getForIndex() { return forIndex; }
    public final boolean isGotoEnabled() { return gotoEnabled; }
    /**
     * Stores the index as given, with no range check, so negative values are kept too.
     */
    public final void setElseIndex(int i) { elseIndex = i; }
    public final int getNewCount() { return newCount; }
    public final UserInfo getUserInfo() { return userInfo; }
    public final int getElseIndex() { return elseIndex; }
    public final void setCaseIndex(int i) { caseIndex = i; }
    public final void setNativeText(String str) { }
    public final int getTryCount() { return tryCount; }
    public final void setPublicText(String str) { }
    public final void setGotoEnabled(boolean val) { gotoEnabled = val; }
    public final void setUserInfo(UserInfo val) { userInfo = val; }
    public final void setNewCount(int i) { newCount = i; }
    public final void setForIndex(int i) { forIndex = i; }
    public final void setTryCount(int i) { tryCount = i; }
    public final boolean isThisEnabled() { return thisEnabled; }
    public final void setThisEnabled(boolean val) { thisEnabled = val; }
}
