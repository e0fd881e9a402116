package com.gartetor.loader;

import com.gartetor.to.TData;

/**
 * Server answer with one page of a list:
 * {"result":1,"msg":"...","errorMsg":"...","data":{"list":[...],"page":1,"allCount":...}}.
 */
public class Data2<T> extends TData<ListData<T>> {
}
