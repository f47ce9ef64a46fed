package com.dravario.response;

/**
 * Constants are used under these exact spellings. New ones go at the end so the ordinal() of
 * existing constants stays the same.
 */
public enum ServiceMap{

    JOB, // 项目列表

    JOBINFO, // 人才页面

    CONSTACT, // 通讯录

    NEWFRIEND, // 新的朋友

    USERSHOW, // 个人信息

    COMPANYSHOW, // 项目信息

    APPLYISTJOB, // 申请列表

    GROUP, // 群组

    CHATMESSAGE, // 聊天消息

    CHATTING, // 聊天内容

    ACCEPTCHATMESSAGE, // 接收的聊天消息

    GROUPMEMBER, // 群成员列表

    LOGIN, // 登录

    MYRESUME, // 我的简历

    POSITIONMANAGE, // 岗位管理(发布的岗位)

    INTERVIEWTEMPLATE, // 面试、拒绝通知模板

    APPLYINFO, // 申请信息

    PROJECTINFOSHOW,//申请的项目信息

    COMMENT,//评论

    PUSH,//新推送（岗位比赞或推荐）

    DISCOVER,// 发现

    CREATEPROJECT,//创建项目

    CIRCLE,//朋友圈

    SPEIALISTINFO,//专家详情

    MYREPEIALIST,//我的专家

    CONSULTORDER,//专家订单

    CONSULTMANAGE,//专家管理

    BECOMESPEIALIST,//成为专家

    COLLECTONSPEIALIST,//专家收藏

    CONSULTORDERINFO,//专家订单信息

    PLAYGEEKNIUPRO//精选种子项目

}
