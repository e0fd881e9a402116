package com.gartetor.loader;

import com.gartetor.to.TDataListNew;

/**
 * Server answer whose data is a plain JSON array: {"result":1,"msg":"...","data":[...]}.
 * The same answer as {@link TDataListNew}, under the name the api interfaces use.
 */
public class Data3<T> extends TDataListNew<T> {
}
