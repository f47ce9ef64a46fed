/*
 * Turns a list of push items into system notifications, one for each item whose ext_type is 1, 2
 * or 3. A single static builder is rebuilt by initBuilder on each call and then reconfigured for
 * every item, so settings carry from one item to the next unless overwritten. The static context
 * drives both initBuilder and createPendingIntent. Each handled type opens MainActivity with a
 * different tab_position (2, 0 or 3). Type 1 items are stored through SqliteStore and shown under
 * the id it returns, while types 2 and 3 use the fixed ids -1 and -2, so a newer one replaces the
 * previous one of its type.
 */
package com.dravario.notice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.dravario.R;
import com.dravario.activity.MainActivity;
import com.dravario.domain.PushData;
import com.dravario.utils.sqlite.SqliteStore;

import java.util.List;

public class PushNotifier {

	private static Context context;
    static NotificationCompat.Builder builder;
    
    public static void showPushNotifications(Context context, List<PushData> pushDatas) {

		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(
						Context.NOTIFICATION_SERVICE);
		// Must be set before initBuilder, which builds from this static context.
		PushNotifier.context = context;
		initBuilder();
		PendingIntent pendingIntent = null;
		Intent intent = null;
    	for (int i = 0; i < pushDatas.size(); i++) {
    		PushData pushData = pushDatas.get(i);
    		switch (pushData.ext_type) {
    		case 1:
        		builder
        		.setAutoCancel(true)
        		.setContentTitle(pushData.push_title == null ? "推送助手" : pushData.push_title)
        		.setContentText(pushData.push_text + "(" + pushData.ext.unread_count + "条)")
        		.setTicker("您有新的消息");
        		// 消息通知传递的数据
                intent = new Intent(context, MainActivity.class);
    			// Type 1 text also carries the unread count, e.g. text "hi" with 4 unread becomes
    			// "hi(4条)".
    			intent.putExtra("tab_position", 2);
    			break;
    		case 2:
        		builder
        		.setAutoCancel(true)
        		.setContentTitle(pushData.push_title == null ? "推送助手" : pushData.push_title)
        		.setContentText(pushData.push_text)
        		.setTicker("您有新的消息");
                intent = new Intent(context, MainActivity.class);
    			intent.putExtra("tab_position", 0);
    			break;
    		case 3:
        		builder
        		.setAutoCancel(true)
        		.setContentTitle(pushData.push_title == null ? "推送助手" : pushData.push_title)
        		.setContentText(pushData.push_text)
        		.setTicker("您有新的消息");
                intent = new Intent(context, MainActivity.class);
    			intent.putExtra("tab_position", 3);
    			break;
    		default:
    			break;
    		}
    		
            // 打开外部所携带的数据、Bundle对象
            if (intent != null) {
                // An empty bundle is added both as extras and under the key notify;
                // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-activity
                // context, and CLEAR_TOP brings an existing MainActivity forward by clearing the
                // activities above it.
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("notify", bundle);
            }
            // 创建一个PendingIntent，和NotifyBuilder一同使用
            pendingIntent =
                    PendingIntent.getActivity(context, (int) pushData.push_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The push id, cast to int, is the request code, and FLAG_UPDATE_CURRENT replaces the
            // extras of a matching pending intent, so items with different ids keep separate click
            // targets.
            builder.setContentIntent(pendingIntent);
            switch (pushData.ext_type) {
			case 1:
				// addPush stores the item, and its return value becomes the notification id.
				notificationManager.notify(SqliteStore.INSTANCE.addPush(context, pushData), builder.build());
				break;
			case 2:
				notificationManager.notify(-1, builder.build());
				break;
			case 3:
				notificationManager.notify(-2, builder.build());
				break;
			default:
				break;
			}
    	}
		

    }

    private static void initBuilder() {
        // A fresh builder on every showPushNotifications call, with default sound, default
        // priority, the logo icon and a placeholder content intent from createPendingIntent.
        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle("")
                .setContentText("")
                .setContentIntent(createPendingIntent(Notification.FLAG_AUTO_CANCEL))
                .setTicker("")
                .setWhen(System.currentTimeMillis())
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setSmallIcon(R.drawable.logo);
    }
    /**
     * Pending行为
     */
    public static PendingIntent createPendingIntent(int flag) {
        // Uses request code 1 with an empty Intent, and passes the argument as the PendingIntent
        // flags; initBuilder passes Notification.FLAG_AUTO_CANCEL here.
        return PendingIntent.getActivity(context, 1, new Intent(), flag);
    }
}
