/*
 * Second level of a linkage item, holding its third-level children.
 */
package cn.sydano.bsbase.callback;

import java.util.List;

public interface LinkageSecond<Trd> extends LinkageItem {
    List<Trd> getThirds();
}
