/*
 * Drives the account tab inside MainActivity. It first fills the header from the user stored in
 * SQLite, then refreshes it from a POST to the user-show endpoint when logged in, and keeps the
 * friend, deal and version badges in step. Badge counts come from string entries in the SQLite
 * user config and from MainActivity and PollingManager callbacks. Clicking an entry clears the
 * matching config value and posts a message to MainActivity's shared handler. EventBus events
 * rebuild or reset the tab, so the registration in onActivityCreated is paired with the
 * unregistration in onDestroy.
 */
package com.dravario.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.activity.BecomeSpeialistActivity;
import com.dravario.activity.CompanyInfoActivity;
import com.dravario.activity.ConsultManageActivity;
import com.dravario.activity.ConsultOrderActivity;
import com.dravario.activity.FixNameActivity;
import com.dravario.activity.LoginActivity;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MainActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.MyCollectionActivity;
import com.dravario.activity.MyConstactActivity;
import com.dravario.activity.MySettingActivity;
import com.dravario.activity.MySpeialistActivity;
import com.dravario.activity.NewFriendActivity;
import com.dravario.activity.PositionManageActivity;
import com.dravario.activity.PulishJobActivity;
import com.dravario.popup.UserInvitePopup;
import com.dravario.polling.PollingManager;
import com.dravario.response.NewFriendResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.response.UserShowResult;
import com.dravario.update.ApkUpdateService;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.dravario.utils.UserProfileChecker;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.net.UidStringRequest;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.Map;

/**
 * Registers itself in onActivityCreated as MainActivity's friend and deal count listener and as
 * PollingManager's specialist listener, so those sources can push badge and role changes at any
 * time. All views are found through getActivity(), not through the fragment's own root view.
 */
public class MineFragment extends BaseFragment implements MainActivity.DealCountListener, MainActivity.FriendCountListener, PollingManager.SpecialistListener {
    /**
     * Shared image loader singleton, used only to draw the avatar in showUserInfo.
     */
    private ImageLoader avatarLoader = ImageLoader.getInstance();

    private ImageView avatarImage;
    private TextView nameText;
    private TextView positionText;

    private TextView companyText;
    /**
     * Avatar display options from CommonUtils, built once and passed to every displayImage call.
     */
    private DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();
    private FrameLayout showFrame;

    private TextView friendCountBadge;
    private TextView proCountBadge;
    private TextView versionBadge;
    private ScrollView scrollView;
    private TextView becomeSpecialistText;
    private LinearLayout specialistLayout;
    /**
     * Last known profile. It starts as the SQLite copy and is replaced by every parsed server
     * response, including a null one.
     */
    private UserShowResult user;
    private MainActivity mainActivity;
    private ImageView specialistTagImage;
    /**
     * MainActivity's message handler, taken in onCreate. Badge state is reported to the activity
     * by sending messages with what 100 to it.
     */
    private Handler handler;
    /**
     * Share popup for the invite entry, rebuilt each time initViews runs.
     */
    private UserInvitePopup inviteHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_mine, container, false);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast is unconditional, so this fragment can only be hosted by MainActivity. The
        // handler is read here so that it is set before any click can use it.
        mainActivity = (MainActivity) getActivity();
        handler = mainActivity.messageHandler;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainActivity.setFriendCountListener(this);
        mainActivity.setDealCountListener(this);
        PollingManager.getInstance().setSpecialistListener(this);
        // initViews comes after registration and runs last because it finds views through
        // getActivity(), which needs the activity's content to be in place.
        EventBus.getDefault().register(this);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds views, wires clicks and paints the badges. It runs again on every non-null
     * UserShowResult event, so the popup is re-created and the listeners are set again each time.
     * The badge and version steps are skipped while offline.
     */
    private void initViews() {

        // Initialises the sharing SDK before the invite popup can share.
        ShareSDK.initSDK(getActivity());

        inviteHelper = new UserInvitePopup();
        inviteHelper.context = getActivity();

        scrollView = (ScrollView)getActivity().findViewById(R.id.myscrollView);

        // The popup is anchored to the scroll view.
        inviteHelper.parentView = scrollView;

        // The cached profile may be null before the first login. In that case the header keeps its
        // layout defaults until loadUserInfo answers.
        user = SqliteStore.INSTANCE.getThisUser(getActivity());

        RelativeLayout settingLayout = (RelativeLayout) getActivity().findViewById(R.id.my_setting);
        friendCountBadge = (TextView) getActivity().findViewById(R.id.friend_count);
        versionBadge = (TextView) getActivity().findViewById(R.id.show_version_count);

        proCountBadge = (TextView) getActivity().findViewById(R.id.pro_count);

        specialistTagImage =(ImageView) getActivity().findViewById(R.id.speialist_tag);

        RelativeLayout companyLayout = (RelativeLayout) getActivity().findViewById(R.id.company);
        avatarImage = (ImageView) getActivity().findViewById(R.id.myface);
        nameText = (TextView) getActivity().findViewById(R.id.my_name);
        positionText= (TextView) getActivity().findViewById(R.id.my_position);
        companyText = (TextView) getActivity().findViewById(R.id.my_company);
        showFrame = (FrameLayout) getActivity().findViewById(R.id.mine_show);

        RelativeLayout collectionLayout = (RelativeLayout) getActivity().findViewById(R.id.collection);

        RelativeLayout mySpecialistLayout = (RelativeLayout) getActivity().findViewById(R.id.my_specialist);
        RelativeLayout positionManageLayout = (RelativeLayout) getActivity().findViewById(R.id.position_manage);
        RelativeLayout myConstactLayout = (RelativeLayout) getActivity().findViewById(R.id.my_constact);
        RelativeLayout newConstactLayout = (RelativeLayout) getActivity().findViewById(R.id.new_constact);
        RelativeLayout inviteMoreLayout = (RelativeLayout) getActivity().findViewById(R.id.invite_more);

        //快速添加一个职位
        TextView addPositionView = (TextView) getActivity().findViewById(R.id.add_position);

        specialistLayout = (LinearLayout) getActivity().findViewById(R.id.ly_specialist);
        becomeSpecialistText = (TextView)getActivity().findViewById(R.id.become_speialist);
        becomeSpecialistText.setOnClickListener(this);

        RelativeLayout consultManagerLayout = (RelativeLayout) getActivity().findViewById(R.id.consult_manager);
        consultManagerLayout.setOnClickListener(this);

        RelativeLayout consultOrderLayout = (RelativeLayout)getActivity().findViewById(R.id.consult_order);
        consultOrderLayout.setOnClickListener(this);


        inviteMoreLayout.setOnClickListener(this);
        // showUserInfo reads fields without a null check, so it is only called with a stored user.
        if(user != null){
            showUserInfo(user);
        }

        settingLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
        showFrame.setOnClickListener(this);
        nameText.setOnClickListener(this);
        collectionLayout.setOnClickListener(this);
        addPositionView.setOnClickListener(this);
        positionManageLayout.setOnClickListener(this);
        myConstactLayout.setOnClickListener(this);
        newConstactLayout.setOnClickListener(this);
        mySpecialistLayout.setOnClickListener(this);
        consultManagerLayout.setOnClickListener(this);
        // A logged-in user also gets a fresh copy from the server, while the cached display above
        // covers the wait.
        if(UserProfileChecker.isUserLoggedIn(getActivity())){
            loadUserInfo(SdkPreferences.getUid(getActivity()));
        }


        // Runs only online and only when the config holds a value; parseInt throws on a
        // non-numeric string. Counts of 99 or more show as "99": for example 150 gives "99", 5
        // gives "5", and 0 hides the badge. Width and height get the same value, so the badge
        // stays square.
        if(NetworkUtils.isNetworkConnected(getActivity())&&!TextUtils.isEmpty(SqliteStore.INSTANCE.getUserConfig("user_config_new_friend_count", getActivity()))){
            int friendCount = Integer.parseInt(SqliteStore.INSTANCE.getUserConfig("user_config_new_friend_count",getActivity()));
            if (friendCount >0) {
                if(friendCount>=99){
                    friendCountBadge.setText("99");
                }else{
                    friendCountBadge.setText(friendCount+"");
                }
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) friendCountBadge.getLayoutParams();
                p.width = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.03);
                p.height = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.03);
                friendCountBadge.setLayoutParams(p);
                friendCountBadge.setVisibility(View.VISIBLE);
            } else {
                friendCountBadge.setVisibility(View.GONE);
            }
        }

        // Same steps as the friend badge, for the stored deal count, with a smaller size factor of
        // 0.023.
        if(NetworkUtils.isNetworkConnected(getActivity()) && !TextUtils.isEmpty(SqliteStore.INSTANCE.getUserConfig("new_pro_deal_count" , getActivity()))){
            int dealCount = Integer.parseInt(SqliteStore.INSTANCE.getUserConfig("new_pro_deal_count" , getActivity()));
            if(dealCount >0){
                if(dealCount>=99){
                    proCountBadge.setText("99");
                }else{
                    proCountBadge.setText(dealCount+"");
                }
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) proCountBadge.getLayoutParams();
                p.width = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.023);
                p.height = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.023);
                proCountBadge.setLayoutParams(p);
                proCountBadge.setVisibility(View.VISIBLE);
            }else{
                proCountBadge.setVisibility(View.GONE);
            }
        }

        // Offline, the version dot is left in whatever state it had.
        if(!NetworkUtils.isNetworkConnected(getActivity())){
            return;
        }

        // The dot appears when ApkUpdateService.isVersionLower judges the installed version name
        // lower than this stored version string.
        String versionString = SqliteStore.INSTANCE.getUserConfig("usrconf_version", getActivity());

        if (ApkUpdateService.isVersionLower(ApkUpdateService.getAppVersionName(getActivity()), versionString)) {

            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) versionBadge.getLayoutParams();
            p.width = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.01);
            p.height = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.01);
            versionBadge.setLayoutParams(p);
            versionBadge.setVisibility(View.VISIBLE);
        }






    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Stops EventBus delivery to this fragment, balancing the register call in
        // onActivityCreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.my_name:
                if(UserProfileChecker.isUserLoggedIn(getActivity())){
                    // Passes the name currently shown so the edit screen starts from it.
                    args.putString("name", nameText.getText().toString());
                    openActivity(FixNameActivity.class,args);
                }else{
                    openActivity(LoginActivity.class);
                }
                break;
            case R.id.my_setting:
                // Sends 2 to MainActivity only when the friend badge is hidden. The version dot is
                // then hidden because the settings screen is being opened.
                if(friendCountBadge.getVisibility() != View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(2)).sendToTarget();
                }
                versionBadge.setVisibility(View.GONE);
                openActivity(MySettingActivity.class);
                break;
            case R.id.company:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    // Here an incomplete profile opens MineInfoActivity with the stored user in a
                    // bundle under "result" and no type extra, unlike the type-0 gate used by the
                    // other entries.
                    Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                    args.putSerializable("result", SqliteStore.INSTANCE.getThisUser(getActivity()));
                    intent.putExtra("result", args);
                    startActivity(intent);
                }
                else{

                    openActivity(CompanyInfoActivity.class);
                }

                break;
            case R.id.mine_show:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                // Sends type 1 together with the in-memory user, which can differ from the SQLite
                // copy used by the company branch.
                Intent intent3 = new Intent(getActivity(), MineInfoActivity.class);
                args.putSerializable("result", user);
                intent3.putExtra("result",args);
                intent3.putExtra("type", 1);
                startActivity(intent3);
                break;
            case R.id.become_speialist:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent = new Intent(getActivity() , MineInfoActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                    break;
                }
                openActivity(BecomeSpeialistActivity.class);
                break;
            case R.id.my_specialist:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent = new Intent(getActivity() , MineInfoActivity.class);
                    intent.putExtra("type",0);
                    startActivity(intent);
                    break;
                }
                openActivity(MySpeialistActivity.class);
                break;
            case R.id.collection:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent1 = new Intent(getActivity() , MineInfoActivity.class);
                    intent1.putExtra("type",0);
                    startActivity(intent1);
                    break;
                }
                openActivity(MyCollectionActivity.class);
                break;

            case R.id.position_manage:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                openActivity(PositionManageActivity.class);

                break;
            case R.id.consult_order:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent1 = new Intent(getActivity() , MineInfoActivity.class);
                    intent1.putExtra("type",0);
                    startActivity(intent1);
                    break;
                }
                // Resets the stored deal count to "0", so a later initViews keeps the badge
                // hidden, before the handler message below.
                SqliteStore.INSTANCE.setUserConfig("new_pro_deal_count",0+"",getActivity());
                proCountBadge.setVisibility(View.GONE);
                // tell the main activity which badge its tab should still show
                if (versionBadge.getVisibility() != View.VISIBLE && friendCountBadge.getVisibility() != View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(0)).sendToTarget();
                } else if (versionBadge.getVisibility() == View.VISIBLE && friendCountBadge.getVisibility() != View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(2)).sendToTarget();
                } else if (versionBadge.getVisibility() != View.VISIBLE && proCountBadge.getVisibility() == View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(1)).sendToTarget();
                }
                openActivity(ConsultOrderActivity.class);
                break;
            case R.id.consult_manager:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent1 = new Intent(getActivity() , MineInfoActivity.class);
                    intent1.putExtra("type",0);
                    startActivity(intent1);
                    break;
                }
                openActivity(ConsultManageActivity.class);
                break;
            case R.id.my_constact:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                openActivity(MyConstactActivity.class);
                break;
            case R.id.new_constact:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }

                // Asks PollingManager to fetch friend applications with arguments 0 and 0, then
                // stores "0" as the count and hides the badge.
                PollingManager.getInstance().fetchFriendApplies(0,0,getActivity());
                SqliteStore.INSTANCE.setUserConfig("user_config_new_friend_count",0+"",getActivity());
                friendCountBadge.setVisibility(View.GONE);
                // The value sent depends on the two other badges. If both are hidden it sends 0,
                // if only the version dot shows it sends 2, and if only the deal badge shows it
                // sends 1. If both show, no message is sent.
                if (versionBadge.getVisibility() != View.VISIBLE && proCountBadge.getVisibility() != View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(0)).sendToTarget();
                } else if (versionBadge.getVisibility() == View.VISIBLE && proCountBadge.getVisibility() != View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(2)).sendToTarget();
                } else if (versionBadge.getVisibility() != View.VISIBLE && proCountBadge.getVisibility() == View.VISIBLE) {
                    handler.obtainMessage(100, Integer.valueOf(1)).sendToTarget();
                }

                // New contacts are read from SQLite and wrapped in a NewFriendResult. It is put as
                // a Serializable under "result" inside a bundle extra named "bundle".
                Bundle result = new Bundle();
                NewFriendResult newFriend = new NewFriendResult();
                newFriend.friends = SqliteStore.INSTANCE.findNewConstact(getActivity());

                Intent intent2 = new Intent(getActivity(), NewFriendActivity.class);
                result.putSerializable("result",newFriend);
                intent2.putExtra("bundle", result);
                startActivity(intent2);
                break;

            case R.id.add_position:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                // Reads the stored user twice. A company_id of 0 shows a toast and opens the
                // company screen instead of job publishing. If there is no stored user, nothing
                // opens.
                if(SqliteStore.INSTANCE.getThisUser(getActivity()) != null){
                    if(SqliteStore.INSTANCE.getThisUser(getActivity()).company_id == 0){
                        showToast("请先创建一个项目");
                        openActivity(CompanyInfoActivity.class);
                    }else{
                        openActivity(PulishJobActivity.class);
                    }
                }
                break;
            case R.id.invite_more:
                if(!UserProfileChecker.isUserLoggedIn(getActivity())){
                    openActivity(LoginMobileActivity.class);
                    break;
                }
                if(!UserProfileChecker.isProfileComplete(getActivity())){
                    Intent intent9 = new Intent(getActivity() , MineInfoActivity.class);
                    intent9.putExtra("type",0);
                    startActivity(intent9);
                    break;
                }

                // Shares with the in-memory user, which is either the last server response or the
                // cached copy.
                inviteHelper.showSharePopup(user);

                break;
        }
    }

    /**
     * Posts the uid together with ApiClient's common parameters. On success the parsed result
     * replaces user; if it is not null, it is saved to SQLite and drawn. On a network error only a
     * toast appears and the cached display stays.
     */
    private void loadUserInfo(final String uid) {
        LogStub.logVerbose("devlog",uid);

            showLoading();
            requestQueue.add(new UidStringRequest(Method.POST, "https://api.app.example/user/show.json",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            hideLoading();
                            // A null parse result skips saving and drawing, but it still
                            // overwrites the user field.
                            user = (UserShowResult) ResponseParser.parseResponse(ServiceMap.USERSHOW, response);
                            LogStub.logVerbose("devlog", response);

                            if(user != null){
                                SqliteStore.INSTANCE.setUser(user,getActivity());
                                showUserInfo(user);
                            }

                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            hideLoading();
                            showToast("网络连接失败");
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    hideLoading();
                    Map<String, String> params = ApiClient.buildParamMap();
                    params.put("uid", uid);
                    return params;
                }
            });
        }


    /**
     * A role_type of 1 shows the specialist section and tag and sets the button text. A role_type
     * of 0 only sets the text. Any other value leaves all three as they are.
     */
    private void showUserInfo(UserShowResult user) {
            if (user.role_type == 1) {
                specialistLayout.setVisibility(View.VISIBLE);
                specialistTagImage.setVisibility(View.VISIBLE);
                becomeSpecialistText.setText("专家信息");
            }

            if (user.role_type == 0) {
                becomeSpecialistText.setText("成为专家");
            }

            // An empty picture URL leaves the current avatar in place.
            if (!TextUtils.isEmpty(user.user_profile_pic)) {
                avatarLoader.displayImage(user.user_profile_pic, avatarImage, displayOptions);
            }

            // The name line changes only while logged in; an empty username clears it.
            if (UserProfileChecker.isUserLoggedIn(getActivity())) {
                if (!TextUtils.isEmpty(user.username)) {
                    nameText.setText(user.username);
                }
                else {
                    nameText.setText("");
                }
            }


           // Joins company name and position with no separator, so "X" and "Y" give "XY". An empty
           // position clears the line.
           if(!TextUtils.isEmpty(user.position)){
               positionText.setText(user.company_name+user.position);
           }
            else{
               positionText.setText("");
           }

            hideLoading();
            // Reveals the scroll view once the header has been drawn.
            scrollView.setVisibility(View.VISIBLE);

    }

    @Override
    public void setFriendCount(int count) {
        if (count > 0) {
            friendCountBadge.setText(count + "");
            friendCountBadge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) friendCountBadge.getLayoutParams();
            p.width = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.03);
            p.height = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.03);
            friendCountBadge.setLayoutParams(p);
        } else {
            friendCountBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void setProCount(int count) {
        if (count > 0) {
            proCountBadge.setText(count + "");
            proCountBadge.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) proCountBadge.getLayoutParams();
            p.width = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.023);
            p.height = (int) CommonUtils.getScreenHeightPercent(getActivity(), 0.023);
            proCountBadge.setLayoutParams(p);
        } else {
            proCountBadge.setVisibility(View.GONE);
        }
    }

    /**
     * EventBus delivers any posted UserShowResult here. A non-null one rebuilds the whole tab
     * through initViews, which reads SQLite again and, when logged in, reloads from the server.
     */
    public void onEvent(UserShowResult result){
        if(result != null){
            initViews();
        }
    }

    /**
     * Any String posted on the bus resets the header to the logged-out look. It sets the default
     * avatar, empty name and company, and a prompt in the position line, and hides both count
     * badges and both specialist views. The version dot is left as it is.
     */
    public void onEvent(String result){
        avatarImage.setImageResource(R.drawable.user_center_default_avatar);
        nameText.setText("");
        positionText.setText("你离成功\n只差一个登陆");
        companyText.setText("");
        friendCountBadge.setVisibility(View.GONE);
        proCountBadge.setVisibility(View.GONE);
        specialistLayout.setVisibility(View.GONE);
        specialistTagImage.setVisibility(View.GONE);

    }

    @Override
    public void onSpecialistChanged() {
        if(specialistLayout != null) {
            specialistLayout.setVisibility(View.VISIBLE);
            specialistTagImage.setVisibility(View.VISIBLE);
            UserShowResult result = SqliteStore.INSTANCE.getThisUser(getActivity());
            result.role_type = 1;
            SqliteStore.INSTANCE.setUser(result,getActivity());
        }
    }
}
