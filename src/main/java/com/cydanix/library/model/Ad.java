package com.cydanix.library.model;

/**
 * A row meaning "an ad goes here". It keeps the id of the ad shown in it, so a later bind shows
 * the same ad again.
 */
public class Ad {

    private String adId;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }
}
