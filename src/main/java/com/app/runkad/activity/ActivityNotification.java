/*
 * Lists every notification kept in the local database, with a dot on each one not yet read, and
 * opens the notification dialog when a row is tapped. The list is read again, and a fresh adapter
 * is set, each time the screen resumes, so a read made while the dialog was on top shows on
 * return. An empty list reveals the no-item layout instead.
 */
package com.app.runkad.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.runkad.R;
import com.app.runkad.data.DataApp;
import com.app.runkad.room.table.NotificationEntity;
import com.app.runkad.utils.TimeAgo;
import com.app.runkad.utils.Tools;

import java.util.List;

/**
 * The stored notifications, newest first; unread ones carry a dot.
 */
public class ActivityNotification extends AppCompatActivity {

    /**
     * Set up once in onCreate; onResume gives it a new adapter each time.
     */
    private RecyclerView recyclerView;

    public static void navigate(Activity activity) {
        activity.startActivity(new Intent(activity, ActivityNotification.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.btn_close).setOnClickListener(v -> finish());
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        Tools.RTLMode(getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so a notification read in the dialog loses its dot.
        List<NotificationEntity> items = DataApp.dao().getAllNotification();
        recyclerView.setAdapter(new Adapter(items));
        findViewById(R.id.lyt_no_item).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Binds the whole list as given, with no paging and no footer row.
     */
    private class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final List<NotificationEntity> items;

        Adapter(List<NotificationEntity> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            NotificationEntity n = items.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.title)).setText(n.title);
            ((TextView) v.findViewById(R.id.content)).setText(n.content);
            ((TextView) v.findViewById(R.id.date)).setText(TimeAgo.get(ActivityNotification.this, n.created_at));
            // read may be null. Only an explicit true hides the dot, so both null and false show
            // it.
            v.findViewById(R.id.unread).setVisibility(Boolean.TRUE.equals(n.read) ? View.GONE : View.VISIBLE);
            // Opens the dialog with fromNotif false, so closing it returns here instead of
            // restarting the app.
            v.setOnClickListener(view -> ActivityDialogNotification.navigate(ActivityNotification.this, n));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
