package com.elnoren.mobile.webapp.table;

import java.util.HashMap;
import java.util.List;

/**
 * The js protocols of the web-app container: protocol name to the class that handles it.
 */
public interface ProtocolTable {

    Class<?> findClass(String name);

    HashMap<String, Class<?>> classMap();

    List<String> listNames();
}
