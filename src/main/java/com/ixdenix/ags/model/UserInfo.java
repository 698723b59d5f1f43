package com.ixdenix.ags.model;

/**
 * The signed-in user as the backend returns it on login, register and token refresh; the token
 * goes on every later request.
 */
public final class UserInfo {
    private long userId;
    private long accountId;
    private String userName = "";
    private String userAuth;
    private int userType;
    private int accountType;
    private int teamType;
    private int hasPwd;
    private int personStatus;
    private String userHeadUrl = "";
    private String concatPhone;
    private String email;
    private boolean isMaker;
    private boolean isServiceProvider;
    private boolean isTop;
    private boolean hasEployeePermission;
    private boolean hasUserManagePermission;
    private boolean hasOrderPermission;
    private boolean canTuneAdvParam;
    private String token;
    private String refreshToken;

    public long getUserId() { return userId; }
    public long getAccountId() { return accountId; }
    public String getUserName() { return userName; }
    public String getUserAuth() { return userAuth; }
    public int getUserType() { return userType; }
    public int getAccountType() { return accountType; }
    public int getTeamType() { return teamType; }
    public int getHasPwd() { return hasPwd; }
    public int getPersonStatus() { return personStatus; }
    public String getUserHeadUrl() { return userHeadUrl; }
    public void setUserHeadUrl(String url) { userHeadUrl = url; }
    public String getConcatPhone() { return concatPhone; }
    public String getEmail() { return email; }
    public boolean isMaker() { return isMaker; }
    public boolean isServiceProvider() { return isServiceProvider; }
    public boolean isTop() { return isTop; }
    public boolean hasEployeePermission() { return hasEployeePermission; }
    public boolean hasUserManagePermission() { return hasUserManagePermission; }
    public boolean hasOrderPermission() { return hasOrderPermission; }
    public boolean canTuneAdvParam() { return canTuneAdvParam; }
    public String getToken() { return token; }
    public String getRefreshToken() { return refreshToken; }
    public void setUserName(String name) { userName = name; }
    public void setPersonStatus(int status) { personStatus = status; }
    public void setConcatPhone(String phone) { concatPhone = phone; }
}
