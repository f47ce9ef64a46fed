/*
 * Edits one work or education entry of a resume and uploads the whole resume. The intent extras
 * choose the form (type 2 shows the work section, any other value the education one) and, through
 * fromPage, whether an existing entry at itemPosition is loaded into the fields. Saving or
 * deleting rebuilds the full resume as JSON in resumeJson through addExperienceJson. That JSON
 * mixes entries from the passed resumeResult with entries parsed from the resume cached in
 * SdkPreferences, and submitResume posts it. A successful response replaces that cache and closes
 * the screen, while date fields are filled through a month picker and the degree through a popup
 * menu.
 */
package com.dravario.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.popup.ChooseEduMenu;
import com.dravario.dialog.DialogUtil;
import com.dravario.domain.EduExperience;
import com.dravario.domain.WorkExperience;
import com.dravario.response.MyResumeResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.view.DateTimeDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddWorkExperienceActivity extends BaseActivity {

    /**
     * The activity itself, kept so the anonymous Volley and popup listeners can pass it to
     * ResponseParser, SdkPreferences and DateTimeDialog.
     */
    private Context context;
    private EditText companyNameInput, companyPositionInput, companyPositionDescInput, eduNameInput, eduPositionInput, eduPositionDescInput;
    /**
     * 2 selects the work form; initViews replaces this default with the value from extras, and the
     * save branch in onClick acts only on 2 and 3.
     */
    private int type = 2;

    private ChooseEduMenu degreePopup;
    private View.OnClickListener degreeClickListener;

    private TextView companyGoTimeView, companyOutTimeView, eduGoTimeView, eduOutTimeView, eduDegreeView;
    /**
     * itemPosition indexes the entry being edited or deleted in resumeResult's lists. fromPage 2
     * makes the work form edit an existing entry and 3 the education form; any other value adds a
     * new entry.
     */
    private int itemPosition, fromPage;
    /**
     * Resume passed in through extras. In edit mode its entry at itemPosition is overwritten in
     * place before upload, so edits remain in this object even if the request later fails.
     */
    private MyResumeResult resumeResult;
    /**
     * Build buffers for one upload. Every save or delete path replaces them with empty instances
     * before calling addExperienceJson, which appends to the arrays and needs all three non-null.
     */
    private JSONObject resumeJson;
    private JSONArray workJsonArray, eduJsonArray;
    /**
     * Entries to upload, in order; each path calls addExperienceJson once per entry, work entries
     * before education entries.
     */
    private List<WorkExperience> workList;
    private List<EduExperience> eduList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_add_work_experience);

        context = this;

        initViews();
        initDegreePopup();

    }

    private void initViews() {

        // extras is inherited from BaseActivity. A missing int key yields 0, which shows the
        // education form in add mode, and a later save then does nothing because 0 is neither 2
        // nor 3.
        type = extras.getInt("type");
        // Read only when fromPage is 2 or 3 and in the delete paths; in those cases its list must
        // hold an entry at itemPosition.
        resumeResult = (MyResumeResult) extras.getSerializable("result");
        itemPosition = extras.getInt("position");
        fromPage = extras.getInt("from");

        companyNameInput = (EditText) findViewById(R.id.company_name);
        companyPositionInput = (EditText) findViewById(R.id.company_position);
        companyGoTimeView = (TextView) findViewById(R.id.company_go_time);
        companyOutTimeView = (TextView) findViewById(R.id.company_out_time);
        companyPositionDescInput = (EditText) findViewById(R.id.company_position_desc);

        eduNameInput = (EditText) findViewById(R.id.edu_name);
        eduPositionInput = (EditText) findViewById(R.id.edu_position);
        eduGoTimeView = (TextView) findViewById(R.id.edu_go_time);
        eduOutTimeView = (TextView) findViewById(R.id.edu_out_time);
        eduDegreeView = (TextView) findViewById(R.id.edu_degree);
        eduPositionDescInput = (EditText) findViewById(R.id.edu_position_desc);

        LinearLayout workLayout = (LinearLayout) findViewById(R.id.ly_work);
        LinearLayout eduLayout = (LinearLayout) findViewById(R.id.ly_edu);

        TextView titleValue = (TextView) findViewById(R.id.title);

        // The delete buttons are made visible below only when an existing entry is loaded; both
        // open the confirm dialog through onClick.
        Button workBtnDelete = (Button) findViewById(R.id.delete_work);
        workBtnDelete.setOnClickListener(this);

        Button eduBtnDelete = (Button) findViewById(R.id.delete_edu);
        eduBtnDelete.setOnClickListener(this);

        eduDegreeView.setOnClickListener(this);


        // Work form. With fromPage 2 the fields are filled from the work entry at itemPosition;
        // otherwise they stay empty for a new entry.
        if (type == 2) {
            workLayout.setVisibility(View.VISIBLE);
            eduLayout.setVisibility(View.GONE);
            titleValue.setText("工作经历");
            if (fromPage == 2) {
                companyNameInput.setText(resumeResult.workExperiences.get(itemPosition).company_name);
                companyPositionInput.setText(resumeResult.workExperiences.get(itemPosition).position);
                companyGoTimeView.setText(resumeResult.workExperiences.get(itemPosition).start_time);
                companyOutTimeView.setText(resumeResult.workExperiences.get(itemPosition).end_time);
                companyPositionDescInput.setText(resumeResult.workExperiences.get(itemPosition).description);
                workBtnDelete.setVisibility(View.VISIBLE);
            }
        } else {
            // Any type other than 2 lands here. Only fromPage 3 pre-fills the education fields
            // from eduExperiences at itemPosition.
            eduLayout.setVisibility(View.VISIBLE);
            workLayout.setVisibility(View.GONE);
            titleValue.setText("教育背景");
            if (fromPage == 3) {
                eduNameInput.setText(resumeResult.eduExperiences.get(itemPosition).college_name);
                eduPositionInput.setText(resumeResult.eduExperiences.get(itemPosition).major);
                eduGoTimeView.setText(resumeResult.eduExperiences.get(itemPosition).start_time);
                eduOutTimeView.setText(resumeResult.eduExperiences.get(itemPosition).end_time);
                eduDegreeView.setText(resumeResult.eduExperiences.get(itemPosition).degree);
                eduPositionDescInput.setText(resumeResult.eduExperiences.get(itemPosition).description);
                eduBtnDelete.setVisibility(View.VISIBLE);
            }
        }

        ImageView ivExit = (ImageView) findViewById(R.id.left);
        ivExit.setOnClickListener(this);

        // The right title-bar item is the save action, handled under R.id.right in onClick.
        TextView right = (TextView) findViewById(R.id.right);
        right.setOnClickListener(this);

        ivExit.setOnClickListener(this);

        // Each of the four date fields opens the month picker through onClick, seeded with the
        // text it currently shows.
        companyGoTimeView.setOnClickListener(this);
        companyOutTimeView.setOnClickListener(this);
        eduOutTimeView.setOnClickListener(this);
        eduGoTimeView.setOnClickListener(this);

    }

    /**
     * Appends each non-null entry as a JSON object to its array, then re-puts that array under
     * education_list or work_experience_list in resumeJson. Calling it once per entry builds both
     * lists in call order, and a list that never receives an entry never gets its key. resumeJson
     * and both arrays must be set beforehand. A JSONException is printed and not rethrown.
     */
    public void addExperienceJson(WorkExperience workExperience, EduExperience eduExperience) {
        try {
            if (eduExperience != null) {
                JSONObject education_data = new JSONObject();
                education_data.put("college_name", eduExperience.college_name);
                education_data.put("major", eduExperience.major);
                education_data.put("degree", eduExperience.degree);
                education_data.put("start_time", eduExperience.start_time);
                education_data.put("end_time", eduExperience.end_time);
                education_data.put("description", eduExperience.description);
                eduJsonArray.put(education_data);
                resumeJson.put("education_list", eduJsonArray);
            }
            if (workExperience != null) {
                JSONObject work_data = new JSONObject();
                work_data.put("company_name", workExperience.company_name);
                work_data.put("position", workExperience.position);
                work_data.put("start_time", workExperience.start_time);
                work_data.put("end_time", workExperience.end_time);
                work_data.put("description", workExperience.description);
                workJsonArray.put(work_data);
                resumeJson.put("work_experience_list", workJsonArray);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Posts resumeData as the resume_data form parameter, together with the shared parameters from
     * ApiClient.buildParamMap, and shows a loading indicator until the reply. If the response
     * parses as MYRESUME, the raw body becomes the cached resume, the screen closes and a toast
     * shows. A response that does not parse only hides the loading indicator. submitType picks the
     * toast, but every case shows the same text, and all callers pass 2.
     */
    private void submitResume(final String resumeData, final int submitType) {
        showLoading();

        UidStringRequest request = new UidStringRequest(Request.Method.POST, "https://api.app.example/resume/update.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("xiaoming", response);
                ResponseParser.setContext(context);
                MyResumeResult myResume = (MyResumeResult) ResponseParser.parseResponse(ServiceMap.MYRESUME, response);
                if (myResume != null) {
                    // Stores the whole response body; the save branch in onClick parses this same
                    // string back with ServiceMap.MYRESUME to fill the lists that are not being
                    // edited.
                    SdkPreferences.setResume(context, response);
                    finish();
                    switch (submitType) {
                        case 0:
                            showToast("成功");
                            break;
                        case 1:
                            showToast("成功");
                            break;
                        case 2:
                            showToast("成功");
                            break;
                    }
                }
                // Runs for both parse outcomes, so a null result leaves the screen open with no
                // message.
                dismissLoading();
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes transport failures and error statuses here; the cache stays
                // unchanged and the screen stays open.
                showToast("网络连接失败");
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Volley calls getParams while building the request body, so resumeData is read
                // from the final parameter captured when submitResume was called.
                Map<String, String> params = ApiClient.buildParamMap();

                params.put("resume_data", resumeData);
                return params;
            }

        };

        // requestQueue is inherited from BaseActivity; Volley delivers both callbacks on the main
        // thread, which lets them touch views and call finish().
        requestQueue.add(request);
    }

    /**
     * Builds the degree popup anchored to the form's scroll view, plus a listener that writes the
     * chosen label into eduDegreeView and dismisses the popup. onClick hands this listener to the
     * popup each time it is shown.
     */
    private void initDegreePopup() {

        ScrollView myScrollView = (ScrollView) findViewById(R.id.work_myscrollView);
        degreePopup = new ChooseEduMenu();
        degreePopup.anchorView = myScrollView;

        degreeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.item_edu_state1:
                        eduDegreeView.setText("初中及以下");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state2:
                        eduDegreeView.setText("大专");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state3:
                        eduDegreeView.setText("本科");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state4:
                        eduDegreeView.setText("研究生");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state5:
                        eduDegreeView.setText("硕士");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state6:
                        eduDegreeView.setText("博士");
                        degreePopup.dismiss();
                        break;
                    case R.id.item_edu_state7:
                        eduDegreeView.setText("其他");
                        degreePopup.dismiss();
                        break;
                    // Clicks on any other id leave the popup open and the degree unchanged.
                    default:
                        break;
                }
            }
        };

    }

    /**
     * Confirm dialog from showDeleteDialog. dialogAction records which delete it confirms, 100 for
     * work and 200 for education, and deleteListener reads it only when tv_sure is clicked.
     */
    private Dialog dialog;
    private int dialogAction;

    /**
     * The date is expected in "yyyy.MM" form, e.g. "2015.07". An empty date opens the picker at
     * the current time, as does a date in another form. Callers pass gone 1 for end-time fields
     * and 0 for start-time fields; it is handed to DateTimeDialog unchanged.
     */
    public void showDatePicker(final TextView textView, String date, int gone) {
        DateTimeDialog datePicker;
        if (!TextUtils.isEmpty(date)) {

            SimpleDateFormat df = new SimpleDateFormat("yyyy.MM");
            Date d = new Date();
            try {
                d = df.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            datePicker = new DateTimeDialog(this, d.getTime(), gone);
        } else {
            datePicker = new DateTimeDialog(this, System.currentTimeMillis(), gone);
        }

        datePicker.setCallback(new DateTimeDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(long dateTime) {
                // A dateTime of 0 is shown as 至今; onClick turns that text back into an empty date
                // when the picker is reopened.
                if (dateTime == 0) {
                    textView.setText("至今");
                } else {
                    // The text set here is read back as the picker's initial date on the next
                    // click and is uploaded as-is by the save path.
                    textView.setText(CommonUtils.formatYearMonth(dateTime));
                }
            }
        });

        datePicker.show();
    }

    /**
     * Both delete buttons share deleteListener, which learns which list to edit only through the
     * dialogAction field set here.
     */
    private void showDeleteDialog(String title, int action) {
        dialog = DialogUtil.showQuitDialog(this, title, deleteListener);
        dialog.show();
        dialogAction = action;
    }

    View.OnClickListener deleteListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // tv_sure and tv_cancel are the buttons of the dialog built by
            // DialogUtil.showQuitDialog; both branches dismiss it.
            switch (v.getId()) {
                case R.id.tv_sure:
                    switch (dialogAction) {
                        case 100:
                            // The entry is removed before the rebuild so it is absent from the
                            // upload, and put back after it so a failed upload can be confirmed
                            // again. Both lists are taken from resumeResult here, not from the
                            // cached resume.
                            WorkExperience deletedWork = resumeResult.workExperiences.remove(itemPosition);
                            resumeJson = new JSONObject();
                            workJsonArray = new JSONArray();
                            eduJsonArray = new JSONArray();
                            workList = new ArrayList<WorkExperience>();
                            eduList = new ArrayList<EduExperience>();
                            workList.clear();
                            for (int i = 0; i < resumeResult.workExperiences.size(); i++) {
                                workList.add(resumeResult.workExperiences.get(i));
                            }
                            for (int i = 0; i < resumeResult.eduExperiences.size(); i++) {
                                eduList.add(resumeResult.eduExperiences.get(i));
                            }

                            // Example: work entries [A, B, C] with itemPosition 1 are uploaded as
                            // [A, C], after which B is reinserted at index 1, restoring [A, B, C].
                            for (int i = 0; i < workList.size(); i++) {
                                addExperienceJson(workList.get(i), null);
                            }
                            for (int i = 0; i < eduList.size(); i++) {
                                addExperienceJson(null, eduList.get(i));
                            }
                            resumeResult.workExperiences.add(itemPosition, deletedWork);
                            // submitResume returns before the reply arrives, so the dialog below
                            // is dismissed at once and the screen closes later, only on a parsed
                            // response.
                            submitResume(resumeJson.toString(), 2);
                            break;
                        case 200:
                            resumeJson = new JSONObject();
                            workJsonArray = new JSONArray();
                            eduJsonArray = new JSONArray();
                            workList = new ArrayList<WorkExperience>();
                            eduList = new ArrayList<EduExperience>();
                            eduList.clear();
                            // Same sequence as the work delete: remove first, then rebuild both
                            // lists from resumeResult, then put the entry back.
                            EduExperience deletedEdu = resumeResult.eduExperiences.remove(itemPosition);
                            // Example: with no work entries and education [X] at itemPosition 0,
                            // both lists end up empty, no key is ever put, and the uploaded
                            // resume_data is the empty object {}.
                            for (int i = 0; i < resumeResult.eduExperiences.size(); i++) {
                                eduList.add(resumeResult.eduExperiences.get(i));
                            }
                            for (int i = 0; i < resumeResult.workExperiences.size(); i++) {
                                workList.add(resumeResult.workExperiences.get(i));
                            }

                            for (int i = 0; i < workList.size(); i++) {
                                addExperienceJson(workList.get(i), null);
                            }
                            for (int i = 0; i < eduList.size(); i++) {
                                addExperienceJson(null, eduList.get(i));
                            }
                            resumeResult.eduExperiences.add(itemPosition, deletedEdu);
                            submitResume(resumeJson.toString(), 2);
                            break;
                    }

                    dialog.dismiss();
                    break;
                case R.id.tv_cancel:
                    dialog.dismiss();
                    break;
            }
        }
    };

    /**
     * Handles the title bar, delete buttons, date fields, degree field and save; BaseActivity's
     * handler runs first.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {

            case R.id.delete_work:
                showDeleteDialog("你确定要删除此工作经验吗？", 100);
                break;
            case R.id.delete_edu:
                showDeleteDialog("你确定要删除此教育背景吗？", 200);
                break;
            case R.id.company_go_time:
                showDatePicker(companyGoTimeView, companyGoTimeView.getText().toString(), 0);
                break;
            case R.id.company_out_time:
                // 至今 holds no month to parse, so it is swapped for an empty date before the picker
                // opens.
                if (companyOutTimeView.getText().equals("至今")) {
                    showDatePicker(companyOutTimeView, "".toString(), 1);
                } else {
                    showDatePicker(companyOutTimeView, companyOutTimeView.getText().toString(), 1);
                }
                break;
            case R.id.edu_go_time:
                showDatePicker(eduGoTimeView, eduGoTimeView.getText().toString(), 0);
                break;
            case R.id.edu_out_time:
                if (eduOutTimeView.getText().equals("至今")) {
                    showDatePicker(eduOutTimeView, "".toString(), 1);
                } else {
                    showDatePicker(eduOutTimeView, eduOutTimeView.getText().toString(), 1);
                }
                break;
            case R.id.edu_degree:
                // The soft keyboard is hidden from eduDegreeView's window before the popup is
                // shown with the listener from initDegreePopup.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(eduDegreeView.getWindowToken(), 0);
                degreePopup.show(this, degreeClickListener);
                break;
            case R.id.left:
                finish();
                break;
            case R.id.right:
                // Each save starts from empty buffers, because addExperienceJson only appends;
                // reusing the previous buffers would duplicate entries on a second tap.
                resumeJson = new JSONObject();
                workJsonArray = new JSONArray();
                eduJsonArray = new JSONArray();
                workList = new ArrayList<WorkExperience>();
                eduList = new ArrayList<EduExperience>();
                // The cached resume, written by submitResume on each parsed response, supplies the
                // entries of the list not being edited. Each cached entry is copied into a new
                // object. If the cache is empty or fails to parse, both lists start empty.
                final String json = SdkPreferences.getResume(this);
                if (!TextUtils.isEmpty(json)) {
                    final MyResumeResult resume = (MyResumeResult) ResponseParser.parseResponse(
                            ServiceMap.MYRESUME, json);

                    if (resume != null) {
                        if (resume.workExperiences != null) {
                            for (int i = 0; i < resume.workExperiences.size(); i++) {
                                WorkExperience experience = new WorkExperience();
                                experience.company_name = resume.workExperiences.get(i).company_name;
                                experience.position = resume.workExperiences.get(i).position;
                                experience.start_time = resume.workExperiences.get(i).start_time;
                                experience.end_time = resume.workExperiences.get(i).end_time;
                                experience.description = resume.workExperiences.get(i).description;
                                workList.add(experience);
                            }

                        }
                        if (resume.eduExperiences != null) {
                            for (int i = 0; i < resume.eduExperiences.size(); i++) {
                                EduExperience experience = new EduExperience();
                                experience.college_name = resume.eduExperiences.get(i).college_name;
                                experience.major = resume.eduExperiences.get(i).major;
                                experience.degree = resume.eduExperiences.get(i).degree;
                                experience.start_time = resume.eduExperiences.get(i).start_time;
                                experience.end_time = resume.eduExperiences.get(i).end_time;
                                experience.description = resume.eduExperiences.get(i).description;
                                eduList.add(experience);
                            }
                        }
                    }
                }
                // type selects which form is validated and merged; any other value uploads
                // nothing.
                switch (type) {
                    case 2:
                        String companyName = companyNameInput.getText().toString().trim();
                        String companyPosition = companyPositionInput.getText().toString().trim();
                        String companyDescription = companyPositionDescInput.getText().toString().trim();
                        String companyGoTime = companyGoTimeView.getText().toString().trim();
                        String companyOutTime = companyOutTimeView.getText().toString().trim();

                        // Checks run in field order and stop at the first empty field, showing its
                        // prompt; nothing is uploaded until all five fields, including the
                        // description, are filled.
                        if (TextUtils.isEmpty(companyName)) {
                            showToast("请输入公司名称");
                        } else if (TextUtils.isEmpty(companyPosition)) {
                            showToast("请输入担任职位");
                        } else if (TextUtils.isEmpty(companyGoTime)) {
                            showToast("请输入入职时间");
                        } else if (TextUtils.isEmpty(companyOutTime)) {
                            showToast("请输入离职时间");
                        } else if (TextUtils.isEmpty(companyDescription)) {
                            showToast("请输入工作描述");
                        } else {
                            // Edit mode overwrites the entry in resumeResult, then rebuilds the
                            // work list from resumeResult instead of the cache, while education
                            // entries still come from the cache.
                            if (fromPage == 2) {
                                resumeResult.workExperiences.get(itemPosition).company_name = companyName;
                                resumeResult.workExperiences.get(itemPosition).position = companyPosition;
                                resumeResult.workExperiences.get(itemPosition).start_time = companyGoTime;
                                resumeResult.workExperiences.get(itemPosition).end_time = companyOutTime;
                                resumeResult.workExperiences.get(itemPosition).description = companyDescription;

                                workList.clear();
                                for (int i = 0; i < resumeResult.workExperiences.size(); i++) {
                                    workList.add(resumeResult.workExperiences.get(i));
                                }
                                for (int i = 0; i < workList.size(); i++) {
                                    addExperienceJson(workList.get(i), null);
                                }
                                for (int i = 0; i < eduList.size(); i++) {
                                    addExperienceJson(null, eduList.get(i));
                                }
                            } else {
                                // Add mode appends the new entry after the cached work entries;
                                // for example, two cached entries plus this one upload as three,
                                // with the new one last.
                                WorkExperience workExperience = new WorkExperience();
                                workExperience.company_name = companyName;
                                workExperience.position = companyPosition;
                                workExperience.start_time = companyGoTime;
                                workExperience.end_time = companyOutTime;
                                workExperience.description = companyDescription;
                                workList.add(workExperience);
                                for (int i = 0; i < workList.size(); i++) {
                                    addExperienceJson(workList.get(i), null);
                                }
                                for (int i = 0; i < eduList.size(); i++) {
                                    addExperienceJson(null, eduList.get(i));
                                }
                            }
                            submitResume(resumeJson.toString(), 2);
                        }
                        break;
                    case 3:
                        String eduName = eduNameInput.getText().toString().trim();
                        String eduPosition = eduPositionInput.getText().toString().trim();
                        String eduDescription = eduPositionDescInput.getText().toString().trim();
                        String eduGoTime = eduGoTimeView.getText().toString().trim();
                        String eduOutTime = eduOutTimeView.getText().toString().trim();
                        String eduDegree = eduDegreeView.getText().toString().trim();

                        // Education checks also stop at the first empty field, but the description
                        // is not checked, so it may be uploaded empty.
                        if (TextUtils.isEmpty(eduName)) {
                            showToast("请输入学校名称");
                        } else if (TextUtils.isEmpty(eduPosition)) {
                            showToast("请输入专业");
                        } else if (TextUtils.isEmpty(eduGoTime)) {
                            showToast("请输入入校时间");
                        } else if (TextUtils.isEmpty(eduOutTime)) {
                            showToast("请输入毕业时间");
                        } else if (TextUtils.isEmpty(eduDegree)) {
                            showToast("请输入学历");
                        } else {
                            // Edit mode mirrors the work case: education entries come from
                            // resumeResult with the edited entry included, and work entries come
                            // from the cache.
                            if (fromPage == 3) {
                                resumeResult.eduExperiences.get(itemPosition).start_time = eduGoTime;
                                resumeResult.eduExperiences.get(itemPosition).degree = eduDegree;
                                resumeResult.eduExperiences.get(itemPosition).college_name = eduName;
                                resumeResult.eduExperiences.get(itemPosition).end_time = eduOutTime;
                                resumeResult.eduExperiences.get(itemPosition).description = eduDescription;
                                resumeResult.eduExperiences.get(itemPosition).major = eduPosition;

                                eduList.clear();
                                for (int i = 0; i < resumeResult.eduExperiences.size(); i++) {
                                    eduList.add(resumeResult.eduExperiences.get(i));
                                }
                                for (int i = 0; i < workList.size(); i++) {
                                    addExperienceJson(workList.get(i), null);
                                }
                                for (int i = 0; i < eduList.size(); i++) {
                                    addExperienceJson(null, eduList.get(i));
                                }
                            } else {
                                // Add mode appends the new education entry after the cached ones.
                                EduExperience eduExperience = new EduExperience();
                                eduExperience.start_time = eduGoTime;
                                eduExperience.degree = eduDegree;
                                eduExperience.college_name = eduName;
                                eduExperience.end_time = eduOutTime;
                                eduExperience.description = eduDescription;
                                eduExperience.major = eduPosition;
                                eduList.add(eduExperience);
                                for (int i = 0; i < workList.size(); i++) {
                                    addExperienceJson(workList.get(i), null);
                                }
                                for (int i = 0; i < eduList.size(); i++) {
                                    addExperienceJson(null, eduList.get(i));
                                }
                            }
                            // Both lists are sent in full, work first, as the complete
                            // resume_data; on success the response replaces the cache.
                            submitResume(resumeJson.toString(), 2);

                        }
                        break;
                }
                break;
        }
    }
}
