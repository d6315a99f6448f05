/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

public class PlatformData {
    private DataSetList dataSetList = new DataSetList();
    private VariableList variableList = new VariableList();

    /** @return the named DataSet, or null */
    public DataSet getDataSet(String name) {
        for (int i = 0; i < dataSetList.size(); i++) {
            if (dataSetList.get(i).getName().equals(name)) {
                return dataSetList.get(i);
            }
        }
        return null;
    }

    public DataSetList getDataSetList() {
        return dataSetList;
    }

    public void setDataSetList(DataSetList dataSetList) {
        this.dataSetList = dataSetList;
    }

    public void addDataSet(DataSet dataSet) {
        dataSetList.add(dataSet);
    }

    public VariableList getVariableList() {
        return variableList;
    }

    public void setVariableList(VariableList variableList) {
        this.variableList = variableList;
    }

    public void addVariable(Variable variable) {
        variableList.add(variable);
    }
}
