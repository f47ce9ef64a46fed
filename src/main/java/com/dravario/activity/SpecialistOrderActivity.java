/*
 * Shows one service offered by a specialist before it is ordered. It reads the ItemList and
 * SpeialistInfoResult that the previous screen put into the shared extras under "SpeialistService"
 * and "result". It renders the name, price per session, period in hours, description and up to two
 * tag chips. The order button forwards both objects unchanged, with type 1, to
 * OrderSpeialistContentActivity.
 */
package com.dravario.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravario.R;
import com.dravario.domain.ItemList;
import com.dravario.response.SpeialistInfoResult;
import com.dravario.utils.CommonUtils;
import com.dravario.view.FlowLayout;

public class SpecialistOrderActivity extends BaseActivity {
    private Context context;
    private ItemList itemList;
    private TextView orderButton;
    private TextView timeView;
    private TextView descView;
    private TextView priceView;
    private TextView titleView;
    private FlowLayout tagsLayout;
    private SpeialistInfoResult infoResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_order_specialist);
        context = this;
        initViews();
    }

    private void initViews() {
        // The subtraction is in raw pixels, not dp, so the space left below this block varies with
        // screen density.
        findViewById(R.id.my_ly).setMinimumHeight(CommonUtils.getScreenHeight(context)- 400);
        // Both keys match what SpecialistInfoActivity writes before opening this screen. With no
        // item, every view keeps its layout default.
        itemList = (ItemList) extras.getSerializable("SpeialistService");
        infoResult = (SpeialistInfoResult) extras.getSerializable("result");
        ((ImageView) findViewById(R.id.left)).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.order_title);
        priceView = (TextView) findViewById(R.id.order_price);
        descView = (TextView) findViewById(R.id.order_desc);
        tagsLayout = (FlowLayout) findViewById(R.id.order_tags);
        timeView = (TextView) findViewById(R.id.order_time);
        orderButton = (TextView) findViewById(R.id.order_specialist);
        orderButton.setOnClickListener(this);
        if(itemList != null){
            titleView.setText(itemList.item_name);
            titleView.setTextColor(Color.rgb(68,64,68));
            priceView.setText(itemList.item_price +"元/次");
            timeView.setText(itemList.item_period +"小时");
            // The description gets a trailing space, so a null description is shown as "null ".
            descView.setText(itemList.item_desc +" ");
            // Each non-empty type adds a grey 12sp chip with 5dp padding to the flow layout,
            // item_type first and then tech_type. Their left margins, 20 and 10 raw pixels,
            // differ.
            if(!TextUtils.isEmpty(itemList.item_type)){
                TextView tag = new TextView(context);
                tag.setText("  " + itemList.item_type + "  ");
                LinearLayout.LayoutParams flowTagsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                flowTagsLayoutParams.setMargins(20, 10, 0, 0);
                tag.setBackgroundResource(R.drawable.bg_tag);
                tag.setTextColor(Color.rgb(183, 183, 183));
                tag.setPadding(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
                tag.setTextSize(12.0f);
                tagsLayout.addView(tag, flowTagsLayoutParams);
            }
            if(!TextUtils.isEmpty(itemList.tech_type)){
                TextView tag = new TextView(context);
                tag.setText("  " + itemList.tech_type + "  ");
                LinearLayout.LayoutParams flowTagsLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                flowTagsLayoutParams.setMargins(10, 10, 0, 0);
                tag.setBackgroundResource(R.drawable.bg_tag);
                tag.setTextColor(Color.rgb(183, 183, 183));
                tag.setPadding(20, 20, 20, 20);
                tag.setPadding(CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5), CommonUtils.dpToPx(context, 5));
                tag.setTextSize(12.0f);
                tagsLayout.addView(tag, flowTagsLayoutParams);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.left:
                finish();
                break;
            // This forwards with type 1, the same value SpecialistInfoActivity uses for a single
            // existing item, as opposed to 0 for its synthetic item.
            case R.id.order_specialist:
                extras.putSerializable("SpeialistService", itemList);
                extras.putSerializable("result", infoResult);
                extras.putInt("type", 1);
                openActivity(OrderSpeialistContentActivity.class, extras);
                break;
        }
    }
}
