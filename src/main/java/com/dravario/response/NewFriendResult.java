/*
 * Adds a list of NewFriend entries named friends.
 */
package com.dravario.response;

import com.dravario.domain.NewFriend;

import java.util.List;

public class NewFriendResult extends BaseResult{
    private static final long serialVersionUID = 1L;
    public List<NewFriend> friends;
}
