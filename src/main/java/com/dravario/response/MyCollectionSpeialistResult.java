/*
 * Adds a list of CollectionMySpeialist entries to the status inherited from BaseResult.
 */
package com.dravario.response;

import com.dravario.domain.CollectionMySpeialist;

import java.util.List;

public class MyCollectionSpeialistResult extends BaseResult{
    private static final long serialVersionUID = 1L;

    public List<CollectionMySpeialist> collectionMySpeialists;
}
