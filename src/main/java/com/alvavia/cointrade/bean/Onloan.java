/*
 * Loan product bean that LoanRecord and OnloanDetails extend. Because it is Serializable, a whole
 * instance can travel as an Intent extra, as the details test does under the key "onloan".
 */
package com.alvavia.cointrade.bean;

import java.io.Serializable;

/**
 * 信贷产品，以"onloan"传给详情页
 */
public class Onloan implements Serializable {

    /**
     * Product id. The details test opens id 3 and expects the apply page at baseUrl + /page/3.
     */
    private int id;
    private String title;
    private String subTitle;
    private String bannerImg;
    private String bannerUrl;
    /**
     * A bare number whose period is given by rateUnit; the details test expects them joined as
     * text like 0.8%/月.
     */
    private double rate;
    private String rateUnit;
    /**
     * Bounds of the amount range, which the details test expects shown joined by a dash, e.g.
     * 50000—300000.
     */
    private int moneyMin;
    private int moneyMax;
    /**
     * Count as supplied with the product; nothing in this class changes it.
     */
    private int clickCount;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public String getRateUnit() {
        return rateUnit;
    }

    public void setRateUnit(String rateUnit) {
        this.rateUnit = rateUnit;
    }

    public int getMoneyMin() {
        return moneyMin;
    }

    public void setMoneyMin(int moneyMin) {
        this.moneyMin = moneyMin;
    }

    public int getMoneyMax() {
        return moneyMax;
    }

    public void setMoneyMax(int moneyMax) {
        this.moneyMax = moneyMax;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }
}
