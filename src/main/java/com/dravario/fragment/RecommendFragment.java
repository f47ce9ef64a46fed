/*
 * Shows three entries on the recommend tab. Each opens XuanShuangSpeialistActivity with its own
 * type extra, after the same login and complete-profile checks that the account tab uses.
 */
package com.dravario.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravario.R;
import com.dravario.activity.LoginMobileActivity;
import com.dravario.activity.MineInfoActivity;
import com.dravario.activity.XuanShuangSpeialistActivity;
import com.dravario.utils.UserProfileChecker;

public class RecommendFragment extends BaseFragment {

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_recommend, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initButtons();
    }

    /**
     * Views are found through the activity, so this runs from onActivityCreated, once the layout
     * is attached. All three entries are handled by onClick below.
     */
    private void initButtons() {
        LinearLayout method = (LinearLayout) getActivity().findViewById(R.id.method);
        LinearLayout ask = (LinearLayout) getActivity().findViewById(R.id.ask);
        LinearLayout teach = (LinearLayout) getActivity().findViewById(R.id.teach);

        method.setOnClickListener(this);
        ask.setOnClickListener(this);
        teach.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(!UserProfileChecker.isUserLoggedIn(getActivity())){
            openActivity(LoginMobileActivity.class);
            return;
        }
        if(!UserProfileChecker.isProfileComplete(getActivity())){
            Intent intent1 = new Intent(getActivity() , MineInfoActivity.class);
            intent1.putExtra("type",0);
            startActivity(intent1);
            return;
        }
        switch (v.getId()) {
            case R.id.teach: {
                Intent intent = new Intent(getActivity(),XuanShuangSpeialistActivity.class);
                intent.putExtra("type",12);
                startActivity(intent);
            }
                break;
            case R.id.ask: {
                Intent intent = new Intent(getActivity(),XuanShuangSpeialistActivity.class);
                intent.putExtra("type",11);
                startActivity(intent);
            }
            break;
            case R.id.method:
            {
                Intent intent = new Intent(getActivity(),XuanShuangSpeialistActivity.class);
                intent.putExtra("type",10);
                startActivity(intent);
            }
            break;
        }
    }
}
