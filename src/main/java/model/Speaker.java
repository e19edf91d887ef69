package model;

public class Speaker {
    private final String uniqueId;
    private String firstName;
    private String lastName;
    private String details;
    private String company;
    private String imageUrl;

    public Speaker(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public String getSpeakerId() {
        return uniqueId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name, separated by a space.
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPhotoUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
