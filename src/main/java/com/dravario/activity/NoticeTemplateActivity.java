/*
 * Edits two reply templates on two tabs of one screen: an interview notice (location, contact,
 * phone, remark) and a refusal text. On create the fields are filled from the reply cached in
 * SdkPreferences, and then fetchTemplate asks the server and overwrites the fields and the cache
 * with its reply. Saving builds templateJson from the cached template plus the edits on the
 * visible tab and sends it through updateTemplate. A parsable reply is cached and the screen
 * closes. selectedTab is the shared state that decides which panel shows, which fields are
 * validated and which half of the JSON comes from the inputs.
 */
package com.dravario.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.domain.InterviewTemplate;
import com.dravario.domain.RefuseTemplate;
import com.dravario.response.InterviewTemplateResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeTemplateActivity extends BaseActivity{
    /**
     * Underline below the two tab labels. It is half the screen wide, and switchTab moves it
     * between the halves by changing its left margin.
     */
    private ImageView indicatorLine;
    /**
     * Set in initIndicator and read by switchTab for the indicator's left margin.
     */
    private int screenWidth;
    private TextView yesAuditionText;
    private TextView noAuditionText;
    private LinearLayout noAuditionLayout;
    private LinearLayout yesAuditionLayout;
    private LinearLayout myYesAuditionLayout;
    private LinearLayout myNoAuditionLayout;
    private EditText locEdit;
    private EditText constactEdit;
    private EditText phoneEdit;
    private EditText remarkEdit;
    private EditText refuseEdit;
    private Context context;
    /**
     * Created empty on every save click before fillTemplateJson adds to it, so it is null until
     * the first save.
     */
    private JSONObject templateJson;
    /**
     * Only 0 and 1 are handled by the switches in initViews and onClick.
     */
    private int selectedTab =0;//0 yes 1 no
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_notice_template);
        context=this;
        // initViews fills the fields from the cache at once, and the network reply that arrives
        // later overwrites them. initIndicator runs before any tab click can call switchTab, so
        // screenWidth is set by then.
        initViews();
        fetchTemplate();
        initIndicator();
    }


    private void initIndicator() {
        indicatorLine=(ImageView) findViewById(R.id.my_line);
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth=dm.widthPixels;
        LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
        // Example: on a screen 1080 pixels wide the line is 540 wide, and switchTab sets its left
        // margin to 0 or 540.
        params.width=screenWidth/2;
        indicatorLine.setLayoutParams(params);
    }

    /**
     * Moves the indicator and recolors the labels only: the selected label gets #98CD94 and the
     * other #686468. Showing the matching panel and setting selectedTab are left to the caller in
     * onClick.
     */
    private void switchTab(int position){
        //position 0 = interview tab, 1 = refuse tab
        if(position==0){
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
            params.leftMargin=0;
            indicatorLine.setLayoutParams(params);
            yesAuditionText.setTextColor(Color.parseColor("#98CD94"));
            noAuditionText.setTextColor(Color.parseColor("#686468"));
        }else{
            LinearLayout.LayoutParams params=(LinearLayout.LayoutParams) indicatorLine.getLayoutParams();
            params.leftMargin=screenWidth/2;
            indicatorLine.setLayoutParams(params);
            yesAuditionText.setTextColor(Color.parseColor("#686468"));
            noAuditionText.setTextColor(Color.parseColor("#98CD94"));
        }
    }

    private void initViews() {
        locEdit=(EditText) findViewById(R.id.audition_loc);
        constactEdit=(EditText) findViewById(R.id.audition_constact);
        phoneEdit=(EditText) findViewById(R.id.audition_phone);
        remarkEdit=(EditText) findViewById(R.id.audition_remark);
        refuseEdit=(EditText) findViewById(R.id.refuese_audition_content);
        yesAuditionText=(TextView) findViewById(R.id.yes_audition);
        noAuditionText=(TextView) findViewById(R.id.no_audition);
        yesAuditionLayout=(LinearLayout) findViewById(R.id.ly_yes_audition);
        noAuditionLayout=(LinearLayout) findViewById(R.id.ly_no_audition);
        myYesAuditionLayout=(LinearLayout) findViewById(R.id.my_yes_audition);
        myNoAuditionLayout=(LinearLayout) findViewById(R.id.my_no_audition);
        ImageView leftCircleButton=(ImageView)findViewById(R.id.left);
        TextView saveTextView=(TextView) findViewById(R.id.right);
        loadLocalTemplate();
        yesAuditionText.setTextColor(Color.parseColor("#98CD94"));
        noAuditionText.setTextColor(Color.parseColor("#686468"));
        myYesAuditionLayout.setOnClickListener(this);
        myNoAuditionLayout.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        leftCircleButton.setOnClickListener(this);
        // On create selectedTab still holds its initial 0, so the interview panel shows first,
        // matching the indicator's zero margin.
        switch (selectedTab){
            case 0:
                yesAuditionLayout.setVisibility(View.VISIBLE);
                noAuditionLayout.setVisibility(View.GONE);
                break;
            case 1:
                yesAuditionLayout.setVisibility(View.GONE);
                noAuditionLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Parses the cached raw reply with the same parser and ServiceMap key as a live reply, so the
     * cache holds a full server response, not just the edited fields. An empty cache, a null parse
     * result or a missing part leaves the matching fields unchanged.
     */
    private void loadLocalTemplate(){
        String interview=SdkPreferences.getInterview(this);
        LogStub.logVerbose("applog", "本地" + interview);
        if(!TextUtils.isEmpty(interview)){
            InterviewTemplateResult result=(InterviewTemplateResult) ResponseParser.parseResponse(ServiceMap.INTERVIEWTEMPLATE,interview);
            if(result!=null){
                if(result.interviewTemplate!=null) {
                    locEdit.setText(result.interviewTemplate.interview_loc);
                    constactEdit.setText(result.interviewTemplate.link_username);
                    phoneEdit.setText(result.interviewTemplate.link_tel);
                    remarkEdit.setText(result.interviewTemplate.remark);
                }
                if(result.refuseTemplate!=null)
                    refuseEdit.setText(result.refuseTemplate.text);
            }
        }
    }

    /**
     * Sends only the base parameters from ApiClient. ResponseParser gets the context before
     * parsing. A null parse result leaves both the fields and the cache unchanged, and a network
     * error only shows a toast.
     */
    private void fetchTemplate(){
        UidStringRequest stringRequest=new UidStringRequest(Request.Method.POST,"https://api.jobapp.example/job/notice_template/get.json",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                ResponseParser.setContext(context);
                InterviewTemplateResult result=(InterviewTemplateResult) ResponseParser.parseResponse(ServiceMap.INTERVIEWTEMPLATE,response);
                LogStub.logVerbose("applog", "获取"+response);
                if(result!=null){
                    if(result.interviewTemplate!=null) {
                        locEdit.setText(result.interviewTemplate.interview_loc);
                        constactEdit.setText(result.interviewTemplate.link_username);
                        phoneEdit.setText(result.interviewTemplate.link_tel);
                        remarkEdit.setText(result.interviewTemplate.remark);
                    }
                    if(result.refuseTemplate!=null)
                        refuseEdit.setText(result.refuseTemplate.text);
                    // The cache is replaced only after a successful parse, so a later load or save
                    // reads this reply.
                    SdkPreferences.setInterview(context, response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map map=ApiClient.buildParamMap();
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * templateData is the JSON text built in onClick and is sent as template_data. The reply is
     * parsed as the same template type. Only a non-null result is cached and closes the screen;
     * otherwise the screen stays open with no message.
     */
    private void updateTemplate(final String templateData){
        LogStub.logVerbose("applog", "interview="+templateData);
        UidStringRequest stringRequest=new UidStringRequest(Request.Method.POST,"https://api.jobapp.example/job/notice_template/update.json",new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("applog", "更新"+response);
                ResponseParser.setContext(context);
                InterviewTemplateResult result=(InterviewTemplateResult) ResponseParser.parseResponse(ServiceMap.INTERVIEWTEMPLATE,response);
                if(result!=null){
                    SdkPreferences.setInterview(context, response);
                    showToast("更新成功");
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map map=ApiClient.buildParamMap();
                map.put("template_data",templateData);
                return map;
            }
        };
        requestQueue.add(stringRequest);
    }

    /**
     * Adds each non-null part to templateJson under interview_template or refuse_template. A null
     * argument leaves that key as it was, which is why onClick calls this once per part.
     * templateJson must already exist when this is called. A JSONException is only printed, so the
     * puts before it stay in place.
     */
    public void fillTemplateJson(InterviewTemplate interviewTemplate,RefuseTemplate refuseTemplate){
        try {
            if(interviewTemplate!=null) {
                JSONObject ja = new JSONObject();
                ja.put("interview_loc", interviewTemplate.interview_loc);
                ja.put("link_username", interviewTemplate.link_username);
                ja.put("link_tel", interviewTemplate.link_tel);
                ja.put("remark", interviewTemplate.remark);
                templateJson.put("interview_template", ja);
            }
            if(refuseTemplate!=null) {
                JSONObject rj = new JSONObject();
                rj.put("text", refuseTemplate.text);
                templateJson.put("refuse_template", rj);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        InterviewTemplate interviewTemplate=null;
        RefuseTemplate refuseTemplate=null;
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // A new object for every save means nothing from an earlier attempt is sent again.
                templateJson=new JSONObject();
                // start from the stored template so the tab not being edited is kept
                String interview=SdkPreferences.getInterview(this);
                InterviewTemplateResult result=null;
                if(!TextUtils.isEmpty(interview)){
                    // Copies of the cached parts are taken so that the tab not being edited goes
                    // out with its stored values.
                    result=(InterviewTemplateResult) ResponseParser.parseResponse(ServiceMap.INTERVIEWTEMPLATE,interview);
                    if(result.interviewTemplate!=null){
                        interviewTemplate=new InterviewTemplate();
                        interviewTemplate.interview_loc=result.interviewTemplate.interview_loc;
                        interviewTemplate.link_username=result.interviewTemplate.link_username;
                        interviewTemplate.link_tel=result.interviewTemplate.link_tel;
                        interviewTemplate.remark=result.interviewTemplate.remark;
                    }
                    if(result.refuseTemplate!=null){
                        refuseTemplate=new RefuseTemplate();
                        refuseTemplate.text=result.refuseTemplate.text;
                    }
                }
                // The visible tab's part is rebuilt from its input fields. The other part stays as
                // copied from the cache, or stays null if the cache had none, and then its key is
                // left out of the JSON.
                switch (selectedTab){
                    case 0:
                        // A new object replaces the cached copy. Location, contact and phone must
                        // be non-empty after trimming and are checked in that order, so only the
                        // first missing one is reported; remark may be empty.
                        interviewTemplate= new InterviewTemplate();
                        String loc=locEdit.getText().toString().trim();
                        String constact=constactEdit.getText().toString().trim();
                        String phone=phoneEdit.getText().toString().trim();
                        String remark=remarkEdit.getText().toString().trim();
                        if(TextUtils.isEmpty(loc)) {
                            showToast("请输入面试地点");
                            return;
                        } else if(TextUtils.isEmpty(constact)) {
                            showToast("请输入联系人");
                            return;
                        } else if(TextUtils.isEmpty(phone)) {
                            showToast("请输入联系人电话");
                            return;
                        } else {
                            interviewTemplate.interview_loc=loc;
                            interviewTemplate.link_username=constact;
                            interviewTemplate.link_tel=phone;
                            interviewTemplate.remark=remark;
                        }
                        // Example: with a cached refusal text and new interview fields,
                        // templateJson ends up holding interview_template from the inputs and
                        // refuse_template from the cache.
                        fillTemplateJson(interviewTemplate,null);
                        fillTemplateJson(null,refuseTemplate);
                        break;
                    case 1:
                        // A refusal text that is empty after trimming stops the save before any
                        // request is made.
                        refuseTemplate= new RefuseTemplate();
                        String text=refuseEdit.getText().toString().trim();
                        if(TextUtils.isEmpty(text)) {
                            showToast("请输入拒绝内容");
                            return;
                        }
                        refuseTemplate.text=text;
                        fillTemplateJson(null,refuseTemplate);
                        // interviewTemplate here is the cached copy, or null if the cache had no
                        // interview part.
                        fillTemplateJson(interviewTemplate,null);
                        break;
                }
                // Reached only after validation passed, because each early return above skips the
                // request.
                updateTemplate(templateJson.toString());
                break;

            case R.id.my_yes_audition:
                // Panel visibility, selectedTab and the indicator change together, so a save
                // validates the panel the user can see.
                yesAuditionLayout.setVisibility(View.VISIBLE);
                noAuditionLayout.setVisibility(View.GONE);
                selectedTab=0;
                switchTab(0);
                break;

            case R.id.my_no_audition:
                // Switches to the refusal panel, so the next save validates refuseEdit and keeps
                // the cached interview part.
                yesAuditionLayout.setVisibility(View.GONE);
                noAuditionLayout.setVisibility(View.VISIBLE);
                selectedTab=1;
                switchTab(1);
                break;
        }
    }
}
