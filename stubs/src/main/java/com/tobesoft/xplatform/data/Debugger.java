/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

import java.util.Iterator;

public class Debugger {
    /** @return the variables and the rows of each DataSet, a line each */
    public String detail(PlatformData data) {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = data.getVariableList().variables.values().iterator(); it.hasNext();) {
            Variable variable = (Variable) it.next();
            sb.append(variable.name).append('=').append(variable.value).append('\n');
        }
        for (int i = 0; i < data.getDataSetList().size(); i++) {
            DataSet dataSet = data.getDataSetList().get(i);
            sb.append("DataSet ").append(dataSet.getName()).append('\n');
            for (int row = 0; row < dataSet.getRowCount(); row++) {
                sb.append(' ').append(row).append(':');
                for (int column = 0; column < dataSet.getColumnCount(); column++) {
                    sb.append(' ').append(dataSet.getColumn(column).name).append('=').append(dataSet.getObject(row, column));
                }
                sb.append('\n');
            }
        }
        return sb.toString();
    }
}
