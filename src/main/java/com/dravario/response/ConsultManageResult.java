package com.dravario.response;

import com.dravario.domain.ItemList;

import java.util.List;

/**
 * Wraps a list of ItemList entries.
 */
public class ConsultManageResult extends BaseResult{
    private static final long serialVersionUID = 1L;

    public List<ItemList> itemLists;
}
