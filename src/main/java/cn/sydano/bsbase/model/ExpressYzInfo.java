/*
 * A wrapper around a list of ExpArrayBean entries, each naming an express company with a
 * verificationCode string.
 */
package cn.sydano.bsbase.model;

import java.util.List;

/**
 * The express companies with the pattern their waybill numbers match (assets/express.json).
 */
public class ExpressYzInfo {
    private List<ExpArrayBean> expArray;

    public List<ExpArrayBean> getExpArray() {
        return expArray;
    }

    public static class ExpArrayBean {
        /**
         * expId is a String here, unlike the int expId of ExpressInfo, so matching the two needs a
         * conversion.
         */
        private String expId;
        private String expName;
        /**
         * verificationCode has no setter, unlike expId and expName.
         */
        private String verificationCode;

        public String getExpId() {
            return expId;
        }

        public void setExpId(String expId) {
            this.expId = expId;
        }

        public String getExpName() {
            return expName;
        }

        public void setExpName(String expName) {
            this.expName = expName;
        }

        public String getVerificationCode() {
            return verificationCode;
        }
    }
}
