package com.gartetor.to;

import com.gartetor.loader.ListData;

/**
 * The data of a dynamic (activity feed) answer: one page of items with the index_updateTime and
 * index_Id cursor that the next page request sends back.
 */
public class TDynamicList<T> extends ListData<T> {
}
