/*
 * A generic page holder: list carries the rows of type T, curPage and totalPages place the page,
 * and four int counters give totals per notice state.
 */
package cn.sydano.bsbase.model;

import java.util.ArrayList;

/**
 * One page of an order search, with the counts per notice state.
 */
public class SearchOrderModel<T> {
    /**
     * Null until something sets it, so callers should check getList before iterating.
     */
    private ArrayList<T> list;
    private int totalPages;
    private int curPage;
    private int noTice;
    private int sendTice;
    private int scuessTice;
    private int fileTice;

    public ArrayList<T> getList() {
        return list;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getCurPage() {
        return curPage;
    }

    public int getNoTice() {
        return noTice;
    }

    public int getSendTice() {
        return sendTice;
    }

    public int getScuessTice() {
        return scuessTice;
    }

    public int getFileTice() {
        return fileTice;
    }
}
