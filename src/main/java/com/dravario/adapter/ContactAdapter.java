/*
 * Shows a list of contact avatars. Each row inflates checked_contact_item once, caches its
 * ImageView in a ContactViewHolder stored as the view's tag, and on every bind asks the shared
 * ImageLoader to display that row's user_profile_pic. Only the avatar is bound for each contact.
 */
package com.dravario.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravario.R;
import com.dravario.domain.SortModel;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.LogStub;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseAdapter {

    /**
     * Starts empty, so the list shows no rows until setSortModels supplies data. A null list would
     * make getCount throw NullPointerException.
     */
    private List<SortModel> sortModels = new ArrayList<SortModel>();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

    private Context context = null;

    public ContactAdapter(Context context) {
        this.context = context;
    }

    /**
     * Returns the live list, not a copy, so callers can change what the adapter shows.
     */
    public List<SortModel> getSortModels() {
        return sortModels;
    }

    public void setSortModels(List<SortModel> list) {
        this.sortModels = list;
    }

    @Override
    public int getCount() {
        return sortModels.size();
    }

    @Override
    public Object getItem(int position) {
        return sortModels.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when items move.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        ContactViewHolder holder = null;
        final SortModel mContent = sortModels.get(position);
        String avatarUrl = mContent.user_profile_pic;
        if (view == null) {
            // Inflated without a parent, so any layout parameters declared on the item's root view
            // are ignored.
            view = LayoutInflater.from(context).inflate(R.layout.checked_contact_item, null);
            holder = new ContactViewHolder();
            holder.avatarView = (ImageView) view.findViewById(R.id.contactitem_touxiang);
            view.setTag(holder);
        } else {
            holder = (ContactViewHolder) view.getTag();
        }
        LogStub.logVerbose("xiaoming", avatarUrl);
        // The image is requested again on every bind, so a recycled row's image view is retargeted
        // to the new contact's URL.
        imageLoader.displayImage(avatarUrl, holder.avatarView, displayOptions);
        return view;
    }

    static class ContactViewHolder {
        ImageView avatarView;
    }

}
