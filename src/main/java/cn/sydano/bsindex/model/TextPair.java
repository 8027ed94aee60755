/*
 * Immutable pair of strings, fixed by the constructor and read through getFirst and getSecond; no
 * setters exist.
 */
package cn.sydano.bsindex.model;

public class TextPair {
    private String first;
    private String second;

    /**
     * The parameter named value becomes the second element.
     */
    public TextPair(String first, String value) {
        this.first = first;
        this.second = value;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
