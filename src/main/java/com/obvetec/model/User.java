/*
 * Holds a user's profile as a serializable bean: account identity, contact handles, membership
 * level, gender, location codes, balance, social-login details, tokens and a few flags. Every
 * method is a plain getter or setter with no validation. Some fields start at set values rather
 * than Java defaults: nationality and residence at -1, balance at -10, and hasEmail at true. The
 * profile picture and the social profile picture share one field, so setting either one changes
 * what both getters return. Serialization writes every field, including all three token strings.
 */
package com.obvetec.model;

import app.model2.Gender;
import app.model2.MembershipPlan;

import java.io.Serializable;

public class User implements Serializable {


    private String username;
    private String Email;
    /**
     * Stays null until setLevel is called.
     */
    private MembershipPlan level;
    private String FirstName;
    private String LastName;
    private String City;
    private String Mobile;
    private String Telephone;
    private String Skype;
    private String Viber;
    private String WhatsApp;
    private String ICQ;
    private String YahooID;
    private String Line;
    private String LinkedIn;
    private String broker;
    private Gender gender;
    private String ReferralCode;
    /**
     * nationality and residence start at -1 rather than 0, so an unset value and a value of 0 read
     * differently. Nothing stops a caller from storing -1 or any other int.
     */
    private int nationality = -1;
    private int residence = -1;
    /**
     * isGuest starts false by Java default, and interestSetted starts false explicitly.
     */
    private boolean isGuest;
    private boolean interestSetted = false;
    /**
     * token, refreshToken and socialToken are independent strings. Nothing here replaces one when
     * another changes.
     */
    private String token;
    /**
     * A boxed Long that is null until setUserId runs, so unboxing it before then throws
     * NullPointerException.
     */
    private Long userId;
    /**
     * Starts at -10, not 0, so a never-set balance and a zero balance differ. Any double,
     * including other negatives, can still be stored.
     */
    private double balance = -10;
    private String socialProvider;
    private String socialUserId;
    private String socialProfieURL;
    /**
     * The only picture field. Both getProfilePicture/setProfilePicture and
     * getSocialProfilePicture/setSocialProfilePicture use it. For example, after
     * setSocialProfilePicture("a.png"), getProfilePicture() also returns "a.png".
     */
    private String profilePicture;
    private String socialToken;
    private String role;
    /**
     * Starts true, unlike the other boolean fields, so a new user counts as having an email until
     * setHasEmail(false) runs.
     */
    private boolean hasEmail = true;
    private String refreshToken;

    public double getBalance() {
        return balance;
    }

    public String getBroker() {
        return broker;
    }

    public String getCity() {
        return City;
    }

    public String getEmail() {
        return Email;
    }

    public String getFirstName() {
        return FirstName;
    }

    public Gender getGender() {
        return gender;
    }

    public String getICQ() {
        return ICQ;
    }

    public String getLastName() {
        return LastName;
    }

    public MembershipPlan getLevel() {
        return level;
    }

    public String getLine() {
        return Line;
    }

    public String getLinkedIn() {
        return LinkedIn;
    }

    public String getMobile() {
        return Mobile;
    }

    public int getNationality() {
        return nationality;
    }

    public String getProfilePicture() {
        return profilePicture;
    }

    public String getReferralCode() {
        return ReferralCode;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public int getResidence() {
        return residence;
    }

    public String getRole() {
        return role;
    }

    public String getSkype() {
        return Skype;
    }

    public String getSocialProfieURL() {
        return socialProfieURL;
    }

    /**
     * Reads the shared profilePicture field, the same one getProfilePicture returns.
     */
    public String getSocialProfilePicture() {
        return profilePicture;
    }

    public String getSocialProvider() {
        return socialProvider;
    }

    public String getSocialToken() {
        return socialToken;
    }

    public String getSocialUserId() {
        return socialUserId;
    }

    public String getTelephone() {
        return Telephone;
    }

    public String getToken() {
        return token;
    }

    public Long getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public String getViber() {
        return Viber;
    }

    public String getWhatsApp() {
        return WhatsApp;
    }

    public String getYahooID() {
        return YahooID;
    }

    /**
     * Named hasEmail rather than isHasEmail or getHasEmail. Tools that follow JavaBeans naming
     * rules therefore won't find it as a property getter.
     */
    public boolean hasEmail() {
        return hasEmail;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public boolean isInterestSetted() {
        return interestSetted;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setBroker(String broker) {
        this.broker = broker;
    }

    public void setCity(String city) {
        City = city;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public void setICQ(String ICQ) {
        this.ICQ = ICQ;
    }

    public void setInterestSetted(boolean interestSetted) {
        this.interestSetted = interestSetted;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setLevel(MembershipPlan level) {
        this.level = level;
    }

    public void setLine(String line) {
        Line = line;
    }

    public void setLinkedIn(String linkedIn) {
        LinkedIn = linkedIn;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public void setNationality(int nationality) {
        this.nationality = nationality;
    }

    public void setProfilePicture(String profilePicture) {
        this.profilePicture = profilePicture;
    }

    public void setReferralCode(String referralCode) {
        ReferralCode = referralCode;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setResidence(int residence) {
        this.residence = residence;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setSkype(String skype) {
        Skype = skype;
    }

    public void setSocialProfieURL(String socialProfieURL) {
        this.socialProfieURL = socialProfieURL;
    }

    /**
     * Writes the shared profilePicture field, replacing any value stored through
     * setProfilePicture.
     */
    public void setSocialProfilePicture(String socialProfilePicture) {
        this.profilePicture = socialProfilePicture;
    }

    public void setSocialProvider(String socialProvider) {
        this.socialProvider = socialProvider;
    }

    public void setSocialToken(String socialToken) {
        this.socialToken = socialToken;
    }

    public void setSocialUserId(String socialUserId) {
        this.socialUserId = socialUserId;
    }

    public void setTelephone(String telephone) {
        Telephone = telephone;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setViber(String viber) {
        Viber = viber;
    }

    public void setWhatsApp(String whatsApp) {
        WhatsApp = whatsApp;
    }

    public void setYahooID(String yahooID) {
        YahooID = yahooID;
    }
}
