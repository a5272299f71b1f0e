/*
 * Loads the member's notices through icardService and shows their messages in a plain list. The
 * items are kept in notices, so a tapped row maps back to its item by position. Only join-now
 * notices react to a tap: a dialog confirms, the service deletes the notice by id, and a
 * successful delete reloads the whole list through the same noticesListener.
 */
package com.android.cashww.icard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cashww.icard.webservice.NotificationListItem;

import java.util.ArrayList;
import java.util.List;

import org.branoren.cashww.cashicard.R;

/**
 * The member's notices. Tapping a join-now notice offers to delete it.
 */
public class NoticesActivity extends ICardServiceActivity {

    private ListView noticesList;
    private TextView emptyText;
    /**
     * Kept in step with the adapter: index i is row i. showNotices replaces it whole on every
     * answer.
     */
    private List<NotificationListItem> notices = new ArrayList<NotificationListItem>();
    private ICardDataProvider.INoticesListener noticesListener;
    private ICardDataProvider.IDeleteJoinNowNotificationsListener deleteListener;

    @Override
    public void setViewsNExtras() {
        setContentView(R.layout.notices);
        noticesList = (ListView) findViewById(R.id.notices_list);
        emptyText = (TextView) findViewById(R.id.notices_empty);

        noticesListener = new ICardDataProvider.INoticesListener() {

            @Override
            public void getNotices(List<NotificationListItem> items) {
                showNotices(items);
            }

            @Override
            public void onError() {
                // also the answer when there are no notices
                showNotices(new ArrayList<NotificationListItem>());
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        };

        deleteListener = new ICardDataProvider.IDeleteJoinNowNotificationsListener() {

            @Override
            public void onSuccess() {
                // Reloads from the service rather than removing the row here, so the list shows
                // what the service now holds.
                icardService.getNotices(NoticesActivity.this, noticesListener);
            }

            // A failed delete leaves the list as it was.
            @Override
            public void onFailure() {
            }

            @Override
            public void sessionHasExpired() {
                sessionExpired();
            }
        };

        noticesList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NotificationListItem notice = notices.get(position);
                if (isJoinNow(notice)) {
                    confirmDelete(notice);
                }
            }
        });
    }

    @Override
    public void startFetchingData() {
        icardService.getNotices(this, noticesListener);
    }

    private void showNotices(List<NotificationListItem> items) {
        // Assigned before the new adapter is set, so a tap always indexes the items that are
        // shown. A null message becomes an empty row, which keeps one row per item.
        notices = items;
        ArrayList<String> texts = new ArrayList<String>();
        for (NotificationListItem notice : items) {
            texts.add(notice.getMessage() == null ? "" : notice.getMessage());
        }
        noticesList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, texts));
        // The empty text shows only when no items came back, which includes the empty list built
        // on an error.
        emptyText.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Join-now notices (suggested or contacted merchants) are the ones the service can delete.
     */
    private boolean isJoinNow(NotificationListItem notice) {
        // Case-insensitive substring test, so a type such as JoinNow matches. A null type never
        // matches, and its tap does nothing.
        return notice.getType() != null && notice.getType().toLowerCase().contains("joinnow");
    }

    private void confirmDelete(final NotificationListItem notice) {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notices_delete_title)
                .setMessage(notice.getMessage())
                .setPositiveButton(R.string.notices_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog closes before the request. The reload after success is what
                        // updates the list.
                        dialog.dismiss();
                        icardService.deleteJoinNowNotifications(NoticesActivity.this, deleteListener, notice.getId());
                    }
                })
                .setNegativeButton(R.string.notices_cancel, null)
                .create().show();
    }
}
