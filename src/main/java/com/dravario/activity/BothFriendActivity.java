/*
 * Shows a list of users received in the "both_friend" extra and, when one is tapped, hands that
 * user's uid back to the caller as a RESULT_OK result instead of opening a profile itself. The
 * back icon only closes the screen.
 */
package com.dravario.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravario.R;
import com.dravario.adapter.FriendListAdapter;
import com.dravario.response.UserShowResult;

import java.util.ArrayList;

/**
 * 共同好友
 */
public class BothFriendActivity extends BaseActivity {

	private ArrayList<UserShowResult> friends;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_both_friend);
		initViews();
	}

	private void initViews() {
		// The extra must hold an ArrayList of UserShowResult; the same list object feeds the
		// adapter and the click handler, so positions line up.
		friends = (ArrayList<UserShowResult>) extras.getSerializable("both_friend");

		ListView chattingList = (ListView) findViewById(R.id.both_friend);
		FriendListAdapter adapter = new FriendListAdapter(BothFriendActivity.this, friends);
		chattingList.setAdapter(adapter);

		chattingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The intent is never started here; it only carries "uid" back through setResult.
				Intent intent = new Intent(BothFriendActivity.this, UserShowActivity.class);
				intent.putExtra("uid", "" + friends.get(position).uid);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		ImageView left = (ImageView) findViewById(R.id.left);
		// Clicks reach the onClick override below through this activity.
		left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		default:
			break;
		}
	}
}
