/*
 * An abstract, serializable bean that holds one review's data: text sections, image fields, URLs,
 * ratings, timestamps, flags and an optional video. Jackson can fill it through the setters and
 * read it through the getters. Each accessor only reads or writes its own field, with no checks or
 * conversion, so fields are independent and null or zero values are kept as given. Each concrete
 * subclass reports its category through getType.
 */
package com.obvetec.model.template;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Map;

/**
 * With ignoreUnknown set, Jackson skips JSON properties that have no matching setter instead of
 * failing the whole read, so extra keys in input are dropped silently.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Review implements Serializable {
    /**
     * These are stored as raw strings and never parsed here; each stays null until its setter
     * runs, and setting a text field never touches its companion images field.
     */
    private String accounts, accountsImages, advantage, advantageImages, cashBack,
            companyImages, companyInfo,contact, contactImages, description, featuredImage, focusKeyWord,
            foundationTime, headquarter, languages, languagesImages, logoUrl, moving,
            platform, platformsImages, postTitle, postUrl,
            rebate, regulatedBy, seoTitle, shortenUrl,
            visitUrl, website, withdraw, withdrawImages;

    private Language language;
    /**
     * Unset longs read as 0. The time fields are plain numbers with no unit or time zone enforced
     * in this class.
     */
    private long id, modifiedTime, postId, publishedTime;
    /**
     * The setter keeps the caller's map reference and the getter hands back that same map, so
     * changes made on either side are seen through this review.
     */
    private Map<String, Boolean> detailsTax;
    /**
     * Unset ratings and the deposit read as 0, and any int is accepted, including negatives.
     */
    private int companyStatus, minDeposit, pforexRate, userRate, rate;
    private PostStatus status;

    /**
     * Video also implements Serializable, so an attached video can be written along with the
     * review when the review is serialized.
     */
    private Video video;

    /**
     * Exposed as isRegulated, so the bean property name is regulated. It is not derived from
     * regulatedBy, and the two can disagree.
     */
    private boolean regulated;

    /**
     * There is no backing field: each concrete subclass fixes its category, so Jackson can write
     * it out but has no setter to read it back in.
     */
    public abstract ReviewType getType();

    public String getAccounts() {
        return accounts;
    }

    public String getAccountsImages() {
        return accountsImages;
    }

    public String getAdvantage() {
        return advantage;
    }

    public String getAdvantageImages() {
        return advantageImages;
    }

    public String getCashBack() {
        return cashBack;
    }

    public String getCompanyImages() {
        return companyImages;
    }

    public String getCompanyInfo() {
        return companyInfo;
    }

    public int getCompanyStatus() {
        return companyStatus;
    }

    public String getContact() {
        return contact;
    }

    public String getContactImages() {
        return contactImages;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns the live map, not a copy; it is null unless setDetailsTax was called.
     */
    public Map<String, Boolean> getDetailsTax() {
        return detailsTax;
    }

    public String getFeaturedImage() {
        return featuredImage;
    }

    public String getFocusKeyWord() {
        return focusKeyWord;
    }

    public String getFoundationTime() {
        return foundationTime;
    }

    public String getHeadquarter() {
        return headquarter;
    }

    public long getId() {
        return id;
    }

    public Language getLanguage() {
        return language;
    }

    public String getLanguages() {
        return languages;
    }

    public String getLanguagesImages() {
        return languagesImages;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getMinDeposit() {
        return minDeposit;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getMoving() {
        return moving;
    }

    public int getPforexRate() {
        return pforexRate;
    }

    public String getPlatform() {
        return platform;
    }

    public String getPlatformsImages() {
        return platformsImages;
    }

    public long getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public long getPublishedTime() {
        return publishedTime;
    }

    public int getRate() {
        return rate;
    }

    public String getRebate() {
        return rebate;
    }

    public String getRegulatedBy() {
        return regulatedBy;
    }

    public String getSeoTitle() {
        return seoTitle;
    }

    public String getShortenUrl() {
        return shortenUrl;
    }

    public PostStatus getStatus() {
        return status;
    }

    public int getUserRate() {
        return userRate;
    }

    public Video getVideo() {
        return video;
    }

    public String getVisitUrl() {
        return visitUrl;
    }

    public String getWebsite() {
        return website;
    }

    public String getWithdraw() {
        return withdraw;
    }

    public String getWithdrawImages() {
        return withdrawImages;
    }

    public boolean isRegulated() {
        return regulated;
    }

    /**
     * Like every setter below, this overwrites the field directly and accepts null.
     */
    public void setAccounts(String accounts) {
        this.accounts = accounts;
    }

    public void setAccountsImages(String accountsImages) {
        this.accountsImages = accountsImages;
    }

    public void setAdvantage(String advantage) {
        this.advantage = advantage;
    }

    public void setAdvantageImages(String advantageImages) {
        this.advantageImages = advantageImages;
    }

    public void setCashBack(String cashBack) {
        this.cashBack = cashBack;
    }

    public void setCompanyImages(String companyImages) {
        this.companyImages = companyImages;
    }

    public void setCompanyInfo(String companyInfo) {
        this.companyInfo = companyInfo;
    }

    public void setCompanyStatus(int companyStatus) {
        this.companyStatus = companyStatus;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setContactImages(String contactImages) {
        this.contactImages = contactImages;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The map is stored as-is, so a later change to the caller's map changes this review's details
     * too.
     */
    public void setDetailsTax(Map<String, Boolean> detailsTax) {
        this.detailsTax = detailsTax;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public void setFocusKeyWord(String focusKeyWord) {
        this.focusKeyWord = focusKeyWord;
    }

    public void setFoundationTime(String foundationTime) {
        this.foundationTime = foundationTime;
    }

    public void setHeadquarter(String headquarter) {
        this.headquarter = headquarter;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setLanguagesImages(String languagesImages) {
        this.languagesImages = languagesImages;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setMinDeposit(int minDeposit) {
        this.minDeposit = minDeposit;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public void setMoving(String moving) {
        this.moving = moving;
    }

    public void setPforexRate(int pforexRate) {
        this.pforexRate = pforexRate;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setPlatformsImages(String platformsImages) {
        this.platformsImages = platformsImages;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public void setPostTitle(String postTitle) {
        this.postTitle = postTitle;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setPublishedTime(long publishedTime) {
        this.publishedTime = publishedTime;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    /**
     * Only the flag changes; regulatedBy is left untouched.
     */
    public void setRegulated(boolean regulated) {
        this.regulated = regulated;
    }

    public void setRegulatedBy(String regulatedBy) {
        this.regulatedBy = regulatedBy;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public void setShortenUrl(String shortenUrl) {
        this.shortenUrl = shortenUrl;
    }

    public void setStatus(PostStatus status) {
        this.status = status;
    }

    public void setUserRate(int userRate) {
        this.userRate = userRate;
    }

    /**
     * Replaces the whole video reference, and passing null clears it.
     */
    public void setVideo(Video video) {
        this.video = video;
    }

    public void setVisitUrl(String visitUrl) {
        this.visitUrl = visitUrl;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setWithdraw(String withdraw) {
        this.withdraw = withdraw;
    }

    public void setWithdrawImages(String withdrawImages) {
        this.withdrawImages = withdrawImages;
    }
}
