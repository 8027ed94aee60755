/*
 * First level of a linkage item, holding its second-level children.
 */
package cn.sydano.bsbase.callback;

import java.util.List;

public interface LinkageFirst<Snd> extends LinkageItem {
    List<Snd> getSeconds();
}
