/*
 * Banner item with a target url and a picture. picSource and picResId have getters but no setters,
 * so they keep their default of 0 unless something outside these setters fills them.
 */
package com.alvavia.cointrade.bean;

/**
 * 首页banner广告
 */
public class Notice {

    private String url;
    private String pic;
    /** 图片来源：0网络图片，1本地资源，2存储卡图片 */
    private int picSource;
    /** 本地图片的资源id */
    private int picResId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPicSource() {
        return picSource;
    }

    public int getPicResId() {
        return picResId;
    }
}
