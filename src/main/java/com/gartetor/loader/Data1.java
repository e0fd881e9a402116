package com.gartetor.loader;

import com.gartetor.to.TData;

/**
 * Server answer with a data object: {"result":1,"msg":"...","errorMsg":"...","data":{...}}.
 * The same answer as {@link TData}, under the name the loaders and api interfaces use.
 */
public class Data1<T> extends TData<T> {
}
