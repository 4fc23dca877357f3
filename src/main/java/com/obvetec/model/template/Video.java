/*
 * A serializable bean of video metadata: an id, URL variants, a thumbnail, a poster and
 * descriptive properties. Duration, size, resolution and file format are kept as free strings and
 * are never parsed here. The upload date is a raw long. Each setter overwrites one field and
 * accepts null, so callers must check for missing values themselves. A Video can be nested inside
 * a Review and is serialized along with it.
 */
package com.obvetec.model.template;

import java.io.Serializable;

public class Video implements Serializable {
    private long id;
    /**
     * All of these stay null until set, and nothing here checks that URLs are well formed.
     */
    private String thumbnail, url, urlSub, hlsUrl, duration, fileFormat, poster, resolution, size;
    /**
     * Reads as 0 when unset, with no unit fixed by this class.
     */
    private long uploadDate;

    public String getDuration() {
        return duration;
    }

    public String getFileFormat() {
        return fileFormat;
    }

    public String getHlsUrl() {
        return hlsUrl;
    }

    public long getId() {
        return id;
    }

    public String getPoster() {
        return poster;
    }

    public String getResolution() {
        return resolution;
    }

    public String getSize() {
        return size;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public long getUploadDate() {
        return uploadDate;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlSub() {
        return urlSub;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setFileFormat(String fileFormat) {
        this.fileFormat = fileFormat;
    }

    public void setHlsUrl(String hlsUrl) {
        this.hlsUrl = hlsUrl;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setUploadDate(long uploadDate) {
        this.uploadDate = uploadDate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUrlSub(String urlSub) {
        this.urlSub = urlSub;
    }
}
