/*
 * Bean for the details screen: the Onloan fields plus a tag, text blocks, a term and a refund
 * type. As a subclass, it can be used wherever an Onloan is expected.
 */
package com.alvavia.cointrade.bean;

/**
 * 信贷产品详情：产品字段之外的标签、说明、期限和还款方式
 */
public class OnloanDetails extends Onloan {

    /**
     * The details test expects one product's tag to fill a single label and another's to fill
     * three.
     */
    private String tag;
    private String conditions;
    private String materials;
    private String remarks;
    private String term;
    /**
     * A numeric code that the details test expects to be shown as a name, such as 等额本息 or 一次性还本付息.
     */
    private int refundType;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getConditions() {
        return conditions;
    }

    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    public String getMaterials() {
        return materials;
    }

    public void setMaterials(String materials) {
        this.materials = materials;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public int getRefundType() {
        return refundType;
    }

    public void setRefundType(int refundType) {
        this.refundType = refundType;
    }
}
