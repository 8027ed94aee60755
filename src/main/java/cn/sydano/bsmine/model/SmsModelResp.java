/*
 * Read-only reply holding a status code, a message and the list of templates. Each template is a
 * nested SmsModelInfo with its id, name, text and an in-use marker. Nothing here sets the fields.
 */
package cn.sydano.bsmine.model;

import java.util.List;

/**
 * The reply that lists the shop's SMS templates.
 */
public class SmsModelResp {
    private int code;
    private String msg;
    /**
     * May hold any number of templates; this class neither checks that there are any nor that only
     * one is in use.
     */
    private List<SmsModelInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public List<SmsModelInfo> getData() {
        return data;
    }

    /**
     * One template; isUsed is 1 for the shop's default one.
     */
    public static class SmsModelInfo {
        private String templateId;
        private String templateName;
        private String content;
        /**
         * An int, not a boolean, so test it with == 1.
         */
        private int isUsed;

        public String getTemplateId() {
            return templateId;
        }

        public String getTemplateName() {
            return templateName;
        }

        public String getContent() {
            return content;
        }

        public int getIsUsed() {
            return isUsed;
        }
    }
}
