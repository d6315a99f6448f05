/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

import java.util.ArrayList;
import java.util.List;

public class DataSetList {
    private final List list = new ArrayList();

    public void add(DataSet dataSet) {
        list.add(dataSet);
    }

    public int size() {
        return list.size();
    }

    public DataSet get(int index) {
        return (DataSet) list.get(index);
    }
}
