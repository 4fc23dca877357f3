/*
 * Serializable record of one education post, holding content text, SEO and URL fields, publish and
 * modify times, a language, a device, a status and a video. Each field has a plain getter and
 * setter. As a TypedItem it reports view type 0.
 */
package com.obvetec.model.template;

import app.model.TypedItem;

import java.io.Serializable;
import java.util.List;

public class Education implements Serializable,TypedItem {
    /**
     * category and type are bare ints that nothing here checks; status is tracked separately as a
     * PostStatus.
     */
    private int category;
    private String content;
    /**
     * Both dates are raw long values passed in and out as given. This class fixes no unit or time
     * zone and does not check that datePublished is before dateModified.
     */
    private long dateModified;
    private long datePublished;
    private String description;
    /**
     * Java serialization of an Education also writes this object, so Device, PostStatus and Video
     * must be Serializable too, or writing it throws NotSerializableException.
     */
    private Device device;
    private long id;
    /**
     * May be null, for example when it is set from Language.findByCode with a code that has no
     * constant.
     */
    private Language language;
    private String level;
    private String objectives;
    /**
     * The list reference is stored and returned as given, so a caller that changes it changes this
     * object's list too.
     */
    private List<String> patternTypes;
    private String postUrl;
    private String prerequisite;
    private String seoTitle;
    private int sessionNumber;
    private String slug;
    private PostStatus status;
    private String title;
    private String topics;
    private int type;
    private Video video;

    public int getCategory() {
        return category;
    }

    public String getContent() {
        return content;
    }

    public long getDateModified() {
        return dateModified;
    }

    public long getDatePublished() {
        return datePublished;
    }

    public String getDescription() {
        return description;
    }

    public Device getDevice() {
        return device;
    }

    public long getId() {
        return id;
    }

    public Language getLanguage() {
        return language;
    }

    public String getLevel() {
        return level;
    }

    public String getObjectives() {
        return objectives;
    }

    public List<String> getPatternTypes() {
        return patternTypes;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public String getPrerequisite() {
        return prerequisite;
    }

    public String getSeoTitle() {
        return seoTitle;
    }

    public int getSessionNumber() {
        return sessionNumber;
    }

    public String getSlug() {
        return slug;
    }

    public PostStatus getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getTopics() {
        return topics;
    }

    public int getType() {
        return type;
    }

    public Video getVideo() {
        return video;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDateModified(long dateModified) {
        this.dateModified = dateModified;
    }

    public void setDatePublished(long datePublished) {
        this.datePublished = datePublished;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public void setObjectives(String objectives) {
        this.objectives = objectives;
    }

    public void setPatternTypes(List<String> patternTypes) {
        this.patternTypes = patternTypes;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setPrerequisite(String prerequisite) {
        this.prerequisite = prerequisite;
    }

    public void setSeoTitle(String seoTitle) {
        this.seoTitle = seoTitle;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setStatus(PostStatus status) {
        this.status = status;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopics(String topics) {
        this.topics = topics;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    /**
     * Returns 0 whatever type or category hold; neither field is consulted.
     */
    @Override
    public int getViewType() {
        return 0;
    }
}
