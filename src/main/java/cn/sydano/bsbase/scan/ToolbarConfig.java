/*
 * Plain settings holder read by BaseActivity.setupToolbar; zero and null mean unset.
 */
package cn.sydano.bsbase.scan;

public class ToolbarConfig {
    public boolean showBack;
    public int backIcon;
    public String titleText;
    public int titleResId;
    public String rightText;
    public int rightTextResId;
    public int logoResId;
}
