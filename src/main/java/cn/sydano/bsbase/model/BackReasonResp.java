/*
 * A holder type with one nested entry class of id and reason; toString joins them, e.g. id 3 and
 * reason "damaged" give "3:damaged".
 */
package cn.sydano.bsbase.model;

/**
 * The reasons a parcel can be sent back for.
 */
public class BackReasonResp {

    public static class BackReasonInfo {
        private int id;
        private String reason;

        public int getId() {
            return id;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return id + ":" + reason;
        }
    }
}
