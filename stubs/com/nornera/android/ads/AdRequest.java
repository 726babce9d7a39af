// Stand-in for the ads SDK (outside code, served by no registry): the options of one ad request (unit id, user profile,
// locale, test creative), as AdRequestParam writes them into the request's JSON.
package com.nornera.android.ads;

import com.nornera.android.ads.profile.UserProfile;

import java.util.Locale;

public class AdRequest {
    private String adUnitId;
    private UserProfile userProfile;
    private boolean taggedForChildren;
    private String requestAgent;
    private Locale locale;
    private boolean nativeListConfigEnabled;
    private String testHtml;
    private String creativeId;

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(UserProfile userProfile) {
        this.userProfile = userProfile;
    }

    public boolean getTaggedForChildren() {
        return taggedForChildren;
    }

    public String getRequestAgent() {
        return requestAgent;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isNativeListConfigEnabled() {
        return nativeListConfigEnabled;
    }

    public String getTestHtml() {
        return testHtml;
    }

    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String toString() {
        return "AdRequest{adUnitId=" + adUnitId + ", userProfile=" + userProfile + '}';
    }
}
