/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class VariableList {
    final Map variables = new LinkedHashMap();

    /** The value goes out as a string variable. */
    public void add(String name, Object value) {
        add(new Variable(name, 2, value));
    }

    void add(Variable variable) {
        variables.put(variable.name, variable);
    }

    public int size() {
        return variables.size();
    }

    public Object getObject(String name) {
        Variable variable = (Variable) variables.get(name);
        return variable == null ? null : variable.value;
    }
}
