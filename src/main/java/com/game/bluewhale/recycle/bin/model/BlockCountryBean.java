/*
 * Mutable data holder for a response made of a numeric code, a message and a list of Data entries.
 * Each Data entry holds an id, a channel, a title, three country strings, a creator and a remark.
 * It offers only getters and setters, with no validation or parsing.
 */
package com.game.bluewhale.recycle.bin.model;

import java.util.List;

public class BlockCountryBean {

    /**
     * Defaults to 0, and msg and data default to null, until set.
     */
    private int code;
    private String msg;
    /**
     * getData returns this same list reference, so changes made through it change the bean.
     */
    private List<Data> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<Data> getData() {
        return data;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so creating one directly in Java needs an enclosing
     * BlockCountryBean instance.
     */
    public class Data {

        private int id;
        private String channel;
        private String texttitle;
        /**
         * The three country fields are kept as single raw strings; nothing here splits or
         * interprets them.
         */
        private String shieldCountry;
        private String noSubCountry;
        private String noAdsCountry;
        private String createBy;
        private String remark;

        public int getId() {
            return id;
        }

        public String getChannel() {
            return channel;
        }

        public String getTexttitle() {
            return texttitle;
        }

        public String getShieldCountry() {
            return shieldCountry;
        }

        public String getNoSubCountry() {
            return noSubCountry;
        }

        public String getNoAdsCountry() {
            return noAdsCountry;
        }

        public String getCreateBy() {
            return createBy;
        }

        public String getRemark() {
            return remark;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setTexttitle(String texttitle) {
            this.texttitle = texttitle;
        }

        public void setShieldCountry(String shieldCountry) {
            this.shieldCountry = shieldCountry;
        }

        public void setNoSubCountry(String noSubCountry) {
            this.noSubCountry = noSubCountry;
        }

        public void setNoAdsCountry(String noAdsCountry) {
            this.noAdsCountry = noAdsCountry;
        }

        public void setCreateBy(String createBy) {
            this.createBy = createBy;
        }

        public void setRemark(String remark) {
            this.remark = remark;
        }
    }
}
