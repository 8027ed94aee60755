/*
 * Maps status labels to code strings for subclasses of the base activity. toExpressStatusCode
 * returns an empty string when no label matches, while toSyncCode falls back to "3".
 */
package cn.sydano.bsindex.activity;

import cn.sydano.bsbase.core.BaseActivity;

public abstract class BaseIndexActivity extends BaseActivity {

    //状态的转换
    public String toExpressStatusCode(String status) {
        // An unmatched label leaves the code empty, so callers get "" rather than null; a null
        // status throws NullPointerException at the switch.
        String code = "";
        switch (status) {
            case "\u672a\u5230\u8d27":
                code = "120";
                break;
            case "\u5f85\u5165\u5e93":
                code = "245";
                break;
            case "\u5728\u5e93":
                code = "122";
                break;
            case "\u59a5\u6295\u7b7e\u6536":
                code = "126";
                break;
            case "\u6d3e\u9001\u4e2d":
                code = "124";
                break;
            case "\u9ea6\u5ba2\u914d\u9001\u4e2d":
                code = "125";
                break;
            case "\u5df2\u9000\u4ef6":
                code = "246";
                break;
            case "\u62d2\u6536\u5728\u5e93":
                code = "128";
                break;
            case "\u62d2\u6536\u79bb\u5e93":
                code = "130";
                break;
            case "\u6ede\u7559":
                code = "225";
                break;
        }
        return code;
    }

    public String toSyncCode(String status){
        // Any label outside the four cases yields "3", and as with the other switch a null status
        // throws NullPointerException.
        String syncCode = "3";
        switch (status){
            case "未发送":syncCode = "-1";break;
            case "已发送":syncCode = "0";break;
            case "通知成功":syncCode = "1";break;
            case "通知失败":syncCode = "2";break;
        }
        return syncCode;
    }
}
