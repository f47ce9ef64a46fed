/*
 * Picker for a project category. A grid shows 21 fixed labels. Tapping one returns that label as
 * the "title" extra with RESULT_OK and closes the screen. The back button closes without setting a
 * result, so the caller sees a cancel.
 */
package com.dravario.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dravario.R;
import com.dravario.adapter.ProjectTypeAdapter;

import java.util.ArrayList;

public class ProjectTypeActivity extends BaseActivity{

	private GridView gridView;
	private Context context;
	private ArrayList<String> types;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_project_type);
		context = this;
		setupGrid();
	}

	private void setupGrid() {
		// List order is the grid order; onItemClick indexes this list by the tapped position.
		types=new ArrayList<String>();
		types.add("电子商务");
		types.add("社交");
		types.add("工具");
		types.add("移动应用");
		types.add("生活消费");
		types.add("企业服务");
		types.add("游戏");
		types.add("文化艺术");
		types.add("教育");
		types.add("营销广告");
		types.add("媒体");
		types.add("视频聊天");
		types.add("旅游");
		types.add("健康医疗");
		types.add("金融");
		types.add("搜索安全");
		types.add("创业服务");
		types.add("站长工具");
		types.add("硬件");
		types.add("体育");
		types.add("其他");

		gridView = ((GridView)this.findViewById(R.id.group_gridview));
		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		ProjectTypeAdapter groupAdapter = new ProjectTypeAdapter(context);
        ((ImageView)this.findViewById(R.id.left)).setOnClickListener(this);
        
		groupAdapter.setItems(types);
		gridView.setAdapter(groupAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// The label text itself, not its index, is what the caller receives.
				intent.putExtra("title", types.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;
		}
	}
}
