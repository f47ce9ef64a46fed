/*
 * Binds a list of chat messages to list rows and picks one of eight row layouts for each message
 * from its msg_type and box_type. getItemViewType maps each message to a row kind. getView
 * inflates that kind's layout once, caches its child views in a ChatViewHolder stored as the
 * view's tag, and then fills the holder from the message on every call, including for recycled
 * rows. Clicks on invite and resend controls go through ChatButtonListener, which reports to the
 * registered listeners. The listener owner then calls updateMessageState to write the outcome into
 * both the message and the row. setMessages must run before the list asks for rows, because
 * messages starts out null.
 */
package com.dravario.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dravario.R;
import com.dravario.domain.SendChatMessage;
import com.dravario.utils.CommonUtils;
import com.dravario.utils.net.NetworkUtils;
import com.dravario.utils.sqlite.SdkPreferences;
import com.dravario.utils.sqlite.SqliteStore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChatMessageAdapter extends BaseAdapter {
    /**
     * Null until setMessages runs, so getCount, getItem and clearMessages throw
     * NullPointerException before then. The list is stored by reference, so changes the caller
     * makes to it show up here.
     */
    private List<SendChatMessage> messages;
    private LayoutInflater inflater;

    /**
     * The shared image loader, used with the avatar options for every remote picture in every row
     * type, including company logos and specialist heads.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions displayOptions = CommonUtils.avatarImageOptions();

    /**
     * A single animation instance shared by the spinner of every sending row. The cast requires
     * R.anim.rotating to be a rotate animation, or the constructor throws ClassCastException.
     */
    private RotateAnimation rotateAnimation;

    /**
     * Used for the network check, the toast, the uid lookup and the SQLite resend lookup in the
     * click handler.
     */
    private Context context = null;

    public ChatMessageAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.rotateAnimation = (RotateAnimation) AnimationUtils.loadAnimation(context, R.anim.rotating);
        this.context = context;
    }

    /**
     * Swaps in the caller's list without copying it and without refreshing the list view itself.
     */
    public void setMessages(List<SendChatMessage> messages) {
        this.messages = messages;
    }

    /**
     * Empties the very list passed to setMessages, so the caller's list is emptied too.
     */
    public void clearMessages() {
        this.messages.clear();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable when messages are inserted above a row.
        return position;
    }

    // 系统消息，对方文本，我方文本,我方名片，求推荐，专家呼叫，毛球推荐
    private static final int SYSTEM_MSG = 0;
    /**
     * These values are the view type ids handed to the list view. They must stay within 0 to 7
     * because getViewTypeCount returns 8. Note that the receive value is 1 and the send value is
     * 2.
     */
    private static final int SEND_TXT_MSG = 2;
    private static final int RECEIVE_TXT_MSG = 1;
    private static final int RECEIVE_INFO_MSG = 3;
    private static final int SEND_INFO_MSG = 4;
    private static final int RECEIVE_AUDITION_MSG = 5;
    private static final int CALL_SPECIALIST = 6;
    private static final int RECOMMEND_DRAVARIO = 7;

    /**
     * Maps a message to one of the row kinds. For example, msg_type 12 with box_type 0 gives
     * RECEIVE_INFO_MSG (3), and with any other box_type gives SEND_INFO_MSG (4). msg_type 0 or 11
     * is always a system row whatever the box. An unknown msg_type, such as 99, falls back to a
     * text bubble chosen by box_type.
     */
    public int getItemViewType(int position) {
        SendChatMessage sms = messages.get(position);
        int sendType = sms.msg_type;
        int boxType = sms.box_type;


        int type = 0;
        switch (sendType) {
            //文本
            case 1:
                // box_type 0 selects the incoming layout; every other value selects the outgoing
                // one.
                type = boxType == 0 ? RECEIVE_TXT_MSG : SEND_TXT_MSG;
                break;
            //系统消息
            case 0:
            case 11:
                type = SYSTEM_MSG;
                break;
            //正常名片
            case 12:
                type = boxType == 0 ? RECEIVE_INFO_MSG : SEND_INFO_MSG;
                break;
            case 15:
                type = RECOMMEND_DRAVARIO;
                break;
            //专家呼叫
            case 14:
                type = CALL_SPECIALIST;
                break;
            //面试邀请
            case 23:
                type = RECEIVE_AUDITION_MSG;
                break;
            default:
                type = boxType == 0 ? RECEIVE_TXT_MSG : SEND_TXT_MSG;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must be at least the highest view type id plus one. Adding a row kind means raising this
        // count.
        return 8;
    }

    /**
     * Overwritten on every getView call, so it only describes the row being bound during that
     * call. Click listeners capture their own holder reference instead of reading this field.
     */
    ChatViewHolder currentHolder = null;

    /**
     * Works in two phases. When no recycled view is given, it inflates the layout for the row's
     * type and caches its children in a new holder. Otherwise it reuses the holder from the view's
     * tag. It then binds the message into the holder. Holder fields absent from a layout stay
     * null, so binding relies on the list view only recycling views of the same type.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        SendChatMessage sms = messages.get(position);
        if (view == null) { // 创建ConvertView
            int type = getItemViewType(position);
            int boxType = sms.box_type;
            switch (type) {
                case SEND_TXT_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_send_msg, parent, false);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_send_createDate);
                    currentHolder.contentView = (TextView) view.findViewById(R.id.chat_send_content);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_send_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_send_icon);
                    // Only the outgoing text layout has the spinner and retry icons. Binding
                    // touches them only when box_type is 1, which always maps to this layout.
                    currentHolder.refreshingIcon = (ImageView) view.findViewById(R.id.refreshing_icon);
                    currentHolder.repeatIcon = (ImageView) view.findViewById(R.id.repeat_icon);
                    view.setTag(currentHolder);
                    break;
                case RECEIVE_TXT_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_from_msg, parent, false);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_from_createDate);
                    currentHolder.contentView = (TextView) view.findViewById(R.id.chat_from_content);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_from_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_from_icon);
                    view.setTag(currentHolder);
                    break;
                case RECEIVE_INFO_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_from_msg_card, parent, false);
                    currentHolder.positionTitle = (TextView) view.findViewById(R.id.position_title);
                    currentHolder.positionDesc = (TextView) view.findViewById(R.id.position_desc);
                    currentHolder.positionIcon = (ImageView) view.findViewById(R.id.position_icon);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_from_createDate);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_from_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_from_icon);
                    currentHolder.positionFrom = (TextView) view.findViewById(R.id.position_from);
                    view.setTag(currentHolder);
                    break;
                case SEND_INFO_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_send_msg_card, parent, false);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_send_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_send_icon);
                    currentHolder.positionTitle = (TextView) view.findViewById(R.id.position_title);
                    currentHolder.positionDesc = (TextView) view.findViewById(R.id.position_desc);
                    currentHolder.positionIcon = (ImageView) view.findViewById(R.id.position_icon);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_send_createDate);
                    currentHolder.positionFrom = (TextView) view.findViewById(R.id.position_from);
                    view.setTag(currentHolder);

                    break;
                // The system layout caches only its info text, which is why the shared name and
                // avatar binding below skips this type.
                case SYSTEM_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_system_msg, parent, false);
                    currentHolder.systemInfoView = (TextView) view.findViewById(R.id.system_info);
                    view.setTag(currentHolder);
                    break;

                // The invite layout has no name or avatar view, so it is also skipped by the
                // shared name and avatar binding.
                case RECEIVE_AUDITION_MSG:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_from_msg_audition, parent, false);
                    currentHolder.auditionTheme = (TextView) view.findViewById(R.id.audition_theme);
                    currentHolder.auditionTime = (TextView) view.findViewById(R.id.audition_time);
                    currentHolder.auditionLocation = (TextView) view.findViewById(R.id.audition_location);
                    currentHolder.auditionPhone = (TextView) view.findViewById(R.id.audition_phone);
                    currentHolder.auditionContact = (TextView) view.findViewById(R.id.audition_constact);
                    currentHolder.auditionRemarks = (TextView) view.findViewById(R.id.audition_remarks);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_from_createDate_audition);
                    currentHolder.acceptButton = (Button) view.findViewById(R.id.accept);
                    currentHolder.refuseButton = (Button) view.findViewById(R.id.refuse);
                    currentHolder.stateView = (TextView) view.findViewById(R.id.state);
                    currentHolder.refuseReasonInput = (EditText) view.findViewById(R.id.refuse_reason);
                    currentHolder.cancelButton = (Button) view.findViewById(R.id.cancel);
                    currentHolder.sureButton = (Button) view.findViewById(R.id.sure);
                    currentHolder.funLayout = (LinearLayout) view.findViewById(R.id.ly_fun);
                    currentHolder.auditionLayout = (LinearLayout) view.findViewById(R.id.ly_audition);
                    currentHolder.stateLayout = (LinearLayout) view.findViewById(R.id.ly_state);
                    currentHolder.refuseLayout = (LinearLayout) view.findViewById(R.id.ly_refuse);
                    view.setTag(currentHolder); // 为view设置标签
                    break;
                case CALL_SPECIALIST:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_from_dravario, parent, false);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_from_createDate);
                    currentHolder.contentView = (TextView) view.findViewById(R.id.chat_from_content);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_from_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_from_icon);
                    currentHolder.specialistHead = (ImageView) view.findViewById(R.id.speialist_head);
                    currentHolder.specialistName = (TextView) view.findViewById(R.id.speialist_name);
                    currentHolder.specialistDiscuss = (TextView) view.findViewById(R.id.my_speialist_discuss);
                    view.setTag(currentHolder);
                    break;

                case RECOMMEND_DRAVARIO:
                    currentHolder = new ChatViewHolder();
                    view = inflater.inflate(R.layout.main_chat_recommend_pro_msg, parent, false);
                    currentHolder.createDateView = (TextView) view.findViewById(R.id.chat_from_createDate);
                    currentHolder.contentView = (TextView) view.findViewById(R.id.chat_from_content);
                    currentHolder.nameView = (TextView) view.findViewById(R.id.chat_from_name);
                    currentHolder.iconView = (ImageView) view.findViewById(R.id.chat_from_icon);
                    currentHolder.proHead = (ImageView) view.findViewById(R.id.pro_head);
                    currentHolder.proName = (TextView) view.findViewById(R.id.pro_name);
                    currentHolder.proDesc = (TextView) view.findViewById(R.id.pro_desc);
                    view.setTag(currentHolder);
                    break;
            }
        } else {
            currentHolder = (ChatViewHolder) view.getTag();
        }
        // Recomputed here because the type from the inflate branch is scoped to that block.
        int type = getItemViewType(position);

        // System and invite layouts have no nameView or iconView, so touching them would throw
        // NullPointerException.
        if (type != SYSTEM_MSG && type != RECEIVE_AUDITION_MSG) {
            // The sender name is shown only when chat_type is 11; for every other chat type the
            // name is hidden.
            if (sms.chat_type == 11) {
                currentHolder.nameView.setVisibility(View.VISIBLE);
                currentHolder.nameView.setText(sms.from_username);
            } else {
                currentHolder.nameView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(sms.from_user_profile_pic))
                imageLoader.displayImage(sms.from_user_profile_pic, currentHolder.iconView, displayOptions);
        }
        switch (type) {
            case SYSTEM_MSG:
                if (!TextUtils.isEmpty(sms.content))
                    currentHolder.systemInfoView.setText(sms.content.trim());
                break;
            case SEND_TXT_MSG:
            case RECEIVE_TXT_MSG:
                if (!TextUtils.isEmpty(sms.content))
                    currentHolder.contentView.setText(sms.content.trim());
                // The date header is hidden first so that a recycled row does not keep an old
                // date. It is shown for the first row or when more than 30,000 ms have passed
                // since the previous message. For example, with the previous message at 1,000,000,
                // a message at 1,031,000 shows its date, while one at 1,030,000 (exactly 30,000
                // later) does not.
                currentHolder.createDateView.setVisibility(View.GONE);
                if (position == 0) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                } else if (sms.created_at - messages.get(position - 1).created_at > 30 * 1000) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                }

                // Applies only to outgoing messages. issend 0 shows the spinning icon, 1 shows
                // neither icon, and any other value shows the retry icon. Both icons are hidden
                // first so that every branch starts from the same state.
                if (sms.box_type == 1) {
                    // The tag carries the row position that ChatButtonListener reads when clicked.
                    // It is reset on every bind because recycled rows move to new positions.
                    currentHolder.repeatIcon.setTag(position);
                    currentHolder.repeatIcon.setOnClickListener(new ChatButtonListener(currentHolder));
                    currentHolder.repeatIcon.setVisibility(View.GONE);
                    currentHolder.refreshingIcon.setVisibility(View.GONE);
                    if (sms.issend == 0) {
                        currentHolder.refreshingIcon.setVisibility(View.VISIBLE);
                        currentHolder.refreshingIcon.startAnimation(rotateAnimation);
                        currentHolder.repeatIcon.setVisibility(View.GONE);
                    } else if (sms.issend == 1) {
                        currentHolder.refreshingIcon.clearAnimation();
                        currentHolder.refreshingIcon.setVisibility(View.GONE);
                        currentHolder.repeatIcon.setVisibility(View.GONE);

                    } else {
                        currentHolder.refreshingIcon.setVisibility(View.GONE);
                        currentHolder.refreshingIcon.clearAnimation();
                        currentHolder.repeatIcon.setVisibility(View.VISIBLE);
                    }

                }
                break;
            case RECEIVE_INFO_MSG:
            case SEND_INFO_MSG:
                // Resets to the default picture first, so that a card without company_logo does
                // not keep a logo from the row it was recycled from.
                currentHolder.positionIcon.setImageResource(R.drawable.user_center_default_avatar);
                // Cards use the same rule as text rows: the date is shown for the first row or
                // after a gap of more than 30,000 ms.
                if (position == 0) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                } else if (sms.created_at - messages.get(position - 1).created_at > 30 * 1000) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                }
                currentHolder.positionTitle.setText("求推荐" + sms.job_name);
                currentHolder.positionDesc.setText("求推荐" + sms.job_name + "每人随机领取1-30元红包哦，还在等什么！");
                // The company line appears only when company_name_desc has text, and gets the "来自"
                // prefix.
                if (TextUtils.isEmpty(sms.company_name_desc)) {
                    currentHolder.positionFrom.setVisibility(View.GONE);
                } else {
                    currentHolder.positionFrom.setVisibility(View.VISIBLE);
                    currentHolder.positionFrom.setText("来自" + sms.company_name_desc);
                }
                if (!TextUtils.isEmpty(sms.company_logo))
                    imageLoader.displayImage(sms.company_logo, currentHolder.positionIcon, displayOptions);

                break;
            case RECEIVE_AUDITION_MSG:
                // Fresh listeners bound to this holder are attached on every bind, and each
                // button's tag is set to the current position for the click handler.
                currentHolder.refuseButton.setTag(position);
                currentHolder.refuseButton.setOnClickListener(new ChatButtonListener(currentHolder));
                currentHolder.acceptButton.setTag(position);
                currentHolder.acceptButton.setOnClickListener(new ChatButtonListener(currentHolder));
                currentHolder.cancelButton.setTag(position);
                currentHolder.cancelButton.setOnClickListener(new ChatButtonListener(currentHolder));
                currentHolder.sureButton.setTag(position);
                currentHolder.sureButton.setOnClickListener(new ChatButtonListener(currentHolder));
                // A recycled row may still show another invite's answer or refusal form, so the
                // layouts start as a pending invite's. state 1 then shows accepted and 2 shows
                // refused.
                currentHolder.auditionLayout.setVisibility(View.VISIBLE);
                currentHolder.funLayout.setVisibility(View.VISIBLE);
                currentHolder.stateLayout.setVisibility(View.GONE);
                currentHolder.refuseLayout.setVisibility(View.GONE);
                // Any state other than 1 or 2 keeps the pending layout, with the accept and refuse
                // buttons.
                switch (sms.state) {
                    case 1:
                        currentHolder.funLayout.setVisibility(View.GONE);
                        currentHolder.stateLayout.setVisibility(View.VISIBLE);
                        currentHolder.stateView.setText("已接受");
                        break;
                    case 2:
                        currentHolder.funLayout.setVisibility(View.GONE);
                        currentHolder.stateLayout.setVisibility(View.VISIBLE);
                        currentHolder.stateView.setText("已拒绝");
                        break;
                }
                currentHolder.auditionTheme.setText(sms.interview_subject);
                currentHolder.auditionTime.setText("面试时间:" + sms.interview_time);
                currentHolder.auditionLocation.setText("面试地点:" + sms.interview_loc);
                currentHolder.auditionContact.setText("联系人:" + sms.link_username);
                currentHolder.auditionPhone.setText("联系电话:" + sms.link_tel);
                currentHolder.auditionRemarks.setText("补充内容:" + sms.remark);
                // Every watcher added to this input copies its text into the adapter-wide
                // refuseReason field, which is what the confirm button sends.
                currentHolder.refuseReasonInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        refuseReason = s.toString();
                    }
                });
                // Restores the refusal form only for the row recorded at refusePosition, so an
                // open form survives scrolling and recycling. Setting the text triggers the
                // watchers, which store the same text again.
                if (refuseMode == 1 && refusePosition == position) { // 正在拒绝
                    currentHolder.auditionLayout.setVisibility(View.GONE);
                    currentHolder.refuseLayout.setVisibility(View.VISIBLE);
                    currentHolder.refuseReasonInput.setText(refuseReason);
                }
                // Invite rows always show their date, without the 30-second gap rule.
                currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                break;
            case CALL_SPECIALIST:
                //消息内容
                if (!TextUtils.isEmpty(sms.content))
                    currentHolder.contentView.setText(sms.content.trim());

                //消息日期
                currentHolder.createDateView.setVisibility(View.GONE);
                if (position == 0) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                } else if (sms.created_at - messages.get(position - 1).created_at > 30 * 1000) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                }
                //专家动态
                if (sms.pro_uid != 0) {
                    // If the current user is the specialist (their uid equals pro_uid), the row
                    // shows the booking user's picture and name; otherwise it shows the
                    // specialist's. For example, with pro_uid 42 and stored uid "42", the
                    // book_user fields are used. When pro_uid is 0, this whole section is left as
                    // it was.
                    String myUid = SdkPreferences.getUid(context);
                    if (myUid.equals(String.valueOf(sms.pro_uid))) {
                        imageLoader.displayImage(sms.book_user_profile_pic, currentHolder.specialistHead, displayOptions);
                        currentHolder.specialistName.setText(sms.book_username);
                    } else {
                        imageLoader.displayImage(sms.pro_user_profile_pic, currentHolder.specialistHead, displayOptions);
                        currentHolder.specialistName.setText(sms.pro_username);
                    }
                    // Made visible first. Order states 4, 5 and 17 then hide the action text, and
                    // states not listed leave it visible with its current text.
                    currentHolder.specialistDiscuss.setVisibility(View.VISIBLE);
                    switch (sms.order_state) {
                        case 1:
                            currentHolder.specialistDiscuss.setText("接受");
                            break;
                        case 2:
                            currentHolder.specialistDiscuss.setText("立即支付");
                            break;
                        case 3:
                            currentHolder.specialistDiscuss.setText("立即评价");
                            break;
                        case 4:
                            currentHolder.specialistDiscuss.setText("用户已评价");
                            currentHolder.specialistDiscuss.setVisibility(View.GONE);
                            break;
                        case 5:
                            currentHolder.specialistDiscuss.setText("专家已评价");
                            currentHolder.specialistDiscuss.setVisibility(View.GONE);
                            break;
                        case 6:
                            currentHolder.specialistDiscuss.setText("确认见面");
                            break;
                        case 17:
                            currentHolder.specialistDiscuss.setVisibility(View.GONE);
                            break;
                    }

                }
                break;

            case RECOMMEND_DRAVARIO:
                //消息内容
                if (!TextUtils.isEmpty(sms.content))
                    currentHolder.contentView.setText(sms.content.trim());

                //消息日期
                currentHolder.createDateView.setVisibility(View.GONE);
                if (position == 0) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                } else if (sms.created_at - messages.get(position - 1).created_at > 30 * 1000) {
                    currentHolder.createDateView.setVisibility(View.VISIBLE);
                    currentHolder.createDateView.setText(CommonUtils.formatDateSmart(sms.created_at));
                }
                imageLoader.displayImage(sms.pro_user_profile_pic, currentHolder.proHead, displayOptions);
                currentHolder.proName.setText(sms.pro_username);
                // Joins the company, a space, then the position and the work time with no
                // separator between them, followed by "年".
                currentHolder.proDesc.setText(sms.pro_company + " " + sms.pro_position + sms.pro_work_time + "年");
                break;
        }
        return view;
    }

    /**
     * action is 100 for accept, with an empty param, or 200 for refuse, with the typed reason. The
     * holder and position are passed so that the receiver can hand them back to
     * updateMessageState.
     */
    public interface MessageActionListener {
        void onAction(ChatViewHolder holder, int action, String   param, long msgid, int position);
    }

    private MessageActionListener actionListener;

    public void setActionListener(MessageActionListener listener) {
        actionListener = listener;
    }


    /**
     * Receives the copy reloaded from SqliteStore, not the list item itself.
     */
    public interface RepeatMessageListener {
        void onResend(SendChatMessage message);
    }

    private RepeatMessageListener repeatListener;

    public void setRepeatListener(RepeatMessageListener listener) {
        this.repeatListener = listener;
    }

    /**
     * Holds the holder captured at bind time and reads the row position from the clicked view's
     * tag. It then acts according to which control's id was clicked.
     */
    private class ChatButtonListener implements View.OnClickListener {
        ChatViewHolder holder;

        public ChatButtonListener(ChatViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.accept: {
                    // Accepting does not change the row here. The row updates only when
                    // updateMessageState is called with action 100.
                    long msgId = messages.get(position).msg_id;
                    if (actionListener != null) {
                        actionListener.onAction(holder, 100, "", msgId, position);
                    }
                }
                break;
                // Swaps the invite details for the refusal form and records which row is refusing,
                // so that getView can restore the form after the row is recycled.
                case R.id.refuse:
                    holder.auditionLayout.setVisibility(View.GONE);
                    holder.refuseLayout.setVisibility(View.VISIBLE);
                    refuseMode = 1;
                    refusePosition = position;
                    break;
                // Closes the form and clears all three refusal fields. With refuseMode 0, the
                // reset refusePosition of 0 matches no row in getView.
                case R.id.cancel:
                    holder.auditionLayout.setVisibility(View.VISIBLE);
                    holder.refuseLayout.setVisibility(View.GONE);
                    refuseMode = 0;
                    refusePosition = 0;
                    refuseReason = "";
                    break;
                // Sends refuseReason, which is null until a watcher or a cancel sets it.
                case R.id.sure: {
                    long msgId = messages.get(position).msg_id;
                    if (actionListener != null) {
                        actionListener.onAction(holder, 200, refuseReason, msgId, position);
                    }
                }
                break;
                case R.id.repeat_icon: {
                    // When offline, it shows a toast and returns, leaving the retry icon visible.
                    if (!NetworkUtils.isNetworkConnected(context)) {
                        Toast.makeText(context, "网络连接失败", 2).show();
                        return;
                    }
                    // Shows the spinner before the lookup. Nothing in this handler hides it again;
                    // it changes only when getView rebinds the row with a new issend value.
                    holder.refreshingIcon.setVisibility(View.VISIBLE);
                    holder.refreshingIcon.startAnimation(rotateAnimation);
                    holder.repeatIcon.setVisibility(View.GONE);

                    long chat_id = messages.get(position).chat_id;
                    long local_msgid = messages.get(position).local_msgid;
                    // The stored copy is looked up by chat_id and local_msgid, passed as strings.
                    // If no copy is found or no listener is set, nothing is resent.
                    SendChatMessage repeatMessage = SqliteStore.INSTANCE.findRepeatMessage(context, "" + chat_id, "" + local_msgid);
                    if (repeatListener != null && repeatMessage != null) {
                        repeatListener.onResend(repeatMessage);
                    }

                }
                break;
            }
        }

    }

    /**
     * One refusal state for the whole adapter, so only one invite can have its refusal form open
     * at a time. refuseMode 1 means the form is open at refusePosition.
     */
    private int refusePosition;
    private String refuseReason;
    private int refuseMode;

    /**
     * Applies a confirmed action to both the data and the row. Writing state into the message
     * keeps later rebinds consistent. For example, action 200 at position 4 sets that message's
     * state to 2, shows "已拒绝" and clears the refusal state. Actions other than 100 and 200 do
     * nothing.
     */
    public void updateMessageState(ChatViewHolder holder, int action, int position) {
        switch (action) {
            case 100:
                messages.get(position).state = 1;
                holder.funLayout.setVisibility(View.GONE);
                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.stateView.setText("已接受");
                break;
            case 200:
                messages.get(position).state = 2;
                holder.auditionLayout.setVisibility(View.VISIBLE);
                holder.funLayout.setVisibility(View.GONE);
                holder.refuseLayout.setVisibility(View.GONE);
                holder.stateLayout.setVisibility(View.VISIBLE);
                holder.stateView.setText("已拒绝");
                refuseMode = 0;
                refusePosition = 0;
                refuseReason = "";
                break;
        }
    }

    /**
     * One holder class serves every layout. Only the fields that getView fills for the inflated
     * type are non-null. The private fields remain reachable from the adapter because this is an
     * inner class.
     */
    public class ChatViewHolder {
        public TextView createDateView;
        public TextView nameView;
        public ImageView iconView;

        public TextView contentView;

        public TextView positionTitle;
        public TextView positionDesc;
        public ImageView positionIcon;

        public TextView systemInfoView;

        public TextView positionFrom;


        public TextView auditionTheme;
        public TextView auditionTime;
        public TextView auditionLocation;
        public TextView auditionContact;
        public TextView auditionPhone;
        public TextView auditionRemarks;

        public Button acceptButton;
        public Button refuseButton;
        private TextView stateView;
        private EditText refuseReasonInput;
        private Button cancelButton;
        private Button sureButton;
        private LinearLayout funLayout;
        private LinearLayout auditionLayout;
        private LinearLayout stateLayout;
        private LinearLayout refuseLayout;

        public ImageView refreshingIcon;
        public ImageView repeatIcon;

        //对方专家动态
        private ImageView specialistHead;
        private TextView specialistName;
        private TextView specialistDiscuss;

        //毛球推荐
        private ImageView proHead;
        private TextView proName;
        private TextView proDesc;
    }
}
