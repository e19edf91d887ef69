package model;

import app.util.TimeUtil;

/**
 * One conference row as ScheduleDao reads it. Dates are the ISO strings stored by the Downloader.
 */
public class Conference {
    private String uniqueId;
    private String name;
    private String shortName;
    private String startDate;
    private String endDate;
    private boolean sessionDatesFinalised;
    private String websiteUrl;
    private String twitterAccount;
    private String hashtag;
    private String street;
    private String zipCode;
    private String city;
    private String locationName;
    private String locationLat;
    private String locationLong;
    private String imageUrl;

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * Feedback is taken until the conference ends.
     */
    public String getFeedbackDeadline() {
        return endDate;
    }

    /**
     * False while the session dates are not final; the schedule then shows one "date TBA" page.
     */
    public boolean hasTracks() {
        return sessionDatesFinalised;
    }

    public void setSessionDatesFinalised(boolean sessionDatesFinalised) {
        this.sessionDatesFinalised = sessionDatesFinalised;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getTwitter() {
        return twitterAccount;
    }

    public void setTwitterAccount(String twitterAccount) {
        this.twitterAccount = twitterAccount;
    }

    public void setHashtag(String hashtag) {
        this.hashtag = hashtag;
    }

    public String getState() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostalCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getVenueName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getLatitude() {
        return locationLat;
    }

    public void setLocationLat(String locationLat) {
        this.locationLat = locationLat;
    }

    public String getLongitude() {
        return locationLong;
    }

    public void setLocationLong(String locationLong) {
        this.locationLong = locationLong;
    }

    public String getFloorplanUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Tickets are sold until the conference starts.
     */
    public boolean isTicketSaleClosed() {
        return !TimeUtil.isDateBeforeNow(startDate);
    }
}
