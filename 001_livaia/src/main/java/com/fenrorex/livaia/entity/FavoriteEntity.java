/*
 * Holds one album's fields as plain getters and setters. LivaiaFavoriteDbHelper fills it from a
 * row, while isFavorite lives only in memory. It implements Serializable so it can travel in an
 * Intent or Bundle.
 */
package com.fenrorex.livaia.entity;

import java.io.Serializable;

/**
 * One audio album (a sub-category of a type), as listed and as stored in the liked table.
 */
public class FavoriteEntity implements Serializable {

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
    private String fid;
    private String fname;
    private String name;
    private String img;
    private String description;
    /**
     * No column holds this; LivaiaFavoriteDbHelper.queryAll sets it to true on each row it
     * returns.
     */
    private boolean isFavorite;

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

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsFavorite() {
        return isFavorite;
    }

    public void setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }
}
