/*
 * Mutable bean holding an int number, a label, a detail text and an int rank, each with a getter
 * and a setter. The ints read 0 and the strings read null until they are set.
 */
package cn.sydano.bsindex.model;

public class Detail {
    private int number;
    private String label;
    private String detail;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }


    public int getRank() {
        return rank;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * The rank field is declared after its getter, which Java allows; field order has no effect on
     * behavior.
     */
    private int rank;

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getDetail() {
        return detail;
    }
}
