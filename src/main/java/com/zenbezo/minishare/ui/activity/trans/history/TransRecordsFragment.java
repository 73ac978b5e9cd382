/*
 * Shows transfer records in a vertical RecyclerView and narrows them with a predicate picked from
 * the fragment arguments or from onFilterChanged. The presenter given to setPresenter is
 * registered as the callbacks of loader 2333 in onAttach. reloadRecords forces that loader to run
 * on the UI thread, on each resume and on each filter change. RecordAdapter holds the record list
 * and picks a left layout for received rows and a right layout for the others, with a header
 * layout at position 0. It binds the date, status, progress, avatar and thumbnail of each row.
 * Taps and long presses go through openRecord and openFileDetailsSwitcher, which cast the host
 * activity to RecordActionListener or RecordCallback to report selections and open items.
 */
package com.zenbezo.minishare.ui.activity.trans.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.event.job.AppHelper;
import app.boot.AppContext;
import app.prompt.RoleState;
import image.cache.ImageCaches;
import app.util.common.AppUtil;
import app.permission.ApkInstaller;
import app.ui.radar.ServerAddress;
import trans.records.HistoryCache;
import trans.records.PathCacheTask;
import trans.records.RecordCallback;
import app.core.share.view.page.records.ui.BackButtonListener;
import app.core.share.view.page.records.ui.DeleteConfirmListener;
import app.core.share.view.page.records.ui.SelectionModeListener;
import app.core.share.view.page.records.ui.ThumbLoadListener;
import common.app.main.ui.screens.records.entity.TransRecord;

import com.brivanix.zapyago.R;
import com.zenbezo.minishare.ui.activity.comm.install.InstallActivity;
import com.zenbezo.minishare.ui.activity.home.invite.LocalInviteActivity;
import com.zenbezo.minishare.ui.base.activity.BaseFragment;
import com.zenbezo.minishare.ui.base.adapter.DmBaseAdapter;
import com.zenbezo.minishare.ui.dialog.list.ListDialog;
import com.zenbezo.minishare.ui.dialog.list.MenuDialogAdapter;
import com.zenbezo.minishare.ui.dialog.normal.MessageDialog;
import com.zenbezo.minishare.ui.view.customview.DmCircularImageView;
import com.zenbezo.minishare.ui.view.stringsview.DmTextView;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransRecordsFragment extends BaseFragment implements TransRecordContract.TransRecordView {
  /**
   * Entries of the long-press menu; openFileDetailsSwitcher maps each one to a string resource by
   * its name.
   */
  public enum Action {
    Cancel, Delete, Open
  }
  /**
   * Set through setPresenter and needed before onAttach to create the loader; bindRecord,
   * openRecord and the menu call it without a null check, so it must be set before rows are bound
   * or tapped.
   */
  public TransRecordContract.Presenter presenter;
  public RecordAdapter adapter;
  public RecyclerView recyclerView;
  public View emptyView;
  /**
   * In this class only the header binding reads this value: 3, 2 and 1 choose the
   * remove-selection, select-all and clear texts for the header's right title.
   */
  public int selectionMode = 1;
  /**
   * 1 means all records, 2 incomplete, 3 not installed and 4 one device. It also decides whether
   * the invite button is wired and which header title and back button are shown.
   */
  public int filterType = 1;

  /**
   * A predicate over records; only deviceFilter reads deviceId and deviceName, and they stay null
   * in the other instances.
   */
  public abstract class RecordFilter {
    public abstract boolean accept2(TransRecord record);
    public String deviceId = null; //过滤机器id
    public String deviceName = null; //过滤机器名称
  }

  /**
   * The active predicate, reassigned by onCreate and onFilterChanged; it starts as its own
   * accept-all instance, separate from allFilter.
   */
  public RecordFilter filter = new RecordFilter() {
    @Override
    public boolean accept2(TransRecord record) {
      return true;
    }
  };
  public RecordFilter allFilter = new RecordFilter() { //全部记录
    @Override
    public boolean accept2(TransRecord record) {
      return true;
    }
  };

  /**
   * Accepts a record while fewer bytes have arrived than expected, for example 40 of 100; 100 of
   * 100 is rejected.
   */
  public RecordFilter incompleteFilter = new RecordFilter() { //未完成记录
    @Override
    public boolean accept2(TransRecord record) {
      return record.transferredBytes < record.totalBytes;
    }
  };

  /**
   * Both record fields must be non-null and equal to this instance's deviceId and deviceName;
   * while those are still null, equals(null) is false, so no record passes.
   */
  public RecordFilter deviceFilter = new RecordFilter() { //按设备分组记录
    @Override
    public boolean accept2(TransRecord record) {
      return record.deviceId != null && record.deviceName != null &&
          record.deviceId.equals(deviceId) && record.deviceName.equals(deviceName);
    }
  };

  public RecordFilter installFilter = new RecordFilter() { //未安装记录
    @Override
    public boolean accept2(TransRecord record) {//应用and接收and传输完成and文件存在and本地查询为未安装(本地包不存在)
      // The cheap field checks run first: only "app" records with a direction other than 1 whose
      // bytes are all transferred go on to the cache, disk and package checks below.
      if (!record.category.equals("app") || record.direction == 1 ||
          record.transferredBytes < record.totalBytes)
        return false;
      final HistoryCache historyCache = HistoryCache.getInstance();
      // A path already in HistoryCache's valuesByKey is accepted at once, with no file or install
      // lookup.
      if (historyCache.valuesByKey.containsKey(record.path)) {
        return true;
      }

      // A completed record whose file has since been removed from disk is rejected.
      File pkgFile = new File(record.path);
      if (!pkgFile.exists()) {
        return false;
      }

      // A package that ApkInstaller reports as installed no longer belongs in this list.
      if (ApkInstaller.isInstalled(record.path)) {
        return false;
      }

      final HistoryCache cache = HistoryCache.getInstance();
      final String path = record.path;
      // The lock on the cache singleton covers only the submission; each call that reaches this
      // point creates a new single-thread executor to run a PathCacheTask for the path.
      synchronized (cache) {
        ExecutorService pathCacheExecutor = Executors.newSingleThreadExecutor();
        pathCacheExecutor.execute(new PathCacheTask(cache, path));
      }
      // Returns true at once and does not wait for the PathCacheTask to run.
      return true;
    }
  };

  @Override
  public void onFilterChanged(int filterType) {
    // The raw value is stored even when unknown; for example 5 selects allFilter, but the header
    // gets no left title. Type 4 also falls back to allFilter here, because only onCreate fills
    // deviceFilter from the arguments.
    this.filterType = filterType;
    switch (filterType) {
      case 1:
        filter = allFilter;
        break;
      case 2:
        filter = incompleteFilter;
        break;
      case 3:
        filter = installFilter;
        break;
      default:
        filter = allFilter;
        break;
    }
    // The new predicate has no effect on the list until the loader reloads.
    reloadRecords();
  }

  @Override
  public void initData() {
    super.initData();
  }

  @Override
  public void initView() {
    // Before the layout is inflated there is nothing to look up, so the list is left unset.
    if (getView() == null)
      return;
    recyclerView = (RecyclerView) getView().findViewById(R.id.trans_records_list);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    // With no item animator, the frequent notifyItemChanged calls from updateProgress redraw rows
    // without change animations.
    recyclerView.setItemAnimator(null);
    adapter = new RecordAdapter();
    recyclerView.setAdapter(adapter);
    recyclerView.addItemDecoration(new LastItemSpacingDecoration());

    // Only the all-records filter wires and shows the invite button; for other filters it keeps
    // the visibility set in the layout.
    if (filterType == 1) {
      getView().findViewById(R.id.trans_records_device_invite).setVisibility(View.VISIBLE);
      getView().findViewById(R.id.trans_records_device_invite).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(getActivity(), LocalInviteActivity.class);
          // Boolean extra that LocalInviteActivity reads when it starts.
          intent.putExtra("intent_with_bluetooth_way", true);
          startActivity(intent);
        }
      });
    }

    emptyView = getView().findViewById(R.id.trans_records_empty_wrapper);

  }

  /**
   * Static helper; it does nothing if the fragment's view has not been created yet.
   */
  public static void hideInviteButton(TransRecordsFragment fragment) {
    if (fragment.getView() != null)
      fragment.getView().findViewById(R.id.trans_records_device_invite).setVisibility(View.GONE);
  }

  @Override
  public void setPresenter(TransRecordContract.Presenter presenter) {
    this.presenter = presenter;
  }

  /**
   * The arguments should carry the keys that onCreate reads: the filter type and, for type 4, the
   * device id and name.
   */
  public static TransRecordsFragment newInstance(Bundle args) {
    TransRecordsFragment transRecordsFragment = new TransRecordsFragment();
    transRecordsFragment.setArguments(args);
    return transRecordsFragment;
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_trans_records;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    if (presenter != null) {
      // The same id 2333 is looked up by reloadRecords. If the presenter is not set before attach,
      // no loader exists, and reloadRecords then does nothing.
      getLoaderManager().initLoader(2333, null, presenter);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    if (args == null)
      return;
    // getInt returns 0 for a missing key, so filterType becomes 0 and the default branch keeps the
    // accept-all filter; in that case neither the invite button nor any header left title is set.
    filterType = args.getInt("trans_record_filter_arg");
    switch (filterType) {
      case 1:
        filter = allFilter;
        break;
      case 2:
        filter = incompleteFilter;
        break;
      case 3:
        filter = installFilter;
        break;
      case 4:
        // The device filter is the only one configured from arguments, and it is selected only
        // here, at creation.
        String deviceId = args.getString("trans_record_filter_devices_id");
        String deviceName = args.getString("trans_record_filter_device_name");
        deviceFilter.deviceId = deviceId;
        deviceFilter.deviceName = deviceName;
        filter = deviceFilter;
        break;
      default:
        break;
    }
  }

  @Override
  public void onDestroy() {
    // presenter.start runs on every onStart but stop runs only here, so a fragment that is stopped
    // and restarted gives the presenter several starts for one stop.
    super.onDestroy();
    if (presenter != null) {
      presenter.stop();
    }
  }

  @Override
  public void onLeft() {
   // Lets the header's back action reuse the activity's normal back handling; it does nothing once
   // the fragment is detached.
   if (getActivity() != null)
     getActivity().onBackPressed();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Reloads every time the fragment becomes visible again, so records that changed in the
    // background are shown.
    reloadRecords();
  }

  @Override
  public void onStart() {
    super.onStart();
    if (presenter != null) {
      presenter.start();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  /**
   * 在主线程中强制重新载入记录
   */
  public void reloadRecords() {
    // Safe to call from any thread, because the loader call is posted to the UI thread; calls made
    // while detached are dropped.
    if (getActivity() == null)
      return;
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Loader loader = getLoaderManager().getLoader(2333);
        if (loader != null) {
          // forceLoad starts a new load even if the loader already holds data, which is why filter
          // changes use it.
          loader.forceLoad();
        }
      }
    });
  }

  @Override
  public void onSelectModeChanged(int mode) {
    // Writes the mode into every record. Mode 3 selects all records and sorts them by direction
    // into sender (1) and receiver (0) sets; a record with any other direction is selected but
    // lands in neither set. Modes 1 and 2 clear every selection, and other values leave the
    // selection as it is.
    Set<TransRecord> senderSet = new HashSet<TransRecord>();
    Set<TransRecord> receiverSet = new HashSet<TransRecord>();
    for (TransRecord r : adapter.records) {
      r.mode = mode;
      if (mode == 3) {
        r.selected = true;
        if (r.direction == 1)
          senderSet.add(r);
        if (r.direction == 0)
          receiverSet.add(r);
      }
      // r.mode has just been set to mode, so this tests the new mode.
      if (r.mode == 1 || r.mode == 2) {
        r.selected = false;
      }
    }
    // Every row's checkbox and selection change together, so the whole list is rebound.
    adapter.notifyDataSetChanged();
    if (mode == 3) {
      // The host activity is cast to RecordActionListener. Mode 3 reports both sets, mode 2 calls
      // onNotCompleteMode, and mode 1 reports nothing.
      if (getActivity() != null) {
        ((RecordActionListener)getActivity()).onRecordsSelected(senderSet, receiverSet);
      }
    } else if (mode == 2) {
      if (getActivity() != null) {
        ((RecordActionListener) getActivity()).onNotCompleteMode();
      }
    }
  }

  @Override
  public void onContainerClicked() {
    // Scrolls to position 0, where the header row sits.
    recyclerView.smoothScrollToPosition(0);
  }

  public static void openRecord(TransRecordsFragment fragment, int position) {
    // Positions at or past the end, such as a stale position after a reload that shrank the list,
    // are ignored.
    if (fragment.adapter.getItemCount() <= position)
      return;
    TransRecord record = fragment.adapter.records.get(position);
    if (record.mode == 1) {
      // In normal mode, a record with a non-zero status that was not sent (direction 1) is treated
      // as unfinished: status 7 resumes the task, 8 and 9 cancel it, and other statuses do
      // nothing. Completed or sent records are opened below.
      if (record.status != 0 && record.direction != 1) {
        if (record.direction == 0) { //接收
          switch (record.status) {
            case 7:
              fragment.presenter.resumeTask(record.recordId);
              break;
            case 8:
            case 9:
              fragment.presenter.cancelTask(record.recordId);
              break;
          }
        }
      } else { //打开文件
        switch (record.category) {
          case "app":
            // A sent app is opened at once, since the presence of this record means the package
            // came from this device.
            if (record.direction == 1) { //是发送出去的应用，直接打开应用
              ApkInstaller.openInstalledApp(record.path);
            } else if (record.direction == 0) {
              // A received app that is already installed is opened rather than reinstalled.
              if (ApkInstaller.isInstalled(record.path)) {
                ApkInstaller.openInstalledApp(record.path);
                break;
              }
              // The path is dropped from HistoryCache before the install starts.
              HistoryCache.getInstance().removeByValue(record.path);

              //安装文件
              String path = record.path;
              // ".apks" bundles go through InstallActivity, started from
              // AppContext.currentActivity; other packages go to ApkInstaller.installApk.
              if (path.endsWith(".apks")) {
                Intent intent = new Intent(AppContext.currentActivity, InstallActivity.class);
                intent.putExtra("install_path", path);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppContext.currentActivity.startActivity(intent);
              } else {
                ApkInstaller.installApk(record.path);
              }
            }
            break;
          case "folder": {
            // Kind 1 sends the path to the activity's onItemDeleted, kind 0 opens it as a file,
            // and kind 2 passes record.extra as a list to onItemsLoaded; other kinds do nothing.
            switch (record.kind) {
              case 1: { //打开文件夹
                if (fragment.getActivity() != null) {
                  ((RecordCallback) fragment.getActivity()).onItemDeleted(record.path);
                }
                break;
              }
              case 0:
                AppUtil.openFile(new File(record.path));
                break;

              case 2: { //打开文件夹，列出合集下所有
                if (fragment.getActivity() != null) {
                  ((RecordCallback) fragment.getActivity()).onItemsLoaded((ArrayList) record.extra);
                }
                break;
              }
            }
          }
          // This break ends the outer "folder" case, so it does not fall through into "image".
          break;
          case "image": {
            // Images are handed to the host activity's onItemOpened instead of going through
            // AppUtil.openFile.
            if (fragment.getActivity() != null) {
              ((RecordCallback) fragment.getActivity()).onItemOpened(record.path);
            }
            break;
          }
          default:
            AppUtil.openFile(new File(record.path));
            break;
        }
      }
    }

    // In any mode other than 1 a tap toggles selection; the new state and the current item count
    // go to the activity, and only the tapped row is rebound.
    if (record.mode != 1) {
      record.selected = !record.selected;
      fragment.adapter.notifyItemChanged(position);
      ((RecordActionListener) fragment.getActivity()).onRecordChecked(record, record.selected, fragment.adapter.getItemCount());
    }
  }

  static void openFileDetailsSwitcher(final TransRecordsFragment fragment, final int recordPosition, Action action) {
    // Shows a long-press menu for one record, in normal mode only. Status 0 offers Delete and the
    // listed in-progress or waiting statuses offer Cancel. The passed action is added only for
    // sent or completed records.
    if (fragment.adapter.getItemCount() <= recordPosition)
      return;
    final TransRecord record = fragment.adapter.records.get(recordPosition);
    // In selection modes a long press does nothing, so menu actions cannot clash with selection.
    if (record.mode != 1)
      return;
    final ArrayList<Action> actions = new ArrayList<>();
    switch (record.status) {
      case 0:
        actions.add(Action.Delete);
        break;
      case 3:
      case 4:
      case 5:
      case 6:
      case 7:
      case 8:
      case 9:
      case 10:
      case 11:
      case 12:
      case 21:
        actions.add(Action.Cancel);
        break;
      default:
        break;
    }
    // Example: a completed received record gives [Delete, Open], a sent record with status 9 gives
    // [Cancel, Open], and a received record with status 7 gives [Cancel]. A received record with
    // status 2 or 20 gives an empty menu.
    if (record.direction == 1 || record.status == 0) {
      actions.add(action);
    }
    ArrayList<Integer> items = new ArrayList<>();
    for (Action item : actions) {
      // Each action is matched by its name to a string resource; -1 is never produced for the
      // three enum values.
      items.add(Integer.valueOf("Cancel".equals(item.name()) ? R.string.comm_cancel
          : "Delete".equals(item.name()) ? R.string.comm_delete
          : "Open".equals(item.name()) ? R.string.comm_open : -1));
    }
    DmBaseAdapter<Integer> menuAdapter = new MenuDialogAdapter(fragment.getActivity());
    menuAdapter.setData(items);
    ListDialog.ListParams builder = new ListDialog.ListParams(fragment.getActivity());
    builder.adapter = menuAdapter;
    builder.itemClickListener = new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Menu positions line up with the actions list because items was built from it in the same
        // order.
        Action selected = actions.get(position);
        // Delete goes straight to the presenter with no confirmation; the single record goes into
        // the set that matches its direction.
        if (selected.equals(Action.Delete)) {
          TransRecordContract.Presenter presenter = fragment.presenter;
          HashSet<TransRecord> senderSet = new HashSet<>();
          HashSet<TransRecord> receiverSet = new HashSet<>();
          if (record.direction == 0) {
            receiverSet.add(record);
          } else {
            senderSet.add(record);
          }
          presenter.deleteRecords(senderSet, receiverSet);
        }
        if (selected.equals(Action.Open)) {
          // Open reuses the tap path, so the record's mode and status rules in openRecord still
          // apply.
          openRecord(fragment, recordPosition);
        }
        // Cancel first asks for confirmation; DeleteConfirmListener receives the chosen action and
        // both sets and acts only if the positive button is pressed.
        if (selected.equals(Action.Cancel)) {
          Activity activity = fragment.getActivity();
          TransRecordContract.Presenter presenter = fragment.presenter;
          HashSet<TransRecord> senderSet = new HashSet<>();
          HashSet<TransRecord> receiverSet = new HashSet<>();
          if (record.direction == 0) {
            receiverSet.add(record);
          } else {
            senderSet.add(record);
          }
          MessageDialog.MessageBuilder dialogBuilder = new MessageDialog.MessageBuilder(activity);
          dialogBuilder.setTitle(R.string.trans_records_item_delete_dialog_title);
          dialogBuilder.message = activity.getString(R.string.trans_records_item_delete_dialog_content2, record.title);
          dialogBuilder.setNegativeButton(R.string.trans_records_item_delete_dialog_neg, null);
          dialogBuilder.setPositiveButton(R.string.trans_records_item_delete_dialog_pos,
              new DeleteConfirmListener(selected, presenter, senderSet, receiverSet));
          dialogBuilder.cancelable = true;
          dialogBuilder.create().show();
        }
      }
    };
    builder.cancelable = true;
    // Fixed width handed to ListDialog.
    builder.width = 160;
    new ListDialog(builder).show();
  }

  /**
   * Owns the list of records shown. records is public and filled from outside; sortRecords
   * reorders a list in place, and updateProgress patches single rows.
   */
  public class RecordAdapter extends RecyclerView.Adapter {

    public List<TransRecord> records = new ArrayList<>();
    public TransRecordsFragment owner = TransRecordsFragment.this;
    /**
     * Besides loading package icons, this loader holds the date format and apkPathCache that
     * bindRecord uses.
     */
    public ApkIconLoader iconLoader = new ApkIconLoader();

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      RecordViewHolder holder = null;
      LayoutInflater inflater = LayoutInflater.from(AppContext.app);
      if ((viewType & LEFT_TYPE) == LEFT_TYPE) { //接收项
        if (((viewType & TOP_ITEM) == TOP_ITEM) && !(RoleState.getInstance().isSenderOrReceiver() || RoleState.getInstance().isResponder())) {
          LinearLayout viewHeader = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_rec_top, parent, false);
          holder = new HeaderViewHolder(viewHeader, HeaderViewHolder.HEADER_TYPE_LEFT);
        } else {
          LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_rec, parent, false);
          holder = new RecordViewHolder(view, RecordViewHolder.RECORD_VIEW_HOLDER_LEFT);
        }
      }

      if ((viewType & RIGHT_TYPE) == RIGHT_TYPE) {
        // The right header checks only isSenderOrReceiver, not isResponder.
        if (((viewType & TOP_ITEM) == TOP_ITEM) && !(RoleState.getInstance().isSenderOrReceiver())) {
          LinearLayout viewHeader = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_send_top, parent, false);
          holder = new HeaderViewHolder(viewHeader, HeaderViewHolder.HEADER_TYPE_RIGHT);
        } else {
          LinearLayout view = (LinearLayout) inflater.inflate(R.layout.listitem_trans_records_send, parent, false);
          holder = new RecordViewHolder(view, RecordViewHolder.RECORD_VIEW_HOLDER_RIGHT);
        }
      }
      return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder1, int position) {
      // The cast covers both holder classes, because HeaderViewHolder extends RecordViewHolder.
      RecordViewHolder holder = (RecordViewHolder) holder1;

        TransRecord record = records.get(position);
        // The previous record is passed in so rows on the same day can hide their date; the first
        // row gets null and always shows it.
        if (position > 0) {
          bindRecord(holder, record, records.get(position - 1));
        }
        if (position == 0) {
          bindRecord(holder, record, null);
        }
    }

    public final void bindRecord(RecordViewHolder holder, TransRecord record, TransRecord lastRecord) {
      // Dates are formatted as yyyy-MM-dd in the default time zone, so consecutive records on the
      // same calendar day share the date label shown on the first of them.
      if (lastRecord != null) {
        String date = iconLoader.dateFormat.format(new Date(record.timestamp));
        if (date.equals(iconLoader.dateFormat.format(new Date(lastRecord.timestamp)))) {
          holder.dateText.setVisibility(View.GONE);
        } else {
          holder.dateText.setVisibility(View.VISIBLE);
          holder.dateText.setText(date);
        }
      } else {
        holder.dateText.setVisibility(View.VISIBLE);
        holder.dateText.setText(iconLoader.dateFormat.format(new Date(record.timestamp)));
      }

      switch (record.direction) {
        case 0:
          holder.fromText.setText(getString(R.string.trans_records_item_receiver_from, record.deviceName));
          break;
        case 1:
          holder.fromText.setText(getString(R.string.trans_records_item_send_from, record.deviceName));
          break;
      }

      // Kind 2 titles add a file count estimated from bytes: fileCount 10 with 300 of 1000 bytes
      // gives (10*300)/1000 = 3, shown as " (3/10)"; a total of 0 is replaced by 1 to avoid
      // division by zero. A record with status 0 shows just " (10)".
      if (record.kind == 2) {
        String statusText = "";

        if (record.status != 0) {
          int count = (int) (record.fileCount * record.transferredBytes / (record.totalBytes == 0 ? 1 : record.totalBytes));
          statusText = " (" + count + "/" + record.fileCount + ")";
        } else {
          statusText = " (" + record.fileCount + ")";
        }

        holder.titleText.setText(new StringBuilder().append(record.title).append(statusText).toString());
      } else {
        holder.titleText.setText(record.title);
      }

      // A total of 0 counts as complete; otherwise the percentage is truncated, so 999 of 1000
      // bytes gives 99 and keeps the row unfinished.
      int percent;
      if (record.totalBytes == 0)
        percent = 100;
      else
        percent = (int)((record.transferredBytes * 1.0 / record.totalBytes) * 100);

      // The presenter turns the byte total into the size text shown in totalText.
      String textSize = presenter.getFileName(record.totalBytes);

      // Rows at 100 percent always show the finished text, whatever their status. Unfinished rows
      // get the red color first and then a message chosen by status.
      if (percent == 100) { //完成
        holder.statusText.setDmText(R.string.trans_user_panel_finish);
        holder.statusText.setTextColor(Color.parseColor("#FF2CADC7"));
        holder.totalText.setText(textSize);
        holder.totalText.setVisibility(View.VISIBLE);
        holder.percentText.setText("");
      } else { //未完成
        holder.statusText.setTextColor(Color.parseColor("#f34f2f"));
        holder.totalText.setText(textSize);
        holder.totalText.setVisibility(View.INVISIBLE);
        holder.percentText.setText("");
        switch (record.status) {
          case 0:
            // Status 0 below 100 percent is still shown as finished, in the finished color, with
            // its size visible.
            holder.statusText.setDmText(R.string.trans_user_panel_finish);
            holder.statusText.setTextColor(Color.parseColor("#FF2CADC7"));
            holder.totalText.setVisibility(View.VISIBLE);
            break;

          case 2:
            holder.statusText.setDmText(R.string.trans_records_item_download_insufficient_space_error);
            break;

          case 3:
            holder.statusText.setDmText(R.string.trans_records_item_download_file_error);
            break;

          case 4:
            holder.statusText.setDmText(R.string.trans_records_item_download_http_data_error);
            break;

          case 5:
            holder.statusText.setDmText(R.string.trans_records_item_download_http_response_error);
            break;

          case 6:
            holder.statusText.setDmText(R.string.trans_records_item_download_unknown_error);
            break;

          case 7:
            if (record.direction == 0) { //接收
              holder.statusText.setDmText(R.string.trans_records_item_download_pause_receiver);
            } else if (record.direction == 1) { //发送
              holder.statusText.setDmText(R.string.trans_records_item_download_pause_sender);
            }
            break;

          case 8:
            if (record.direction == 0) {
              holder.statusText.setDmText(R.string.trans_records_item_pending_rec);
            } else if (record.direction == 1) {
              holder.statusText.setDmText(R.string.trans_records_item_pending_send);
            }
            break;

          case 9: {
            // Status 9 shows the percentage and size in place of a status message.
            holder.percentText.setText(percent + "%");
            holder.statusText.setText("");
            holder.totalText.setVisibility(View.VISIBLE);
          }
          break;

          case 10:
            holder.statusText.setDmText(R.string.trans_records_item_download_waiting_network);
            break;

          case 11:
            holder.statusText.setDmText(R.string.trans_records_item_download_waiting_wifi);
            break;

          case 12:
            holder.statusText.setDmText(R.string.trans_records_item_download_waiting_user);
            break;

          case 20:
            holder.statusText.setDmText(R.string.trans_records_item_download_cancel);
            break;

          case 21:
            holder.statusText.setDmText(R.string.trans_records_item_download_waiting_user_confirm);
            break;

          default:
            break;
        }
      }
      // The progress bar is shown only for unfinished rows, filled to the truncated percentage.
      if (percent < 100) {
        holder.progressWrapper.setVisibility(View.VISIBLE);
        holder.progressBar.setProgress(percent);
      } else {
        holder.progressWrapper.setVisibility(View.GONE);
      }

      //设置头像
      if (record.direction != 1) {
        try {
          String iconUrl = HistoryCache.getInstance().getSavedValue(record.deviceId);
          String osType = HistoryCache.getInstance().getOsType(record.deviceId);
          AppHelper.displayImage(holder.avatar, new ServerAddress(new URL(iconUrl), osType), ImageCaches.getHistoryCache(), null);
        } catch (MalformedURLException e) {
          holder.avatar.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.zapya_sidebar_head_default));
        }
      }

      //设置缩略图
      try {
        if (record.direction == 0) {
          if (record.category.equals("app") || record.category.equals("image") || record.category.equals("video") || record.category.equals("audio")) {
            // Unfinished received media load from record.url rather than the partly written local
            // file; completed paths ending in "apks" also use the URL.
            if (record.transferredBytes < record.totalBytes) { //未完成的记录采用url
              AppHelper.displayImage(holder.thumb, new URL(record.url), ImageCaches.getMediaUrlCache(), null);
            } else if (record.path.endsWith("apks")) { //已完成的apks
              AppHelper.displayImage(holder.thumb, new URL(record.url), ImageCaches.getMediaUrlCache(), null);
            } else {
              AppHelper.displayImage(holder.thumb, new File(record.path), ImageCaches.getEncryptedFileCache(), null);
            }
            // Video rows get a play overlay on top of the thumbnail; every other row of these
            // categories hides the overlay.
            if (record.category.equals("video")) {
              holder.thumbFront.setVisibility(View.VISIBLE);
              holder.thumbFront.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.minishare_video_thumb_icon));
            } else {
              holder.thumbFront.setVisibility(View.INVISIBLE);
            }
          } else {
            // For a received kind 2 record, a real apk path already in apkPathCache is preferred.
            // Otherwise the first entry that listFiles returns is used and handed, with the loader
            // and record, to ThumbLoadListener; an empty or unreadable folder shows the grey
            // folder icon.
            if (record.kind == 2) {
              if (iconLoader.apkPathCache.containsKey(record.path)) {
                String realApkFilePath = iconLoader.apkPathCache.get(record.path);
                AppHelper.displayImage(holder.thumb, new File(realApkFilePath), ImageCaches.getEncryptedFileCache(), null);
              } else {
                //设置对应文件夹下的缩略图
                File folder = new File(record.path);
                if (folder.listFiles() != null && folder.listFiles().length > 0) {
                  File innerFile = folder.listFiles()[0];
                  AppHelper.displayImage(holder.thumb, innerFile, ImageCaches.getEncryptedFileCache(),
                      new ThumbLoadListener(iconLoader, record, innerFile));
                } else
                  holder.thumb.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_comm_folder_grey));
              }
            } else {
              AppHelper.displayImage(holder.thumb, new File(record.path), ImageCaches.getEncryptedFileCache(), null);
            }
          }
        } else if (record.direction == 1) {
          // Sent kind 2 records use thumbPath only when it is set.
          if (record.kind == 2) {
            if (record.thumbPath != null) {
              AppHelper.displayImage(holder.thumb, new File(record.thumbPath), ImageCaches.getEncryptedFileCache(), null);
            }
          } else {
            // A sent app whose path does not end in "apk", such as a folder holding split
            // packages, is decoded by ApkIconLoader.loadIcon instead of the image cache.
            if (record.category.equals("app") && !record.path.endsWith("apk")) { //发送的package版本
              iconLoader.loadIcon(record.path, holder.thumb);
            } else {
              AppHelper.displayImage(holder.thumb, new File(record.path), ImageCaches.getEncryptedFileCache(), null);
            }
            if (record.category.equals("video")) {
              holder.thumbFront.setVisibility(View.VISIBLE);
              holder.thumbFront.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.minishare_video_thumb_icon));
            } else {
              holder.thumbFront.setVisibility(View.INVISIBLE);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // Checkboxes are visible in every mode except 1 and mirror the record's selected flag.
      if (record.mode != 1) {
        holder.checkBox.setVisibility(View.VISIBLE);
        holder.checkBox.setChecked(record.selected);
      } else {
        holder.checkBox.setVisibility(View.GONE);
      }

      // Only position 0 can be a header. The back button appears only for the device filter, and
      // the left title follows filterType; for type 4 it is the device name of this first record.
      if (holder instanceof HeaderViewHolder) {
        HeaderViewHolder header = (HeaderViewHolder) holder;

        if (filterType != 4) header.backButton.setVisibility(View.GONE);
        else header.backButton.setOnClickListener(new BackButtonListener(TransRecordsFragment.this));

        if (filterType == 1) header.titleLeft.setDmText(R.string.trans_bar_filter_all);

        if (filterType == 2)
          header.titleLeft.setDmText(R.string.trans_bar_filter_not_complete);
        if (filterType == 3)
          header.titleLeft.setDmText(R.string.trans_bar_filter_not_install);

        if (filterType == 4)
          header.titleLeft.setText(record.deviceName);

        if (selectionMode == 3) header.titleRight.setDmText(R.string.trans_records_remove_select);
        if (selectionMode == 2) header.titleRight.setDmText(R.string.trans_records_select_all);
        if (selectionMode == 1) header.titleRight.setDmText(R.string.trans_records_clear);

        // The right title takes its text from selectionMode and always gets a
        // SelectionModeListener, whatever the mode.
        header.titleRight.setOnClickListener(new SelectionModeListener(TransRecordsFragment.this));
      }
    }

    @Override
    public int getItemCount() {
      return records.size();
    }

    @Override
    public int getItemViewType(int position) {
      TransRecord record = records.get(position);
      if (position == 0) {
        if (record.direction == 0) {
          return LEFT_TYPE | TOP_ITEM;
        } else {
          return RIGHT_TYPE | TOP_ITEM;
        }
      } else {
        if (record.direction == 0) {
          return LEFT_TYPE | NORMAL_ITEM;
        } else {
          return RIGHT_TYPE | NORMAL_ITEM;
        }
      }
    }

    /**
     * Running records first, then pending ones in reverse order, then other unfinished ones, completed records last.
     */
    public final void sortRecords(List<TransRecord> list) {
      final List<TransRecord> records = list;
      if (records.size() == 0)
        return;
      int runningCount = 0;
      int pendingCount = 0;
      int otherCount = 0;

      for (int i = 0; i < records.size(); i++) {
        switch (records.get(i).status) {
          case 0:
            break;
          case 8:
            pendingCount++;
            break;
          case 9:
            runningCount++;
            break;
          default:
            otherCount++;
            break;
        }
      }

      TransRecord[] records2 = new TransRecord[records.size()];
      // Other records start right after the running and pending blocks, and completed records
      // start right after the other records.
      int otherIndex = runningCount + pendingCount;
      int completedIndex = otherCount + otherIndex;
      // Pending records are written from the last slot of their block backward, which reverses
      // their order.
      int pendingIndex = otherIndex - 1;
      int runningIndex = 0;

      for (int i = 0; i < records.size(); i++) {
        switch (records.get(i).status) {
          case 0:
            records2[completedIndex] = records.get(i);
            completedIndex++;
            break;
          case 8:
            records2[pendingIndex] = records.get(i);
            pendingIndex--;
            break;
          case 9:
            records2[runningIndex] = records.get(i);
            runningIndex++;
            break;
          default:
            records2[otherIndex] = records.get(i);
            otherIndex++;
            break;
        }
      }
      records.clear();
      records.addAll(Arrays.asList(records2));
    }

    public void updateProgress(int recordId, long progress) {
      // Only the first record with a matching id is changed. The byte count only grows, so a late
      // value of 500 after 800 leaves 800. The repaint is posted to the UI thread, so this may be
      // called from a worker thread, and the row position is captured when the call is made.
      int count = records.size();
      for (int i = 0; i < count; i++) {
        TransRecord r = records.get(i);
        if (r != null && r.recordId == recordId) {
          if (progress >= r.transferredBytes)
            r.transferredBytes = progress;
          if (getActivity() != null) {
            final int pos = i;
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                RecordAdapter.this.notifyItemChanged(pos);
              }
            });
          }
          break;
        }
      }
    }
  }//RecordAdapter

  /**
   * Adds 100 pixels below the last row only, so that row has extra space at the end of the list.
   */
  public class LastItemSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      // getItemCount is read on every layout pass, so the spacing moves to whichever row is last
      // after each reload.
      if (parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1) { //last item
        outRect.set(outRect.left, outRect.top, outRect.right, outRect.bottom + 100);
      }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDraw(c, parent, state);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
      super.onDrawOver(c, parent, state);
    }
  }

  /**
   * Holds the views of one row. Both the clickable area and the checkbox route taps through
   * openRecord, and a long press opens the menu with Open as the extra action. Only left holders
   * look up the avatar view, so it stays null for right rows.
   */
  public class RecordViewHolder extends RecyclerView.ViewHolder {
    private static final int RECORD_VIEW_HOLDER_RIGHT = 1;
    private static final int RECORD_VIEW_HOLDER_LEFT = 0;
    public DmTextView dateText;
    public DmCircularImageView avatar;
    public DmTextView fromText;
    public DmTextView titleText;
    public DmTextView statusText;
    public DmTextView percentText;
    public TextView totalText;
    public ProgressBar progressBar;
    public View progressWrapper;
    public ImageView thumb;
    public ImageView thumbFront;
    public CheckBox checkBox;

    public RecordViewHolder(View itemView, int direction) {
      super(itemView);
      itemView.findViewById(R.id.history_item_clickable_area).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // getAdapterPosition is read at click time, so taps follow the row even after items
          // move.
          openRecord(TransRecordsFragment.this, getAdapterPosition());
        }
      });

      itemView.findViewById(R.id.history_item_clickable_area).setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          openFileDetailsSwitcher(TransRecordsFragment.this, getAdapterPosition(),
              Action.Open);
          return true;
        }
      });
      dateText = (DmTextView) itemView.findViewById(R.id.history_item_date);
      if (direction == RECORD_VIEW_HOLDER_LEFT) {
        avatar = (DmCircularImageView) itemView.findViewById(R.id.history_item_avatar);
      }
      fromText = (DmTextView) itemView.findViewById(R.id.history_item_from);
      titleText = (DmTextView) itemView.findViewById(R.id.history_item_title);
      statusText = (DmTextView) itemView.findViewById(R.id.history_item_transfer_status);
      percentText = (DmTextView) itemView.findViewById(R.id.history_item_progress_percent);
      totalText = (TextView) itemView.findViewById(R.id.history_item_progress_total);
      progressBar = (ProgressBar) itemView.findViewById(R.id.history_item_progressbar);
      progressWrapper = itemView.findViewById(R.id.history_item_progress_wrapper);
      thumb = (ImageView) itemView.findViewById(R.id.history_item_thumb);
      thumbFront = (ImageView) itemView.findViewById(R.id.history_item_thumb_front);
      checkBox = (CheckBox) itemView.findViewById(R.id.history_item_checkbox);
      checkBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openRecord(TransRecordsFragment.this, getAdapterPosition());
        }
      });
    }
  }

  /**
   * Adds the back button and the two titles of the first row. Its direction constants have the
   * same values as those of RecordViewHolder, so a left header also looks up an avatar.
   */
  public class HeaderViewHolder extends RecordViewHolder {
    private static final int HEADER_TYPE_LEFT = 0;
    private static final int HEADER_TYPE_RIGHT = 1;

    public ImageButton backButton;
    public DmTextView titleLeft;
    public DmTextView titleRight;

    public HeaderViewHolder(View itemView, int baseDirection) {
      super(itemView, baseDirection);
      backButton = (ImageButton) itemView.findViewById(R.id.history_item_head_back_btn);
      titleLeft = (DmTextView) itemView.findViewById(R.id.history_item_head_title_left);
      titleRight = (DmTextView) itemView.findViewById(R.id.history_item_head_title_right);
    }
  }

  /**
   * Distinct bits so that a side and a position flag can be OR-ed into one view type and tested
   * with masks.
   */
  private static final int NORMAL_ITEM = 0x0001;
  private static final int TOP_ITEM = 0x0002;
  private static final int LEFT_TYPE = 0x0200;
  private static final int RIGHT_TYPE = 0x0400;

  /**
   * Owns apkPathCache and the yyyy-MM-dd date format used by bindRecord. This class never writes
   * apkPathCache; ThumbLoadListener is handed this loader.
   */
  public class ApkIconLoader {
    public Map<String, String> apkPathCache = new HashMap<String, String>();
    public DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    /**
     * Loads a package icon on the calling thread. For a directory, the first file whose name
     * contains "base.apk" is used, and the given path is kept if none matches.
     */
    public final void loadIcon(String filePath, ImageView imageView) {
      //若为目录，取其中的base.apk
      File file = new File(filePath);
      String realPath = filePath;
      if (file.isDirectory()) {
        File[] fileList = file.listFiles(new FilenameFilter() {
          @Override
          public boolean accept(File dir, String name) {
            return name.contains("base.apk");
          }
        });
        if (fileList != null && fileList.length > 0)
          realPath = fileList[0].getAbsolutePath();
      }

      Context context = getActivity();
      Drawable drawable = null;
      // Archive info is read with three flag sets in turn, each tried only if the previous one
      // returned null. The later two attempts swallow exceptions, so any failure leads to the
      // fallback icon.
      if (!TextUtils.isEmpty(realPath)) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(realPath, PackageManager.GET_ACTIVITIES);

        if (packageInfo == null) {
          try {
            packageInfo = context.getPackageManager().getPackageArchiveInfo(realPath, PackageManager.GET_META_DATA);
          } catch (Exception e) {
          }
        }
        if (packageInfo == null) {
          try {
            packageInfo = context.getPackageManager().getPackageArchiveInfo(realPath,
                PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
          } catch (Exception e) {
          }
        }
        if (packageInfo != null) {
          ApplicationInfo appInfo = packageInfo.applicationInfo;
          // Archive info does not point at the file it came from, so both source dirs are set to
          // the path to let loadIcon read the archive's resources.
          appInfo.sourceDir = realPath;
          appInfo.publicSourceDir = realPath;
          try {
            drawable = appInfo.loadIcon(packageManager);
          } catch (OutOfMemoryError e) {
            Log.e("ApkIconLoader", e.toString());
          }
        }
      }
      if (drawable == null) {
        imageView.setImageResource(R.drawable.data_folder_folder);
      } else {
        imageView.setImageDrawable(drawable);
      }

    }
  }

  /**
   * The host activity is cast to this interface by onSelectModeChanged and openRecord. The two
   * default methods let an implementer skip those callbacks.
   */
  public interface RecordActionListener {
    void onRecordsSelected(Set<TransRecord> senderSet, Set<TransRecord> receiverSet);

    default void onRecordsChanged() {
    }

    default void onPanelStateChanged(int state) {
    }

    void onEditExit();

    void onSelectionCleared();

    void onProgressChanged(int filterType, int count);

    void onNotCompleteMode();

    void onRecordChecked(TransRecord record, boolean checked, int count);
  }
 }
