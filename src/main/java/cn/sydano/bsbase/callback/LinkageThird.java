/*
 * Leaf level of a linkage item, adding nothing beyond id and name.
 */
package cn.sydano.bsbase.callback;

public interface LinkageThird extends LinkageItem {
}
