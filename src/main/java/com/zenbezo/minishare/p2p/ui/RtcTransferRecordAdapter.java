/*
 * Lists transfer history records in a RecyclerView and handles taps on them. Records with direct 1
 * use the send layout and all others use the receive layout. RecordBinder fills each row,
 * comparing it with the previous record so a date header shows only when the day changes, and asks
 * ProfileManager for the other party's profile. A tap on a complete record opens or installs it
 * through handleRecordAction, while a tap on an incomplete one shows a resume dialog. A long press
 * shows a menu of Delete and Open, plus SEND for complete records, which fills SenderSession and
 * starts the remote send screen.
 */
package com.zenbezo.minishare.p2p.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.prompt.RoleState;
import image.cache.ImageCaches;
import app.scan.IntentManager;
import app.util.common.AppUtil;
import trans.records.HistoryCache;
import trans.records.RecordCallback;
import app.transfer.db.FileInfo;
import app.transfer.db.SenderSession;
import app.transfer.db.TransferDatabase;
import app.transfer.db.TransferRecord;
import app.transfer.ui.DeleteRecordClickListener;
import app.transfer.ui.ProfileLoadListener;
import app.transfer.ui.TransferItemClickListener;
import app.permission.ApkInstaller;
import app.file2.FileUtils2;
import app.event.job.AppHelper;
import user.account.UserProfile;

import c.b.a.c_2;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.manager.profile.ProfileManager;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;
import com.zenbezo.minishare.util.comm.VersionUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RtcTransferRecordAdapter extends RecyclerView.Adapter {

    /**
     * Created with a null listener; it uses the adapter's activity, profile manager and
     * profileInfo field.
     */
    public RecordBinder binder;
    /**
     * Must implement RecordCallback, since handleRecordAction casts it for multi-item records and
     * for type 1 and type 7 records.
     */
    public Activity activity;
    /**
     * Wrapped as a synchronized list, so single calls such as add, get and size are each atomic. A
     * position read during a click can still be stale if the list changes in between.
     */
    public List<TransferRecord> records = Collections.synchronizedList(new ArrayList<>());
    public ProfileManager profileManager;
    /**
     * Holds the last requestProfile result; it is overwritten on every bind, so it only describes
     * the most recently bound row.
     */
    public ProfileManager.ProfileResult profileInfo;
    /**
     * View type for rows with direct 1; rows with any other direct value use type 0.
     */
    public int sendViewType = 1;

    public RtcTransferRecordAdapter(Activity activity) {
        this.activity = activity;
        profileManager = new ProfileManager(null);
        binder = new RecordBinder(null);
    }

    /**
     * Multi-item records gather their paths from the batch table and hand the list to the
     * activity. Single records are routed by transferFileType, with type 4 going through
     * ApkInstaller and unlisted types opened as files.
     */
    public final void handleRecordAction(TransferRecord r) {
        if (r.isMulti) {
            RecordCallback callback = (RecordCallback) activity;
            SQLiteOpenHelper database = TransferDatabase.getInstance();
            int transferCode = r.transferCode;
            ArrayList<String> pathList = new ArrayList<>();
            // Every batch row whose transfer_code matches contributes its batch_path, in cursor
            // order; a record with no batch rows yields an empty list.
            Cursor cursor = database.getWritableDatabase().rawQuery("select * from batch WHERE transfer_code=? ", new String[] { String.valueOf(transferCode) });
            try {
                while (cursor.moveToNext()) {
                    pathList.add(cursor.getString(cursor.getColumnIndex("batch_path")));
                }
            } catch (Exception e) {
                e.toString();
            } finally {
                // The cursor is closed in finally even if reading a row throws, and any paths read
                // before the failure are still passed on.
                cursor.close();
            }
            callback.onItemsLoaded(pathList);
        } else {
            if (r.transferFileType == 1) {
                if (activity != null) {
                    ((RecordCallback) activity).onItemOpened(r.transferFilePath);
                }
            } else if (r.transferFileType == 7) {
                ((RecordCallback) activity).onItemDeleted(r.transferFilePath);
            } else if (r.transferFileType == 4) {
                // With direct 1 the file is installed without a check. With direct 0 it is checked
                // first, and an unavailable one is removed from the history cache and deleted. Any
                // other direct value does nothing.
                if (r.direct == 1) {
                    ApkInstaller.installApk(r.transferFilePath);
                } else if (r.direct == 0) {
                    if (ApkInstaller.isApkAvailable(r.transferFilePath)) {
                        ApkInstaller.installApk(r.transferFilePath);
                    } else {
                        HistoryCache.getInstance().removeByValue(r.transferFilePath);
                        ApkInstaller.deleteApk(r.transferFilePath);
                    }
                }
            } else {
                AppUtil.openFile(new File(r.transferFilePath));
            }
        }
    }

    /**
     * Appends rather than replaces, so a full reload must start from an empty adapter;
     * notifyDataSetChanged then rebinds every row.
     */
    public void addDataList(List<TransferRecord> list) {
        records.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        final TransferRecord r = records.get(position);
        // The value returned here is the viewType that onCreateViewHolder branches on, and that
        // RecordViewHolder uses to decide whether an avatar view is looked up.
        return r.direct == 1 ? sendViewType : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
        TransferRecord item = records.get(position);
        // Passing the previous record lets the binder hide the date when both records share a day;
        // position 0 gets null and always shows its date.
        if (position > 0) {
            binder.bindItem(recordViewHolder, item, records.get(position - 1));
        }
        if (position == 0) {
            binder.bindItem(recordViewHolder, item, null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecordViewHolder holder;
        // Both layouts are cast to LinearLayout, so each must have one as its root.
        if (viewType == sendViewType) {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_send, parent, false);
            holder = new RecordViewHolder(view, viewType);
        } else {
            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_rec, parent, false);
            holder = new RecordViewHolder(view, viewType);
        }
        return holder;
    }

    public enum Action {
        Cancel,
        Delete,
        Open,
        SEND;

        Action() {
        }
    }

    /**
     * Holds one row's views and installs the click and long-click handlers once. The handlers read
     * the row's position at tap time, not at creation, because holders are recycled.
     */
    public class RecordViewHolder extends RecyclerView.ViewHolder {
        public DmTextView dateText;
        public DmCircularImageView avatar;
        public DmTextView fromText;
        public DmTextView titleText;
        public DmTextView statusText;
        public TextView totalText;
        public View progressWrapper;
        public ImageView thumb;
        public ImageView thumbFront;
        public CheckBox checkBox;

        public RecordViewHolder(View itemView, final int viewType) {
            super(itemView);

            RecordViewHolder holder = this;
            itemView.findViewById(R.id.history_item_clickable_area).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int pos = holder.getAdapterPosition();
                    // getAdapterPosition returns NO_POSITION (-1) while a layout is pending; such a
                    // tap is ignored.
                    if (pos >= 0 && getItemCount() > pos) {
                        final TransferRecord r = records.get(pos);
                        // A record counts as complete when transferSize has reached
                        // transferTotalSize; the same test decides the status text in bindItem.
                        if (r.transferTotalSize <= r.transferSize) {
                            handleRecordAction(r);
                        } else {
                            int transferCode = r.transferCode;
                            MessageDialog.MessageBuilder msgBuilder = new MessageDialog.MessageBuilder(activity);
                            msgBuilder.setTitle(R.string.trans_records_item_delete_dialog_title);
                            // For direct 0 the message embeds the transfer code. In both cases the
                            // positive button hands the record to TransferItemClickListener.
                            if (r.direct == 0) {
                                msgBuilder.message = activity.getString(R.string.remote_recover_need_sender_online, transferCode);
                            } else {
                                msgBuilder.setMessageResource(R.string.remote_recover_need_receiver_online);
                            }
                            msgBuilder.setLeftButton(R.string.trans_records_item_delete_dialog_neg, null);
                            msgBuilder.setRightButton(R.string.trans_records_item_delete_dialog_pos, new TransferItemClickListener(RtcTransferRecordAdapter.this, r));
                            msgBuilder.cancelable = true;
                            MessageDialog dialog = msgBuilder.create();
                            dialog.show();
                        }
                    }
                }
            });
            itemView.findViewById(R.id.history_item_clickable_area).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final int pos = holder.getAdapterPosition();
                    if (pos < 0 || getItemCount() <= pos) {
                        // Returning true even for a stale position consumes the long press, so no
                        // click follows it.
                        return true;
                    }

                    final TransferRecord r = records.get(pos);

                    final ArrayList<Action> actions = new ArrayList<Action>();

                    // Complete records offer Delete, Open and SEND; incomplete ones offer Delete,
                    // plus Open only when direct is 1. Cancel is never added here.
                    if (r.transferTotalSize <= r.transferSize) {
                        actions.add(Action.Delete);
                        actions.add(Action.Open);
                        actions.add(Action.SEND);
                    } else {
                        actions.add(Action.Delete);
                        if (r.direct == 1) {
                            actions.add(Action.Open);
                        }
                    }

                    // Titles are built in the same order as actions, so a menu position indexes
                    // both lists.
                    ArrayList<Integer> actionsTitle = new ArrayList<Integer>();
                    for (Action action : actions) {
                        int strRes = -1;
                        if ("Cancel".equals(action.name())) {
                            strRes = R.string.comm_cancel;
                        } else if ("Delete".equals(action.name())) {
                            strRes = R.string.comm_delete;
                        } else if ("Open".equals(action.name())) {
                            strRes = R.string.comm_open;
                        } else if ("SEND".equals(action.name())) {
                            strRes = R.string.remote_send_mode;
                        }
                        actionsTitle.add(strRes);
                    }


                    DmBaseAdapter<Integer> listAdapter = new MenuDialogAdapter(activity);
                    listAdapter.setData(actionsTitle);
                    ListDialog.ListParams params = new ListDialog.ListParams(activity);
                    params.adapter = listAdapter;
                    params.itemClickListener = new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // position is the tapped menu row, mapped back through the parallel
                            // actions list.
                            Action action = actions.get(position);
                            if (action.equals(Action.Delete)) {
                                MessageDialog.MessageBuilder msgBuilder = new MessageDialog.MessageBuilder(activity);
                                msgBuilder.setTitle(R.string.trans_records_item_delete_dialog_title);
                                msgBuilder.setMessageResource(R.string.confirm_delete_history);
                                msgBuilder.setLeftButton(R.string.trans_records_item_delete_dialog_neg, null);
                                // The confirm button receives the record and the row position
                                // captured when the long press began.
                                msgBuilder.setRightButton(R.string.trans_records_item_delete_dialog_pos, new DeleteRecordClickListener(RtcTransferRecordAdapter.this, r, pos));
                                msgBuilder.cancelable = true;
                                MessageDialog dialog = msgBuilder.create();
                                dialog.show();
                            } else if (action.equals(Action.Open)) {
                                handleRecordAction(r);
                            } else if (action.equals(Action.SEND)) {
                                // SEND acts only on single-file records; for multi-item records it
                                // does nothing.
                                if (!r.isMulti) {
                                    File file = new File(r.transferFilePath);
                                    if (!file.exists()) {
                                        VersionUtil.showToast(R.string.comm_file_not_exits);
                                    } else {
                                        FileInfo fileInfo = new FileInfo(r.transferFileName,
                                                r.transferFilePath,
                                                r.transferTotalSize,
                                                r.transferTime);
                                        fileInfo.isMulti = r.isMulti;
                                        fileInfo.md5 = r.md5;
                                        RoleState roleState = RoleState.getInstance();
                                        // The role is set under the RoleState lock before
                                        // SenderSession is filled, because RtcTransActivity and
                                        // its teardown pick the sender session by this role.
                                        synchronized (roleState) {
                                            roleState.role = "role_remote_sender";
                                        }
                                        SenderSession.getInstance().info = fileInfo;
                                        Intent intent = new Intent(activity, RemoteSendActivity.class);
                                        IntentManager.getInstance().launch(activity, intent, 10, 500);
                                    }
                                }
                            }
                        }
                    };
                    params.cancelable = true;
                    params.width = 160;
                    ListDialog dialog = new ListDialog(params);
                    dialog.show();


                    return true;
                }
            });
            dateText = (DmTextView) itemView.findViewById(R.id.history_item_date);
            // Only the receive layout, view type 0, looks up an avatar, so send rows keep avatar
            // null. bindFromLine respects this by loading an avatar only when direct is not 1.
            if (viewType == 0) {
                avatar = (DmCircularImageView) itemView.findViewById(R.id.history_item_avatar);
            }
            fromText = (DmTextView) itemView.findViewById(R.id.history_item_from);
            titleText = (DmTextView) itemView.findViewById(R.id.history_item_title);
            statusText = (DmTextView) itemView.findViewById(R.id.history_item_transfer_status);
            DmTextView percentText = (DmTextView) itemView.findViewById(R.id.history_item_progress_percent);
            totalText = (TextView) itemView.findViewById(R.id.history_item_progress_total);
            ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.history_item_progressbar);
            progressWrapper = itemView.findViewById(R.id.history_item_progress_wrapper);
            thumb = (ImageView) itemView.findViewById(R.id.history_item_thumb);
            thumbFront = (ImageView) itemView.findViewById(R.id.history_item_thumb_front);
            checkBox = (CheckBox) itemView.findViewById(R.id.history_item_checkbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

    }

    /**
     * Fills a holder from a record, reading the adapter's activity and profile manager and writing
     * the shared profileInfo field.
     */
    public class RecordBinder {
        public DateFormat dateFormat;

        public RecordBinder(TransferItemClickListener listener) {
            // Day-level pattern used both for the header text and for the same-day comparison with
            // the previous record.
            dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        }

        public void bindItem(final RecordViewHolder holder, final TransferRecord r, TransferRecord preview) {
            if (preview != null) {
                final String datatime = dateFormat.format(new Date(r.transferTime));
                final String preDatatime = dateFormat.format(new Date(preview.transferTime));
                // Two records from the same calendar day format to the same yyyy-MM-dd string, so
                // the later row hides its header. Grouping therefore needs same-day records to sit
                // next to each other in the list.
                if (datatime.equals(preDatatime)) {
                    holder.dateText.setVisibility(View.GONE);
                } else {
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.dateText.setText(datatime);
                }
            } else {
                holder.dateText.setVisibility(View.VISIBLE);
                holder.dateText.setText(dateFormat.format(new Date(r.transferTime)));
            }

            String userId;
            // The profile shown is the other party's: the receiver for sent records, the sender
            // otherwise.
            if (r.direct == 1) {
                userId = r.receiveUserId;
            } else {
                userId = r.sendUserId;
            }
            // The listener gets this holder and record. The from line is filled here only when
            // requestProfile returns a result that already has a profile.
            profileInfo = profileManager.requestProfile(userId, new ProfileLoadListener(RecordBinder.this, holder, r));

            if (profileInfo != null && profileInfo.profile != null) {
                bindFromLine(holder, r.direct, profileInfo.profile);
            }

            holder.titleText.setText(r.transferFileName);

            // Same completeness test as the click handler: for example, 300 of 300 bytes is shown
            // as finished, and 299 of 300 as failed.
            final boolean finished = r.transferSize >= r.transferTotalSize;

            final String total = FileUtils2.formatSizeShort(r.transferTotalSize);
            if (finished) {
                holder.statusText.setDmText(R.string.trans_user_panel_finish);
                holder.statusText.setTextColor(Color.parseColor("#FF2CADC7"));
                holder.totalText.setText(total);
            } else {
                holder.statusText.setTextColor(Color.parseColor("#f34f2f"));
                holder.totalText.setText(total);
                holder.totalText.setVisibility(View.INVISIBLE);
                holder.statusText.setText(R.string.remote_transfer_failed);
                holder.totalText.setVisibility(View.VISIBLE);
            }

            // The per-row progress area is always hidden; these rows show only a finished or
            // failed status.
            holder.progressWrapper.setVisibility(View.GONE);

            if (r.direct == 1) {
                AppHelper.displayImage(holder.thumb, new File(r.transferFirstFilePath), ImageCaches.getEncryptedFileCache(), null);
            } else {
                if (r.transferSize < r.transferTotalSize) {
                    AppHelper.displayImage(holder.thumb, new File(r.transferFirstFilePath), ImageCaches.getEncryptedFileCache(), null);
                } else {
                    AppHelper.displayImage(holder.thumb, new File(r.transferFirstFilePath), ImageCaches.getEncryptedFileCache(), null);
                }
            }
            // The video overlay icon appears only on complete type 3 records; otherwise it is made
            // invisible, which also hides it on recycled rows.
            if (r.transferFileType == 3 && r.transferSize >= r.transferTotalSize) {
                holder.thumbFront.setVisibility(View.VISIBLE);
                holder.thumbFront.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(), R.mipmap.minishare_video_thumb_icon));
            } else {
                holder.thumbFront.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Writes the from or to line with the profile's shown name. Only receive rows load an
         * avatar, and only when the URL is non-empty and the activity is not destroyed.
         */
        public final void bindFromLine(RecordViewHolder holder, int direct, UserProfile profile) {
            if (direct == 1) {
                holder.fromText.setText(activity.getString(R.string.trans_records_item_send_from, profile.getShownName()));
            } else {
                holder.fromText.setText(activity.getString(R.string.trans_records_item_receiver_from, profile.getShownName()));
                if (!TextUtils.isEmpty(profile.getAvatarUrl())) {
                    if (!activity.isDestroyed()) {
                        c_2.d(activity).q(profile.getAvatarUrl()).J(holder.avatar);
                    }
                }
            }
        }
    }
}
