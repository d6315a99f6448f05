/* Stand-in for Tobesoft's XPlatform X-API, which no registry serves: only what jcf-ux-xplatform calls. */
package com.tobesoft.xplatform.data;

public class Variable {
    final String name;
    final int type;
    final Object value;

    public Variable(String name, int type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
