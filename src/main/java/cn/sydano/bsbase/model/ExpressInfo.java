/*
 * A serializable value for one express company, with id, name and image. Only select has a setter,
 * so it is the one field callers change after loading.
 */
package cn.sydano.bsbase.model;

import java.io.Serializable;

/**
 * An express company; lists of them are kept in prefs "User"/"expCompanyList" and
 * "userExpCompanyList".
 */
public class ExpressInfo implements Serializable {
    private int expId;
    private String expName;
    private String expImage;
    private boolean select;

    public int getExpId() {
        return expId;
    }

    public String getExpName() {
        return expName;
    }

    public String getExpImage() {
        return expImage;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
