/*
 * Holds one channel's fields as plain getters and setters, filled from a row by
 * RadikoFavoriteDbHelper. It implements Serializable, and LiveFragment sends whole lists of it to
 * the program screen. LiveFragment also sets played and playing from the audio service, so a list
 * sent on carries those flags too.
 */
package com.fenrorex.livaia.entity;

import java.io.Serializable;

/**
 * One radio channel, as listed and as stored in the favourites table. played/playing are UI flags
 * for the rows and are not stored.
 */
public class RadikoFavoriteEntity implements Serializable {

    /**
     * Fixed, so serialized copies stay readable as long as the field layout does not change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Null until the object is read back from the database, which sets it from the autoincrement
     * _id.
     */
    private Long id;
    private String favoriteid;
    private String name;
    private String img;
    private String url;
    private String day;
    private String description;
    /**
     * An Integer rather than an int, so a missing sort stays null through insert and queryAll
     * instead of turning into 0.
     */
    private Integer sort;
    private boolean isFavorite;
    /**
     * Set by LiveFragment on the single row whose favoriteid equals the service's play id.
     */
    private boolean played;
    /**
     * True only when played is true and the service is playing, so a selected but paused row has
     * played set and playing cleared.
     */
    private boolean playing;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFavoriteid() {
        return favoriteid;
    }

    public void setFavoriteid(String favoriteid) {
        this.favoriteid = favoriteid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isPlayed() {
        return played;
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
