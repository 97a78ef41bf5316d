/*
 * Models one user asset record by id and comment, with an embedded DigitalGoods that holds the
 * good's name, tag and count as strings.
 */
package com.mg.usercentersdk.platform.model;

/**
 * 用户资产：一条资产记录及其数字商品
 */
public class AssetsInfo {
    private String id;
    private String comment;
    /**
     * Final and created with the record, so getDigitalGoods never returns null and the goods
     * fields are set through it.
     */
    private final DigitalGoods digitalGoods = new DigitalGoods();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public DigitalGoods getDigitalGoods() {
        return digitalGoods;
    }

    public static class DigitalGoods {
        private String name;
        private String tag;
        /**
         * The count is kept as text, so it must be parsed before any arithmetic.
         */
        private String count;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }
    }
}
