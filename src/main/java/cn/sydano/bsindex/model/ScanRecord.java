package cn.sydano.bsindex.model;

/**
 * Mutable bean. The four edges, width and height are set independently; nothing here keeps left ≤
 * right or top ≤ bottom, or ties width and height to the edges. Ints read 0 until set.
 */
public class ScanRecord {
    private  String name;
    private  String code;
    private  int width;
    private  int height;
    private  int left;
    private  int top;
    private  int right;
    private  int bottom;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }
}
