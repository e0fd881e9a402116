/*
 * Describes a class's public fields as a tree: each node holds the class name with slashes in
 * place of dots and one child node per field name. The constructor builds the children eagerly,
 * and getSubParm walks the tree by a dotted field path.
 */
package com.elnoren.util;

import app.lib.reflect.ClassFilter;

import java.lang.reflect.Field;
import java.util.HashMap;

public class JniParm {
    public String className;
    public HashMap<String, JniParm> parms = new HashMap<String, JniParm>();
    public Class<?> parmClass;

    public JniParm(Class<?> parmClass) {
        this.parmClass = parmClass;
        init();
    }

    public JniParm getSubParm(String field) {
        // Follows one segment per dot. For example, "page.text" looks up page under this node and
        // then text under that node; a null path or any missing segment gives null.
        if (null == field) {
            return null;
        }
        String[] fieldArray = field.split("\\.");
        JniParm jniParm = this;
        for (String parmName : fieldArray) {
            jniParm = jniParm.parms.get(parmName);
            if (null == jniParm) {
                return null;
            }
        }
        return jniParm;
    }

    public String getSubParmType(String field) {
        JniParm subJniParm = getSubParm(field);
        // An empty string stands for a path that is not found.
        return subJniParm == null ? "" : subJniParm.className;
    }

    public void init() {
        className = parmClass.getName().replaceAll("\\.", "/");
        // String and classes whose names contain $ become leaves with no described fields.
        if (parmClass.equals(String.class) || parmClass.getName().contains("$")) {
            return;
        }
        for (Field field : this.parmClass.getFields()) {
            Class<?> subParm = field.getType();
            // Array fields are described by their element type.
            if (subParm.isArray()) {
                subParm = subParm.getComponentType();
            }
            if (ClassFilter.isFiltered(subParm) || subParm.equals(parmClass)) {
                continue;
            }

            String fieldName = field.getName();
            // Recurses into each field's type. Fields of the class's own type are skipped above,
            // but a type that reaches itself through other types' fields would recurse without
            // end unless ClassFilter filters it.
            JniParm jniParm = new JniParm(subParm);
            parms.put(fieldName, jniParm);
        }
    }
}
