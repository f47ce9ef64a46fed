/*
 * Turns a raw JSON response string into the typed result object for the service named by a
 * ServiceMap value, or into null. It first checks the body for a server error message; if there is
 * one, it shows the message as a toast through the Context stored by setContext and returns null.
 * Otherwise a switch picks how to map the body. Some cases read named keys from the parsed
 * top-level object and fill list or object fields, while others bind the whole string to the
 * result class. Any exception during mapping yields null.
 */
package com.dravario.response;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dravario.domain.AcceptChatMessage;
import com.dravario.domain.ApplyJobList;
import com.dravario.domain.Chatting;
import com.dravario.domain.Circle;
import com.dravario.domain.CollectionMySpeialist;
import com.dravario.domain.CompanyBaseInfo;
import com.dravario.domain.CompanyFounder;
import com.dravario.domain.ConsultOrder;
import com.dravario.domain.EduExperience;
import com.dravario.domain.GroupMember;
import com.dravario.domain.InterviewTemplate;
import com.dravario.domain.ItemList;
import com.dravario.domain.MySpeialist;
import com.dravario.domain.NewFriend;
import com.dravario.domain.PositionManger;
import com.dravario.domain.Project;
import com.dravario.domain.PushData;
import com.dravario.domain.RefuseTemplate;
import com.dravario.domain.SortModel;
import com.dravario.domain.SpeialistPublic;
import com.dravario.domain.TopList;
import com.dravario.domain.WorkExperience;

import java.util.List;

public class ResponseParser {

    /**
     * Shared by every call of parseResponse. While it is null, error messages are not shown, but
     * an error response still returns null.
     */
    private static Context context = null;

    /**
     * Must be called before parseResponse for error toasts to appear; the Context is kept in a
     * static field, so it stays in use for every later call until replaced.
     */
    public static void setContext(Context context) {
        ResponseParser.context = context;
    }

    /**
     * Returns null in several cases: for an error response, for a ServiceMap with no case, for a
     * null serviceMap (switching on null throws, and the second catch turns that into null), and
     * whenever mapping throws. Callers must check for null before casting to the expected
     * BaseResult subclass.
     */
    public static BaseResult parseResponse(ServiceMap serviceMap, String jsonStr)
    {
        // Starts as an empty object so that, if JSON.parseObject throws at the next step, the
        // switch below still reads from an object instead of a null reference.
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject = JSON.parseObject(jsonStr);
            ErrorResult errorResult = new ErrorResult();
            // The same string is parsed a second time, now bound to ErrorResult, only to check its
            // error_msg field. A normal response has no error_msg, so it stays empty and parsing
            // goes on.
            errorResult = JSONObject.parseObject(jsonStr, ErrorResult.class);
            // a server-side error message is shown to the user and ends parsing
            if (!TextUtils.isEmpty(errorResult.error_msg))
            {
                if (context != null)
                {
                    Toast.makeText(context, errorResult.error_msg, 2).show();
                }
                // Returning here means the switch never runs, so an error response gives no result
                // even when the rest of its body could have been mapped.
                return null;
            }
        } catch (Exception e)
        {
            // Exceptions from the error check are only printed. Control then falls through to the
            // switch with whatever jsonObject held when the throw happened.
            e.printStackTrace();
        }
        try
        {
            switch (serviceMap)
            {
                case MYRESUME:
                {
                    MyResumeResult myResumeResult = new MyResumeResult();
                    // The resume lists sit one level down. resume_data is parsed into its own
                    // object and both lists are read from it, e.g.
                    // {"resume_data":{"work_experience_list":[...],"education_list":[...]}}.
                    JSONObject resume_data = JSON.parseObject(jsonObject.getString("resume_data"));
                    myResumeResult.workExperiences =JSONObject.parseArray(resume_data.getString("work_experience_list"), WorkExperience.class);
                    myResumeResult.eduExperiences =JSONObject.parseArray(resume_data.getString("education_list"),EduExperience.class);
                    return myResumeResult;
                }
                case NEWFRIEND:
                {
                    NewFriendResult newFriendResult = new NewFriendResult();
                    // List cases like this one read one top-level key and bind its array to a
                    // domain class. The key strings must match the server's field names exactly,
                    // or the list comes back unfilled.
                    newFriendResult.friends = JSONObject.parseArray(jsonObject.getString("apply_list"), NewFriend.class);
                    return newFriendResult;
                }
                case JOB:
                {
                    JobResult jobResult = new JobResult();
                    jobResult.jobs = JSONObject.parseArray(jsonObject.getString("project_list"), Project.class);
                    return jobResult;
                }
                case CONSTACT:
                {
                    ConstactResult constactResult = new ConstactResult();
                    constactResult.models = JSONObject.parseArray(jsonObject.getString("friends_list"), SortModel.class);
                    return constactResult;
                }
                case CIRCLE:
                {
                    CircleResult circleResult = new CircleResult();
                    circleResult.circles = JSONObject.parseArray(jsonObject.getString("status_list"), Circle.class);
                    return circleResult;
                }
                case INTERVIEWTEMPLATE:
                {
                    InterviewTemplateResult interviewTemplateResult = new InterviewTemplateResult();
                    // As in MYRESUME, both templates come from a nested object, template_data.
                    // Each template is bound as a single object rather than a list.
                    JSONObject template_data = JSON.parseObject(jsonObject.getString("template_data"));
                    interviewTemplateResult.interviewTemplate = JSONObject.parseObject(template_data.getString("interview_template"),InterviewTemplate.class);
                    interviewTemplateResult.refuseTemplate = JSONObject.parseObject(template_data.getString("refuse_template"),RefuseTemplate.class);
                    return interviewTemplateResult;
                }
                case MYREPEIALIST:
                {
                    MySpeialistResult mySpeialistResult = new MySpeialistResult();
                    mySpeialistResult.mySpeialists = JSONObject.parseArray(jsonObject.getString("book_list"), MySpeialist.class);
                    return mySpeialistResult;
                }
                case CONSULTMANAGE:
                {
                    ConsultManageResult consultManageResult = new ConsultManageResult();
                    consultManageResult.itemLists = JSONObject.parseArray(jsonObject.getString("item_list"), ItemList.class);
                    return consultManageResult;
                }
                case COLLECTONSPEIALIST:
                {
                    MyCollectionSpeialistResult collectionSpeialistResult = new MyCollectionSpeialistResult();
                    collectionSpeialistResult.collectionMySpeialists = JSONObject.parseArray(jsonObject.getString("favor_list"), CollectionMySpeialist.class);
                    return collectionSpeialistResult;
                }
                case PUSH:
                {
                    PushResult pushResult = new PushResult();
                    pushResult.datas=JSONObject.parseArray(jsonObject.getString("pushes"),PushData.class);
                    // getLongValue gives 0 when max_since_id is absent, instead of failing.
                    pushResult.max_since_id=jsonObject.getLongValue("max_since_id");
                    return pushResult;
                }
                case POSITIONMANAGE:
                {
                    PositionManageResult positionManageResult = new PositionManageResult();
                    positionManageResult.positionMangers = JSONObject.parseArray(jsonObject.getString("job_list"), PositionManger.class);
                    return positionManageResult;
                }
                case COMPANYSHOW:
                {
                    CompanyShowResult companyShowResult = new CompanyShowResult();
                    // Company detail combines three keys: two single objects, plus a positions
                    // array bound to Project, the same class the JOB case uses for project_list.
                    companyShowResult.companyBaseInfo = JSONObject.parseObject(jsonObject.getString("company_base_info"), CompanyBaseInfo.class);
                    companyShowResult.companyFounder = JSONObject.parseObject(jsonObject.getString("company_founder"), CompanyFounder.class);
                    companyShowResult.jobs = JSONObject.parseArray(jsonObject.getString("company_positions"), Project.class);
                    return companyShowResult;
                }

                case USERSHOW:
                {
                    UserShowResult userShowResult = new UserShowResult();
                    // Cases that bind the whole jsonStr rely on the result class's field names
                    // matching the top-level keys. The object created on the line above is
                    // replaced by the parse result.
                    userShowResult = JSONObject.parseObject(jsonStr, UserShowResult.class);
                    return userShowResult;
                }
                // Login responses are mapped exactly as in USERSHOW, to the same UserShowResult
                // type.
                case LOGIN:
                {
                    UserShowResult userShowResult = new UserShowResult();
                    userShowResult = JSONObject.parseObject(jsonStr, UserShowResult.class);
                    return userShowResult;
                }
                case JOBINFO:
                {
                    JobInfoResult jobInfoResult = new JobInfoResult();
                    jobInfoResult = JSONObject.parseObject(jsonStr, JobInfoResult.class);
                    return jobInfoResult;
                }
                case APPLYINFO:
                {
                    ApplyInforResult applyInforResult = new ApplyInforResult();
                    applyInforResult = JSONObject.parseObject(jsonStr, ApplyInforResult.class);
                    return applyInforResult;
                }
                case PROJECTINFOSHOW:
                {
                    ProjectShowResult projectShowResult = new ProjectShowResult();
                    projectShowResult = JSONObject.parseObject(jsonStr, ProjectShowResult.class);
                    return projectShowResult;
                }
                case CHATTING:
                {
                    ChattingResult chattingResult = new ChattingResult();
                    List<Chatting> lists = JSONObject.parseArray(jsonObject.getString("chat_list"), Chatting.class);
                    // getIntValue gives 0 when total_unread_count is missing, so the count
                    // defaults to 0 while the chat list may still be filled.
                    chattingResult.total_unread_count = jsonObject.getIntValue("total_unread_count");
                    chattingResult.chattings = lists;
                    return chattingResult;
                }
                case GROUP:
                {
                    GroupResult groupResult = new GroupResult();
                    groupResult = JSONObject.parseObject(jsonStr, GroupResult.class);
                    return groupResult;
                }
                case APPLYISTJOB:
                {
                    ApplyListJobResult applyListJobResult = new ApplyListJobResult();
                    // The same apply_list key as in the NEWFRIEND case is bound here to
                    // ApplyJobList instead of NewFriend. Which class is used depends only on the
                    // ServiceMap passed in.
                    applyListJobResult.applyJobLists = JSONObject.parseArray(jsonObject.getString("apply_list"), ApplyJobList.class);
                    return applyListJobResult;
                }
                case GROUPMEMBER:
                {
                    GroupMemberResult groupMemberResult = new GroupMemberResult();
                    groupMemberResult.groupMembers = JSONObject.parseArray(jsonObject.getString("member_list"), GroupMember.class);
                    return groupMemberResult;
                }
                case COMMENT:
                {
                    CommentResult commentResult = new CommentResult();
                    commentResult = JSONObject.parseObject(jsonStr, CommentResult.class);
                    return commentResult;
                }
                case DISCOVER:
                {
                    SpeialistPublicResult speialistPublicResult = new SpeialistPublicResult();
                    // Discovery responses carry two independent arrays, pro_list and top_list,
                    // which are bound to separate fields.
                    speialistPublicResult.speialists=JSONObject.parseArray(jsonObject.getString("pro_list"), SpeialistPublic.class);
                    speialistPublicResult.topLists=JSONObject.parseArray(jsonObject.getString("top_list"), TopList.class);
                    return speialistPublicResult;
                }
                case CHATMESSAGE:
                {
                    SendChatMessageResult sendChatMessageResult = new SendChatMessageResult();
                    sendChatMessageResult = JSONObject.parseObject(jsonStr, SendChatMessageResult.class);
                    return sendChatMessageResult;
                }
                case ACCEPTCHATMESSAGE:
                {
                    AcceptChatMessageResult acceptChatMessageResult = new AcceptChatMessageResult();
                    List<AcceptChatMessage> acceptChatMessages = JSONObject.parseArray(jsonObject.getString("msg_list"), AcceptChatMessage.class);
                    // Unlike PUSH, which uses getLongValue, this reads max_since_id with getLong,
                    // so a missing key gives null rather than 0.
                    acceptChatMessageResult.max_since_id = jsonObject.getLong("max_since_id");
                    acceptChatMessageResult.acceptChatMessages = acceptChatMessages;
                    return acceptChatMessageResult;
                }
                case CREATEPROJECT:
                {
                    CreateProjectResult createProjectResult = new CreateProjectResult();
                    createProjectResult = JSONObject.parseObject(jsonStr, CreateProjectResult.class);
                    return createProjectResult;
                }
                case SPEIALISTINFO:
                {
                    SpeialistInfoResult speialistInfoResult = new SpeialistInfoResult();
                    speialistInfoResult = JSONObject.parseObject(jsonStr, SpeialistInfoResult.class);
                    return speialistInfoResult;
                }
                case CONSULTORDERINFO:
                {
                    ConsultOrderInfoResult consultOrderInfoResult = new ConsultOrderInfoResult();
                    consultOrderInfoResult = JSONObject.parseObject(jsonStr, ConsultOrderInfoResult.class);
                    return consultOrderInfoResult;
                }
                case CONSULTORDER:
                {
                    ConsultOrderResult consultOrderResult = new ConsultOrderResult();
                    consultOrderResult.consultOrders = JSONObject.parseArray(jsonObject.getString("deal_list"), ConsultOrder.class);
                    return consultOrderResult;
                }
                case BECOMESPEIALIST:
                {
                    BecomeSpeialistResult becomeSpeialistResult = new BecomeSpeialistResult();
                    becomeSpeialistResult = JSONObject.parseObject(jsonStr, BecomeSpeialistResult.class);
                    return becomeSpeialistResult;
                }
                case PLAYGEEKNIUPRO:
                {
                    PlayDravaRioProResult playDravaRioProResult = new PlayDravaRioProResult();
                    playDravaRioProResult = JSONObject.parseObject(jsonStr, PlayDravaRioProResult.class);
                    return playDravaRioProResult;
                }
                // ServiceMap values without a case fall out of the switch and reach the final
                // return null.
                default:
                    break;
            }
        } catch (Exception e)
        {
            // Unlike the first catch, this one does not print mapping exceptions; the caller only
            // sees null.
            return null;
        }
        return null;
    }

}
