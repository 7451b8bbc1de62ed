/*
 * Product bean that adds the time it was viewed and inherits every Onloan field.
 */
package com.alvavia.cointrade.bean;

/**
 * 浏览记录：浏览过的信贷产品及浏览时间
 */
public class LoanRecord extends Onloan {

    /** 浏览时间，单位秒 */
    private long createTime;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
