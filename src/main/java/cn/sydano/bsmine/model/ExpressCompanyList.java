/*
 * Generic wrapper around one list field; the caller's declaration fixes what T is.
 */
package cn.sydano.bsmine.model;

import java.util.List;

/**
 * A reply that lists express companies under "expInfo".
 */
public class ExpressCompanyList<T> {
    private List<T> expInfo;

    public List<T> getExpInfo() {
        return expInfo;
    }
}
