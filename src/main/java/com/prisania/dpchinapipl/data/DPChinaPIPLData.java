/*
 * Gson fills the private fields straight from the JSON by reflection, so parsing needs neither
 * setters nor getters; a missing key leaves 0 or null.
 */
package com.prisania.dpchinapipl.data;

/**
 * The privacy policy data that the PIPL server returns; the JSON keys are the field names.
 */
public class DPChinaPIPLData {
    private int version;
    /**
     * region and urlGlobal can be written through setters but have no getter.
     */
    private String region;
    private String privacyPolicyUrl;
    private String urlGlobal;
    private String urlThirdPartySdkList;
    private String urlUserProfileList;
    private String urlAutoRenewAgreement;

    /**
     * Returns 0 when the JSON lacks a version.
     */
    public int getVersion() { return version; }

    public void setVersion(int version) { this.version = version; }

    public void setRegion(String region) { this.region = region; }

    public String getPrivacyPolicyUrl() { return privacyPolicyUrl; }

    public void setPrivacyPolicyUrl(String url) { this.privacyPolicyUrl = url; }

    public void setUrlGlobal(String url) { this.urlGlobal = url; }

    public String getUrlThirdPartySdkList() { return urlThirdPartySdkList; }

    public String getUrlUserProfileList() { return urlUserProfileList; }

    public String getUrlAutoRenewAgreement() { return urlAutoRenewAgreement; }
}
