/*
 * Serializable item exposing a name; base of the linkage item interfaces.
 */
package cn.sydano.bsbase.callback;

import java.io.Serializable;

public interface WheelItem extends Serializable {
    String getName();
}
