/*
 * Shows one stored notification with its title, text, age and optional picture, and marks it read
 * in the local database as soon as the screen is built. Callers build the Intent through
 * navigateBase, which packs the entity and a flag that tells whether the screen was opened from
 * the system tray; navigate always passes false. OPEN either fetches the full news or event from
 * the server and hands it to the details screen, or opens the notification's link in another app.
 * CLOSE goes through the splash only when the flag is set.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.connection.Request;
import com.app.runkad.connection.RequestListener;
import com.app.runkad.connection.response.RespNewsEvent;
import com.app.runkad.model.type.NotifType;
import com.app.runkad.room.table.NotificationEntity;
import com.app.runkad.utils.TimeAgo;
import com.app.runkad.utils.Tools;

/**
 * One notification in a dialog; showing it marks it read, and OPEN goes where it points.
 */
public class ActivityDialogNotification extends AppCompatActivity {

    private static final String EXTRA_OBJECT = "key.EXTRA_OBJECT";
    private static final String EXTRA_FROM_NOTIF = "key.EXTRA_FROM_NOTIF";

    /**
     * Public, so any caller can set fromNotif. The entity travels as a Serializable extra and is
     * read back with getSerializableExtra in onCreate.
     */
    public static Intent navigateBase(Context context, NotificationEntity obj, boolean fromNotif) {
        Intent intent = new Intent(context, ActivityDialogNotification.class);
        intent.putExtra(EXTRA_OBJECT, obj);
        intent.putExtra(EXTRA_FROM_NOTIF, fromNotif);
        return intent;
    }

    public static void navigate(Activity activity, NotificationEntity obj) {
        activity.startActivity(navigateBase(activity, obj, false));
    }

    private NotificationEntity notification;
    private boolean fromNotif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_notification);
        notification = (NotificationEntity) getIntent().getSerializableExtra(EXTRA_OBJECT);
        fromNotif = getIntent().getBooleanExtra(EXTRA_FROM_NOTIF, false);

        ((TextView) findViewById(R.id.title)).setText(notification.title);
        ((TextView) findViewById(R.id.content)).setText(notification.content);
        ((TextView) findViewById(R.id.date)).setText(TimeAgo.get(this, notification.created_at));
        ImageView image = findViewById(R.id.image);
        // The view is hidden when there is no picture, but displayImage is still called with the
        // empty value.
        image.setVisibility(TextUtils.isEmpty(notification.image) ? View.GONE : View.VISIBLE);
        Tools.displayImage(this, image, notification.image);

        // A news or event notification needs both the matching type and a non-empty object, and
        // object holds the item id as decimal text. Example: type NEWS_EVENT with an empty object
        // but a link set falls to the link branch.
        boolean isNewsEvent = NotifType.NEWS_EVENT.value().equals(notification.type) && !TextUtils.isEmpty(notification.object);
        View btnOpen = findViewById(R.id.btn_open);
        // The button shows when either target exists, so the link branch below only runs with a
        // link present.
        btnOpen.setVisibility(isNewsEvent || !TextUtils.isEmpty(notification.link) ? View.VISIBLE : View.GONE);
        btnOpen.setOnClickListener(v -> {
            if (!isNewsEvent) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notification.link)));
                finish();
                return;
            }
            // The details screen shows what it is handed before it loads the rest, so it gets the whole item.
            new Request(this).newsEvent(Long.parseLong(notification.object), new RequestListener<RespNewsEvent>() {
                @Override
                public void onSuccess(RespNewsEvent resp) {
                    ActivityNewsEventDetails.navigate(ActivityDialogNotification.this, resp.news_event);
                    // The dialog closes only on success. On failure it stays open with a toast, so
                    // OPEN can be pressed again.
                    finish();
                }

                @Override
                public void onFailed(String messages) {
                    Toast.makeText(ActivityDialogNotification.this, R.string.failed_text, Toast.LENGTH_SHORT).show();
                }
            });
        });
        findViewById(R.id.btn_close).setOnClickListener(v -> {
            // Opened from the system tray, the app behind it is started on close.
            if (fromNotif) ActivitySplash.navigate(this);
            // The splash clears the task with its own flags, so this finish only matters when the
            // dialog was opened from inside the app.
            finish();
        });
        // This runs on every create, including one after a configuration change, and that is
        // harmless because the same id is marked each time.
        DataApp.dao().setNotificationRead(notification.id);
    }
}
