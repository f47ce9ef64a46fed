/*
 * Loads one specialist's profile and shows it, with actions for sharing, ordering, favouriting and
 * editing. onCreate posts the item_id extra as pro_uid. The parsed SpeialistInfoResult is kept in
 * specialistInfo and drawn by bindSpecialistInfo into a list header, a nested service list and a
 * comment list. All clickable views go through one onClick switch, which checks login and then
 * profile completeness before it acts. addFavor and cancelFavor post to the favourite endpoints
 * and flip the shared collectionText/collectionIcon pair, and onClick reads that label's text to
 * decide which of the two to call. Every showLoading is matched by a dismissLoading on each
 * success and error path.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.adapter.SpecialistDiscussAdapter;
import com.dravario.adapter.ThemeItemAdapter;
import com.dravario.domain.ItemList;
import com.dravario.popup.ExpertSharePopup;
import com.dravario.response.ErrorResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.utils.CollectionUtils;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class SpecialistInfoActivity extends BaseActivity implements ThemeItemAdapter.ThemeClickListener {
    private Context context;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays null until a profile response parses. The right icon is wired in initViews before any
     * response can arrive, which is why the share branch checks for null. The header views that
     * read it unchecked only exist once bindSpecialistInfo has run with a non-null result.
     */
    private SpeialistInfoResult specialistInfo;
    private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
    private ImageView rightIcon;
    private PopupWindow popupWindow;
    private FrameLayout shareLayout;
    /**
     * Needs context and parentView set in initViews before showSharePopup is called, because the
     * popup is drawn into the share_fl frame.
     */
    private ExpertSharePopup shareHelper;
    /**
     * Assigned only in bindSpecialistInfo. Its text doubles as the favourite state, so addFavor,
     * cancelFavor and the collection click case all depend on it.
     */
    private ImageView collectionIcon;
    private TextView collectionText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_specialist_info);
        context = this;
        // This only queues the request. Volley delivers the response later on the main thread,
        // after initViews has run, so starting the load before view setup does not race it.
        loadSpecialistInfo(getIntent().getExtras().getLong("item_id"));
        initViews();
    }

    private void initViews() {
        // The share SDK is initialised once here, before any share popup can be opened from
        // onClick.
        ShareSDK.initSDK(this);
        ((ImageView) findViewById(R.id.left)).setOnClickListener(this);
        rightIcon =  (ImageView) findViewById(R.id.right);
        rightIcon.setOnClickListener(this);
        shareHelper = new ExpertSharePopup();
        shareHelper.context = context;
        shareLayout = (FrameLayout) findViewById(R.id.share_fl);
        shareHelper.parentView = shareLayout;
    }
    private void loadSpecialistInfo(final long proUid) {
        // Dismissed either in the error callback, on a null parse, or at the end of
        // bindSpecialistInfo.
        showLoading();
        requestQueue.add(new UidStringRequest(Method.POST, "https://api.consultapp.example/pro/show.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("zhangsan", response);
                ResponseParser.setContext(context);
                specialistInfo = (SpeialistInfoResult) ResponseParser.parseResponse(ServiceMap.SPEIALISTINFO, response);
                // A null parse result leaves the page unbound; only the loading indicator is taken
                // down.
                if (specialistInfo != null) {
                    bindSpecialistInfo(specialistInfo);
                } else {
                    dismissLoading();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The base parameter map from ApiClient gets the specialist id added as a decimal
                // string, for example 42 becomes "42".
                Map<String, String> paramsMap = ApiClient.buildParamMap();

                paramsMap.put("pro_uid", "" + proUid);

                return paramsMap;
            }
        });
    }

    /**
     * Fills the header, the service list and the comment list from one result, wires their click
     * handlers to this activity and ends the loading state begun in loadSpecialistInfo.
     */
    private void bindSpecialistInfo (final SpeialistInfoResult result) {
        Button orderSpeialist = (Button) findViewById(R.id.order_specialist);
        orderSpeialist.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.specialist_discuss);
        final View head = LayoutInflater.from(context).inflate(R.layout.act_specialist_info_head, null);
        LinearLayout layout = (LinearLayout) head.findViewById(R.id.speialist_info);
        // Passing false for isSelectable keeps taps on the header from acting as list item clicks.
        // It is added before setAdapter near the end of this method, an order older Android
        // versions require for header views.
        listView.addHeaderView(head, null, false);
        TextView speialist_location = (TextView) head.findViewById(R.id.speialist_location);
        TextView speialist_time = (TextView) head.findViewById(R.id.speialist_time);
        ImageView speialist_head = (ImageView) head.findViewById(R.id.specialist_head);
        TextView specialist_desc = (TextView) head.findViewById(R.id.specialist_desc);
        TextView specialists_name = (TextView) head.findViewById(R.id.specialists_name);
        TextView specialist_number = (TextView) head.findViewById(R.id.specialist_number);
        TextView specialist_ex = (TextView) head.findViewById(R.id.specialist_ex);
        TextView specialist_discuss = (TextView) head.findViewById(R.id.sp_discuss);
        collectionText =  (TextView) head.findViewById(R.id.collection_tv);
        RatingBar specialists_grade = (RatingBar) head.findViewById(R.id.specialists_grade);
        LinearLayout collection = (LinearLayout) head.findViewById(R.id.collection);
        LinearLayout ly_grade = (LinearLayout) head.findViewById(R.id.ly_grade);
        collectionIcon = (ImageView) head.findViewById(R.id.collection_src);
        collection.setOnClickListener(this);
        LinearLayout ly_order = (LinearLayout) head.findViewById(R.id.ly_order);
        // Hidden by default; it is shown only further down, when comment_list has entries.
        specialist_discuss.setVisibility(View.GONE);
        imageLoader.displayImage(result.pro_user_profile_pic, speialist_head, displayOptions);
        specialists_name.setText(result.pro_username);
        specialist_number.setText(" " + result.order_count + " ");
        // With company "A", position "B" and work time "3" the line reads "A B 3年工作经验". Without a
        // work time only company and position are shown, and the branch below may replace even
        // that.
        if (!TextUtils.isEmpty(result.pro_work_time)) {
            specialist_desc.setText(result.pro_company + " " + result.pro_position + " " + result.pro_work_time + "年工作经验");
        } else {
            specialist_desc.setText(result.pro_company + " " + result.pro_position);
            // When both company and position are empty, the viewer's own profile gets an edit
            // prompt with a coloured link, and others see a fixed placeholder. The plain text set
            // just above is overwritten in either case.
            if (TextUtils.isEmpty(result.pro_company) && TextUtils.isEmpty(result.pro_position)) {
                if(UserProfileChecker.isUserLoggedIn(context)){
                    // The profile's uid is compared with the logged-in uid from SdkPreferences,
                    // parsed as a long.
                    if(result.uid == Long.parseLong(SdkPreferences.getUid(context))){
                        specialist_desc.setText(new SpannableStringBuilder(
                                "完善信息，增加约见几率现在就去").append(Html.fromHtml("<font color=#1fa196>编辑</font>")));
                        // This is the only place the header block gets a listener, so the
                        // speialist_info case in onClick is reachable only from the viewer's own
                        // empty profile.
                        layout.setOnClickListener(this);
                    }else {
                        specialist_desc.setText("这个专家比较神秘");
                    }
                }else {
                    specialist_desc.setText("这个专家比较神秘");
                }

            }
        }
        // With no service items the full short description is shown. Otherwise text over 80
        // characters is cut to its first 80, followed by an ellipsis image, and becomes a link to
        // the full info screen. For example, a 120-character text shows 80 characters plus the
        // icon. An empty description leaves the view untouched.
        if(CollectionUtils.isEmpty(result.item_list)){
            specialist_ex.setText(result.pro_short_desc);
        }else {
            if(!TextUtils.isEmpty(result.pro_short_desc)){
                if(result.pro_short_desc.length() > 80){
                    specialist_ex.setText(result.pro_short_desc.substring(0,80));
                    // append an ellipsis image after the truncated description
                    Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.diandian);
                    ImageSpan span = new ImageSpan(context, bmp);
                    SpannableString spannableString = new SpannableString("icon");
                    // The span covers characters 0 to 4, the whole placeholder "icon", so the
                    // image replaces exactly that text. The span bounds must change if the
                    // placeholder does.
                    spannableString.setSpan(span,0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    specialist_ex.append(spannableString);
                    // specialist_ex only gets a listener on this truncated path, so its onClick
                    // case is unreachable otherwise.
                    specialist_ex.setOnClickListener(this);
                }else {
                    specialist_ex.setText(result.pro_short_desc);
                }
            }

        }


        // An empty location hides the row, but the text is still set, so the view is populated
        // either way.
        if(TextUtils.isEmpty(result.pro_location)){
            speialist_location.setVisibility(View.GONE);
        }
        speialist_location.setText(result.pro_location);
        speialist_time.setText(result.avaliable_time);
        // An exact 0.0 rating hides the grade row. Any other value, even 0.1, keeps it visible.
        if(result.evaluate_rate == 0.0f){
            ly_grade.setVisibility(View.GONE);
        }
        specialists_grade.setRating(result.evaluate_rate);
        final ThemeItemAdapter themeItemAdapter = new ThemeItemAdapter(context, 1);
        themeItemAdapter.addItems(result.item_list);
        ListView pro_list = (ListView) head.findViewById(R.id.speialist_pro_list);
        pro_list.setAdapter(themeItemAdapter);
        // This activity is registered as the adapter's ThemeClickListener, in addition to the item
        // click listener set below.
        themeItemAdapter.setListener(this);
        // With no service items the standalone order button is shown. The list is then laid out
        // 60dp short of its FrameLayout parent's bottom edge.
        if(CollectionUtils.isEmpty(result.item_list)){
            orderSpeialist.setVisibility(View.VISIBLE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.bottomMargin = CommonUtils.dpToPx(context, 60);
            listView.setLayoutParams(layoutParams);
        }
        pro_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the checks in onClick, these redirects also finish this activity, so the
                // profile is closed and must be reopened after login or profile editing.
                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    openActivity(LoginMobileActivity.class);
                    finish();
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                    openActivity(MineInfoActivity.class);
                    finish();
                    return;
                }
                // position indexes the adapter's items directly, because pro_list has no header of
                // its own. The shared extras bundle carries the chosen item and the whole result
                // under the two keys SpecialistOrderActivity reads.
                extras.putSerializable("SpeialistService", themeItemAdapter.getItems().get(position));
                extras.putSerializable("result", result);
                openActivity(SpecialistOrderActivity.class,extras);
            }
        });



        SpecialistDiscussAdapter adapter = new SpecialistDiscussAdapter(context);

        if(!CollectionUtils.isEmpty(result.comment_list)){
            specialist_discuss.setVisibility(View.VISIBLE);
            // For three comments the label reads "3条用户评价".
            specialist_discuss.setText(result.comment_list.size()+"条用户评价");
        }
        // is_favored 1 switches the label to the cancel text with a grey colour and hides the
        // icon. Any other value keeps the layout's own label, which the collection case compares
        // against the add text.
        if(result.is_favored == 1){
            collectionText.setText("取消收藏");
            collectionIcon.setVisibility(View.GONE);
            collectionText.setTextColor(Color.rgb(183,183,183));
        }
        adapter.addDiscusses(result.comment_list);
        listView.setAdapter(adapter);
        dismissLoading();
    }

    @Override
    public void onClick(View v) {
        // Every case below that acts for the user first sends a logged-out user to login and an
        // incomplete profile to MineInfoActivity with type 0, then returns.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right:
                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    Intent intent = new Intent(context, LoginMobileActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                    Intent intent = new Intent(context, MineInfoActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    return;
                }
                // This check is needed because the right icon is clickable while the profile
                // request is still pending.
                if (specialistInfo != null) {
                    shareHelper.showSharePopup(specialistInfo);
                }

                break;
            case R.id.speialist_info:
                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    openActivity(LoginMobileActivity.class);
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                    Intent intent = new Intent(context, MineInfoActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    return;
                }
                  openActivity(BecomeSpeialistActivity.class);
                break;
            case R.id.order_specialist:
                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    Intent intent = new Intent(context, LoginMobileActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                Intent intent = new Intent(context, MineInfoActivity.class);
                intent.putExtra("type", 0);
                context.startActivity(intent);
                return;
            }
                // With no service items, a synthetic ItemList is built from the specialist's own
                // price and period, with empty name and description, and sent with type 0. With
                // exactly one item, that item is sent with type 1. With two or more items this
                // branch does nothing, and the header's service list handles selection.
                if(CollectionUtils.isEmpty(specialistInfo.item_list)) {
                    ItemList itemList = new ItemList();
                    itemList.item_price = specialistInfo.pro_price;
                    itemList.item_period = specialistInfo.pro_period;
                    itemList.item_desc = "";
                    itemList.item_name = "";
                    extras.putSerializable("SpeialistService", itemList);
                    extras.putSerializable("result", specialistInfo);
                    extras.putInt("type",0);
                    openActivity(OrderSpeialistContentActivity.class, extras);
                }else{
                    if(specialistInfo.item_list.size() ==1){
                        extras.putSerializable("SpeialistService", specialistInfo.item_list.get(0));
                        extras.putSerializable("result", specialistInfo);
                        extras.putInt("type",1);
                        openActivity(OrderSpeialistContentActivity.class, extras);
                    }

                }
                break;
            case R.id.specialist_ex:

                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    openActivity(LoginMobileActivity.class);
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                    Intent intent = new Intent(context, MineInfoActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    return;
                }
                  // The whole profile result travels to ProInfoActivity as a serializable extra.
                  Intent intent = new Intent(context,ProInfoActivity.class);
                intent.putExtra("result", specialistInfo);
                startActivity(intent);

                break;
            case R.id.collection:
                if (!UserProfileChecker.isUserLoggedIn(context)) {
                    intent = new Intent(context, LoginMobileActivity.class);
                    context.startActivity(intent);
                    return;
                }
                if (!UserProfileChecker.isProfileComplete(context)) {
                    intent = new Intent(context, MineInfoActivity.class);
                    intent.putExtra("type", 0);
                    context.startActivity(intent);
                    return;
                }
                // The label is the only favourite state kept here. The strings set in
                // bindSpecialistInfo, addFavor and cancelFavor must match this comparison exactly,
                // or the toggle will always call the same endpoint.
                if(collectionText.getText().equals("收藏")){
                    addFavor(specialistInfo.uid);

                }else {
                    cancelFavor(specialistInfo.uid);
                }
               break;
            case R.id.comment_more_share:
                    if (!UserProfileChecker.isUserLoggedIn(context)) {
                        intent = new Intent(context, LoginMobileActivity.class);
                        context.startActivity(intent);
                        return;
                    }
                    if (!UserProfileChecker.isProfileComplete(context)) {
                        intent = new Intent(context, MineInfoActivity.class);
                        intent.putExtra("type", 0);
                        context.startActivity(intent);
                        return;
                    }
                    shareHelper.showSharePopup(specialistInfo);
                    // After opening the share popup, popupWindow is dismissed when one exists.
                    if (popupWindow != null) popupWindow.dismiss();
                break;

            case R.id.left:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the favourite by sending refer_id and type "1". Success requires the response's
     * "result" to be JSON true. A missing key yields null, which Boolean.TRUE.equals treats as
     * failure.
     */
    private void cancelFavor(final long uid) {
        showLoading();
        requestQueue.add(new UidStringRequest(Method.POST, "https://api.consultapp.example/pro/favor/remove.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("zhangsan", response);

                JSONObject jsonObject = new JSONObject();
                jsonObject = JSON.parseObject(response);
                boolean result = Boolean.TRUE.equals(jsonObject.getBoolean("result"));
                if(result){
                    showToast("取消收藏成功");
                    // Restores the not-favourited look: the add label, the visible icon with the
                    // yes_collection drawable, and teal text.
                    collectionText.setText("收藏");
                    collectionIcon.setBackgroundResource(R.drawable.yes_collection);
                    collectionIcon.setVisibility(View.VISIBLE);
                    collectionText.setTextColor(Color.rgb(31,161,150));
                } else {
                    showToast("取消收藏失败");
                }
                dismissLoading();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = ApiClient.buildParamMap();

                paramsMap.put("refer_id", "" + uid);
                paramsMap.put("type", "1");
                return paramsMap;
            }
        });
    }

    /**
     * Adds the favourite by sending pro_uid. Note that cancelFavor identifies the specialist with
     * a different key, refer_id.
     */
    private void addFavor(final long uid) {
        showLoading();
        requestQueue.add(new UidStringRequest(Method.POST, "https://api.consultapp.example/pro/favor/add.json", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogStub.logVerbose("zhangsan", response);
                ErrorResult errorResult = new ErrorResult();

                errorResult = JSONObject.parseObject(response, ErrorResult.class);
                // Any non-empty error_msg is shown as a long toast and leaves the label unchanged.
                // Only responses without one are read for favor_id.
                if (!TextUtils.isEmpty(errorResult.error_msg)) {
                    if (context != null) {
                        Toast.makeText(context, errorResult.error_msg, Toast.LENGTH_LONG).show();
                    }
                    dismissLoading();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject = JSON.parseObject(response);
                    long favorId = jsonObject.getLong("favor_id");
                    // A favor_id of 0 counts as failure. Any other value switches the label to the
                    // cancel text, matching what bindSpecialistInfo shows for is_favored 1.
                    if(favorId != 0){
                        showToast("收藏成功");
                        collectionText.setText("取消收藏");
                        collectionIcon.setVisibility(View.GONE);
                        collectionText.setTextColor(Color.rgb(183, 183, 183));
                    }else {
                        showToast("收藏失败");
                    }
                    dismissLoading();
                }

            }
        }, new Response.ErrorListener () {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("网络连接失败");
                dismissLoading();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = ApiClient.buildParamMap();

                paramsMap.put("pro_uid", "" + uid);

                return paramsMap;
            }
        });
    }

}
