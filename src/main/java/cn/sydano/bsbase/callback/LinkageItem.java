/*
 * Named item from WheelItem that also exposes an identifier.
 */
package cn.sydano.bsbase.callback;

public interface LinkageItem extends WheelItem {
    Object getId();
}
