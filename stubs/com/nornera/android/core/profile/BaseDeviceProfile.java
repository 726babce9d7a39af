// Stand-in for the location/ads SDK core (outside code, served by no registry): what the SDK knows of the device
// and app; the SDK's device info manager fills it, and any value may be null.
package com.nornera.android.core.profile;

import java.util.List;

public class BaseDeviceProfile {
    protected String timeZone;
    protected Long timestamp;
    protected Integer hour;
    protected String appPackageName;
    protected String sdkVersion;
    protected Integer sdkCode;
    protected String os;
    protected Integer osVersion;
    protected String model;
    protected String manufacturer;
    protected String device;
    protected Float densityRatio;
    protected String madId;
    protected String googleAid;
    protected Boolean adTrackingEnabled;
    protected String ilmId;
    protected String appId;
    protected List<String> simCountryIsoList;
    protected List<String> netCountryIsoList;
    protected List<String> simOperatorList;
    protected List<String> netOperatorList;
    protected String connectionType;
    protected String mobileConnectionType;
    protected String privacyConsent;

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public Integer getHour() {
        return hour;
    }

    public void setHour(Integer hour) {
        this.hour = hour;
    }

    public String getAppPackageName() {
        return appPackageName;
    }

    public void setAppPackageName(String appPackageName) {
        this.appPackageName = appPackageName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public Integer getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(Integer sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public Integer getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(Integer osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public Float getDensityRatio() {
        return densityRatio;
    }

    public void setDensityRatio(Float densityRatio) {
        this.densityRatio = densityRatio;
    }

    public String getMadId() {
        return madId;
    }

    public void setMadId(String madId) {
        this.madId = madId;
    }

    public String getGoogleAid() {
        return googleAid;
    }

    public void setGoogleAid(String googleAid) {
        this.googleAid = googleAid;
    }

    public Boolean getAdTrackingEnabled() {
        return adTrackingEnabled;
    }

    public void setAdTrackingEnabled(Boolean adTrackingEnabled) {
        this.adTrackingEnabled = adTrackingEnabled;
    }

    public String getIlmId() {
        return ilmId;
    }

    public void setIlmId(String ilmId) {
        this.ilmId = ilmId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public List<String> getSimCountryIsoList() {
        return simCountryIsoList;
    }

    public void setSimCountryIsoList(List<String> simCountryIsoList) {
        this.simCountryIsoList = simCountryIsoList;
    }

    public List<String> getNetCountryIsoList() {
        return netCountryIsoList;
    }

    public void setNetCountryIsoList(List<String> netCountryIsoList) {
        this.netCountryIsoList = netCountryIsoList;
    }

    public List<String> getSimOperatorList() {
        return simOperatorList;
    }

    public void setSimOperatorList(List<String> simOperatorList) {
        this.simOperatorList = simOperatorList;
    }

    public List<String> getNetOperatorList() {
        return netOperatorList;
    }

    public void setNetOperatorList(List<String> netOperatorList) {
        this.netOperatorList = netOperatorList;
    }

    public String getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    public String getMobileConnectionType() {
        return mobileConnectionType;
    }

    public void setMobileConnectionType(String mobileConnectionType) {
        this.mobileConnectionType = mobileConnectionType;
    }

    public String getPrivacyConsent() {
        return privacyConsent;
    }

    public void setPrivacyConsent(String privacyConsent) {
        this.privacyConsent = privacyConsent;
    }
}
