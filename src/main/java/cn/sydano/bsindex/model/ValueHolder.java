/*
 * Wraps one int, fixed at construction and read only through getValue.
 */
package cn.sydano.bsindex.model;

public class ValueHolder {
        private int value;
        public ValueHolder(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
