/*
 * Lists the contents of one directory path, passed in under "key_data", in a pull-to-refresh list
 * driven by a VideoFileAdapter, with several dialogs and a background LoadTask around it. onCreate
 * restores the path from saved state or from the launching intent and closes at once when it is
 * empty. Otherwise initViews creates the listener objects first, because the adapter's constructor
 * takes them, and then builds the dialogs and the list. startLoading replaces any earlier LoadTask
 * by cancelling and releasing it first, and onDestroy shuts down whichever task is current.
 */
package com.um.yobo.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.um.mplayer.R;
import com.um.yobo.dialog.ConfirmDialog2;
import com.um.yobo.dialog.DirectoryWatcher;
import com.um.yobo.dialog.LoadingDialog;
import com.um.yobo.dialog.MenuDialog;
import com.um.yobo.main.adapter.FileSource;
import com.um.yobo.main.adapter.ItemClickListener;
import com.um.yobo.main.adapter.VideoFileAdapter;
import com.um.yobo.main.pulltorefresh.PullToRefreshListView;
import com.um.yobo.player.task.LoadListener;
import com.um.yobo.player.task.LoadTask;
import com.um.yobo.player.data.VideoInfo;

import java.io.File;

public class VideoFileActivity extends Activity implements View.OnClickListener {

    LoadingDialog loadingDialog;
    DirectoryWatcher progressDialog;
    ConfirmDialog2 iconDialog;
    MenuDialog menuDialog;
    /**
     * Current background load; replaced by startLoading and cancelled and released in onDestroy.
     */
    private LoadTask loadTask;
    private LoadListener loadListener;
    String dataPath;
    String title;
    String subtitle;
    File videoFile;
    VideoInfo videoInfo;
    PullToRefreshListView listView;
    VideoFileAdapter adapter;
    private FileSource fileSource;
    private ItemClickListener itemListener;

    private void initViews() {
        initAdapterListeners();
        initLoadListener();
        initLoadingDialog();
        initIconDialog();
        initMenuDialog();
        findViewById(R.id.left_iv).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title_tv);
        // Example: "/sdcard/Movies" gives the title "Movies", while a path ending in "/" gives an
        // empty title.
        if (!TextUtils.isEmpty(dataPath)) {
            // Show only the last path segment as the title
            titleView.setText(dataPath.substring(dataPath.lastIndexOf("/") + 1, dataPath.length()));
        }
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        // The adapter gets the path both in its constructor and through setPath; fileSource and
        // itemListener must already exist here, which is why initAdapterListeners runs first in
        // initViews.
        adapter = new VideoFileAdapter(2, this, fileSource, itemListener, dataPath);
        adapter.setPath(dataPath);
        listView.setAdapter(adapter);
        listView.initRefresh();
        listView.setOnRefreshListener(new PullRefreshListener(this));
        initProgressDialog();
    }

    @Override
    public void onBackPressed() {
        // Result code 100 goes back to the caller that opened this screen through start with
        // request code 0, whether the screen is left by the back key or by the left icon.
        setResult(100);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_iv:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yb_activity_video_file);
        // Saved state takes priority over the intent so that a recreated activity keeps the same
        // path; onSaveInstanceState writes it back under the same key.
        if (savedInstanceState != null) {
            dataPath = savedInstanceState.getString("key_data");
        } else if (getIntent() != null) {
            dataPath = getIntent().getStringExtra("key_data");
        }
        // Without a path there is nothing to list, so the activity closes before any view or
        // dialog is created.
        if (TextUtils.isEmpty(dataPath)) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Errors from cancelling or releasing are only logged, so teardown continues regardless.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("key_data", dataPath);
    }

    public static void start(Activity activity, String data) {
        Intent intent = new Intent(activity, VideoFileActivity.class);
        intent.putExtra("key_data", data);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * Only the newest task is kept in loadTask, and every task reports to the same loadListener.
     * That listener must therefore already exist, which initViews ensures through initLoadListener
     * before anything can start a load.
     */
    final void startLoading(String file_path) {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadTask = new LoadTask(this);
        loadTask.setLoadListener(loadListener);
        loadTask.execute(file_path);
    }

    private void initProgressDialog() {
        progressDialog = new DirectoryWatcher(this);
    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setListener(new LoadingDialogListener(this));
    }

    private void initIconDialog() {
        iconDialog = new ConfirmDialog2(this, "", true);
        iconDialog.setIcon(R.drawable.yb_icon_dialog_2);
        iconDialog.setConfirmListener(new IconConfirmListener(this));
        iconDialog.setCancelListener(new IconCancelListener(this));
    }

    private void initMenuDialog() {
        menuDialog = new MenuDialog(this);
        menuDialog.setListener(new MenuItemListener(this));
    }

    private void initLoadListener() {
        loadListener = new LoadListenerImpl(this);
    }

    private void initAdapterListeners() {
        fileSource = new FileSourceImpl(this);
        itemListener = new ItemClickHandler(this);
    }
}
