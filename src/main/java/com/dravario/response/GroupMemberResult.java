/*
 * Adds a list of GroupMember entries to BaseResult's status.
 */
package com.dravario.response;

import com.dravario.domain.GroupMember;

import java.util.List;

public class GroupMemberResult extends BaseResult {
    private static final long serialVersionUID = 1L;
    public List<GroupMember> groupMembers;
}
