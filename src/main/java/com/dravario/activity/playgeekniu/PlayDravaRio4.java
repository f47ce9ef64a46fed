/*
 * Shows the result of the question flow: a header with a title and advice lines, then a list of
 * recommended experts. initViews reads the int type extra, fills the header texts and, for most
 * variants, calls requestProList with a string key such as "p1" or "t2". On success, the parsed
 * pro_list fills PlayProAdapter, the adapter is attached, and each question screen still held in a
 * static instance field is finished. Tapping an expert row opens SpecialistInfoActivity with that
 * expert's uid.
 */
package com.dravario.activity.playgeekniu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dravario.R;
import com.dravario.activity.BaseActivity;
import com.dravario.activity.SpecialistInfoActivity;
import com.dravario.adapter.PlayProAdapter;
import com.dravario.domain.PlayDravaRioPro;
import com.dravario.response.PlayDravaRioProResult;
import com.dravario.response.ResponseParser;
import com.dravario.response.ServiceMap;
import com.dravario.utils.LogStub;
import com.dravario.utils.net.ApiClient;
import com.dravario.utils.net.UidStringRequest;

import java.util.Map;

public class PlayDravaRio4 extends BaseActivity {
	/**
	 * Alias of this, used for the inflater, the adapter and the response parser, including inside
	 * the Volley callbacks.
	 */
	private Context context;
	/**
	 * Int variant from the launching intent. requestProList's String parameter of the same name
	 * shadows it.
	 */
	private int type;
	private ListView proListView;
	/**
	 * Created in initViews but attached to the list only in the success callback, so until a
	 * response arrives the list has no adapter.
	 */
	private PlayProAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_playgeekniu_four);
		
		context = this;
		initViews();
	}
	
	private void initViews() {
		// getExtras() is null when no extras were put, so every caller must pass type.
		type = this.getIntent().getExtras().getInt("type");
		View head = LayoutInflater.from(context).inflate(R.layout.play_dravario_head, null);
		proListView = (ListView) findViewById(R.id.play_dravario_pro);
		// false makes the header unselectable. The header takes list position 0, which the item
		// click listener skips.
		proListView.addHeaderView(head, null, false);
		adapter = new PlayProAdapter(context);
		
		TextView title = (TextView) head.findViewById(R.id.title_one);
		TextView one = (TextView) head.findViewById(R.id.desc_one);
		TextView two = (TextView) head.findViewById(R.id.desc_two);
		TextView three = (TextView) head.findViewById(R.id.desc_three);
		
		ImageView left = (ImageView)  findViewById(R.id.left);
		left.setOnClickListener(this);
		// Values reach here from PlayDravaRio2 (1, 7, 10, 11) and PlayDravaRio3 (3, 4, 5). Any other
		// value, including 0 for a missing key, leaves the header texts as inflated and sends no
		// request.
		switch (type) {
		case 1:
			requestProList("p1");
			title.setText("产品专家");
			three.setText("星帆为你推荐产品专家");
			one.setText("产品设计是创业的核心竞争力，您应该掌握核心科技!");
			two.setText("据调查，90%的失败的外包项目是产品设计问题，而不是代码质量问题。外包之前，先问问产品专家");
			break;
		// Variants 2 and 8 set header texts but send no request, so no adapter is ever attached
		// and the loading indicator is never shown.
		case 2:
			three.setText("星帆为你推荐技术专家");
			title.setText("技术专家");
			one.setText("您的产品对技术产品要求较高。更重要的是，往往需要数个版本的研发和迭代，而外包很难做到这一点。");
			two.setText("在外包之前，和专家讨论一下MVP（最小化可行产品）？");
			break;
		case 3:
			three.setText("星帆为你推荐技术专家");
			requestProList("t2");
			title.setText("技术专家");
			one.setText("您的产品适合通过外包完成。但请注意外包产品并不是您的最终产品，而仅仅是模式验证。");
			two.setText("和专家讨论从0组建技术团队。");
			break;
		case 4:
			three.setText("星帆为你推荐产品专家");
			requestProList("p1");
			title.setText("产品专家");
			one.setText("产品设计是创业的核心竞争力，您应该『掌握核心科技』！");
			two.setText("据调查，90%的失败的外包项目是产品设计问题，而不是代码质量问题。外包之前，先问问产品专家。");
			break;
		case 5:
			three.setText("星帆为你推荐技术专家");
			requestProList("t1");
			title.setText("技术专家");
			one.setText("您的产品对技术产品要求较高。更重要的是，往往需要数个版本的研发和迭代，而外包很难做到这一点。");
			two.setText("在外包之前，和专家讨论一下MVP（最小化可行产品）？");
			break;
		case 6:
			three.setText("星帆为你推荐技术专家");
			requestProList("t3");
			title.setText("技术专家");
			one.setText("技术人才稀缺是整个行业的痛点，追求不到千里马，不妨试试田忌赛马。");
			two.setText("这些专家可以帮你用2、3流技术团队，打造1、2流产品。");
			break;
		case 7:
			three.setText("星帆为你推荐产品专家");
			requestProList("p2");
			title.setText("产品专家");
			one.setText("凤凰非梧桐不栖，优秀的产品是吸引人才的第一步。");
			two.setText("咨询产品专家，看看你家是否有一棵梧桐树。产品。");
			break;
		case 8:
			three.setText("星帆为你推荐技术专家");
			title.setText("技术专家");
			one.setText("合理的项目管理和技术架构将帮助您事半功倍。");
			two.setText("咨询技术专家，杀死拖延症。");
			break;
		case 9:
			three.setText("星帆为你推荐技术专家");
			requestProList("t4");
			title.setText("技术专家");
			one.setText("合理的项目管理和技术架构将帮助您事半功倍。");
			two.setText("咨询技术专家，杀死拖延症。");
			break;
		case 10:
			three.setText("星帆为你推荐技术专家");
			requestProList("t5");
			title.setText("技术专家");
			one.setText("合理的项目管理和技术架构将帮助您事半功倍。");
			two.setText("咨询技术专家，杀死拖延症。");
			break;
		case 11:
			three.setText("星帆为你推荐产品专家");
			requestProList("p3");
			title.setText("产品专家");
			one.setText("凡事谋定而后动，产品设计是研发的基础。");
			two.setText("咨询产品专家，重新梳理产品模块和优先级。");
			break;
		}
		
		proListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header as 0, so row position n maps to item n-1. For
				// example, tapping position 3 opens the expert at index 2.
				if (0 != position) {
					PlayDravaRioPro pro = adapter.getItems().get(position-1);
					Intent intent = new Intent(PlayDravaRio4.this, SpecialistInfoActivity.class);
					intent.putExtra("item_id", pro.uid);
					startActivity(intent);
				}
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
	
	/**
	 * Each call shows the loading indicator, which either callback dismisses. The key is sent as
	 * the POST parameter type.
	 */
	private void requestProList(final String type) {
		showLoading();
		requestQueue.add(new UidStringRequest(Method.POST, "https://api.sample.example/activity/pro/recommend_list.json", new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				LogStub.logVerbose("tester", response);
				ResponseParser.setContext(context);
				PlayDravaRioProResult  result = (PlayDravaRioProResult) ResponseParser.parseResponse(ServiceMap.PLAYGEEKNIUPRO, response);
				adapter.addItems(result.pro_list);
				proListView.setAdapter(adapter);
				dismissLoading();
				
				// close the earlier question screens once the result is shown
				if (null != PlayDravaRio.instance) {
					// This screen has no static instance of its own, so after these calls it is
					// the screen of the flow left open.
					PlayDravaRio.instance.finish();
				}
				if (null != PlayDravaRio1.instance) {
					PlayDravaRio1.instance.finish();
				}
				if (null != PlayDravaRio2.instance) {
					PlayDravaRio2.instance.finish();
				}
				if (null != PlayDravaRio3.instance) {
					PlayDravaRio3.instance.finish();
				}
				if (null != PlayDravaRio5.instance) {
					PlayDravaRio5.instance.finish();
				}
				if (null != PlayDravaRio6.instance) {
					PlayDravaRio6.instance.finish();
				}
				if (null != PlayDravaRio7.instance) {
					PlayDravaRio7.instance.finish();
				}
				if (null != PlayDravaRio8.instance) {
					PlayDravaRio8.instance.finish();
				}
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure the header stays without a list and the question screens are not
				// closed, so back returns to the last question.
				showToast("网络连接失败");
				dismissLoading();
			}
			
		}
		) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = ApiClient.buildParamMap();
                // type here is the String key such as "t5", not the int field. It is added to the
                // params from ApiClient.buildParamMap.
                params.put("type", type);
                return params;
            }
        });
	}
}
