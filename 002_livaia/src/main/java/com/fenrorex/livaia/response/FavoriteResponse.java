package com.fenrorex.livaia.response;

import java.util.List;

/**
 * Favourite channel list; the channels have the same shape as the sign-in answer's favourites.
 */
public class FavoriteResponse {

    private int success;
    private List<LoginRes.FavoriteBean.CategoryBean> category;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public List<LoginRes.FavoriteBean.CategoryBean> getCategory() {
        return category;
    }

    public void setCategory(List<LoginRes.FavoriteBean.CategoryBean> category) {
        this.category = category;
    }
}
