/*
 * Shows device RAM use, a list of currently running apps and a list of target apps to boost, and
 * lets the user add apps to that list. The target list is an exception list when close-all is set
 * and a custom list otherwise. A loader fills the target list, and ReadLaunchedAppsTask fills the
 * running list and reports back through onReadLaunchedAppsCompleted. Apps picked in the
 * installed-apps dialog are written to the matching database on a background HandlerThread, and a
 * list-changed event then reloads both lists on the main thread. Switches and radio buttons save
 * boost settings and trigger the same reload, and an ad is shown when the ads client has one and
 * the app is not pro.
 */
package com.privenex.newcleaner.boost;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.privenex.newcleaner.App;
import com.privenex.newcleaner.AppController;
import com.privenex.newcleaner.R;
import com.privenex.newcleaner.ad.AdHelper;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.events.CustomListChangedEvent;
import com.privenex.newcleaner.events.ExceptionListChangedEvent;
import com.privenex.newcleaner.logic.MemoryUtil;
import com.privenex.newcleaner.logic.SystemUtil;
import com.privenex.newcleaner.model.TargetAppEntry;
import com.privenex.newcleaner.pro.ProHelper;
import com.privenex.newcleaner.shared.DividerItemDecoration;
import com.privenex.newcleaner.ui.listDialog.DefaultListDialog;
import com.privenex.newcleaner.ui.listDialog.Entry;
import com.privenex.newcleaner.utils.FeatureUtil;
import com.privenex.newcleaner.utils.UiUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Lifecycle order matters here: onCreate makes the handlers and helpers, onCreateView builds the
 * views, onActivityCreated starts the loader, onStart starts the background thread, onResume reads
 * memory and running apps, and onPause and onStop detach the event and task listeners.
 */
public class BoostFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TargetAppEntry>>, ReadLaunchedAppsTask.Listener {


    public static String TAG = "BoostFragment";
    /**
     * Created in startBackgroundThread from onStart and cleared in onDestroy.
     * ItemSelectionListenerImp posts database writes to it, so a selection relies on onStart
     * having run.
     */
    protected volatile Handler mAsyncHandler;
    protected volatile HandlerThread mThread;
    Context mContext;
    AppController mAppController;
    AdHelper mAdHelper;


    /**
     * Built in onCreate with the no-argument Handler constructor, so it is bound to the main
     * looper. Posting through it runs view changes on a later turn of the main loop.
     */
    protected Handler mUiHandler;

    protected RecyclerView mListView;
    protected RecyclerView mRunningAppsListView;
    protected FloatingActionButton mAddBtn;
    protected TargetAppsAdapter mAdapter;
    protected RunningAppsAdapter mRunningAppsAdapter;
    protected DefaultListDialog mInstalledAppsDialog;
    protected ItemSelectionListenerImp mItemSelectionListener;
    protected InstalledAppsFactory mInstalledAppsFactory;
    /**
     * Passed to initLoader, getLoader and destroyLoader alike, so all three refer to the one
     * TargetAppsLoader.
     */
    protected static final int LOADER_ID = 1;
    /**
     * Orders dialog entries by title using the default-locale Collator, so titles sort by locale
     * rules rather than by raw char codes.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {

        Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };
    TextView mUsedRamView;
    TextView mTotalRamView;
    TextView mAppListTitle;
    TextView mRunningAppsCount;
    ProgressBar mRunningListProgress;
    ProgressBar mSelectionListProgress;
    TextView mFreeRamValue;
    ArcProgress mRamProgress;
    ReadLaunchedAppsTask mReadLaunchedAppsTask;
    AdsViewer mAdViewer;
    AdClientListener mAdClientListener;
    /**
     * The adapter takes the new names at once, and the count and spinner updates are posted to the
     * main looper. For example, a result of 12 package names shows "12" and hides the running-list
     * spinner.
     */
    @Override
    public void onReadLaunchedAppsCompleted(List<String> result) {
        mRunningAppsAdapter.setData(result);

        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningAppsCount.setText(result.size() + "");
                mRunningListProgress.setVisibility(View.GONE);
            }
        });

    }

    /**
     * Shows the spinner, then starts a fresh task on each call. Any earlier task is cancelled and
     * its listener cleared, so only the latest run can report back into the running-apps adapter.
     */
    private void readRunningApps () {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mRunningListProgress.setVisibility(View.VISIBLE);
            }
        });


        if (mReadLaunchedAppsTask != null) {
            mReadLaunchedAppsTask.cancel(true);
            mReadLaunchedAppsTask.setListener(null);
        }

        mReadLaunchedAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadLaunchedAppsTask.setListener(this);
        mReadLaunchedAppsTask.execute();
    }

    /**
     * The host activity must implement AppController, because the cast at the step below throws
     * otherwise. The ad listener is registered only when the ads feature is on and the app is not
     * pro.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(false);

        // The application context outlives the activity. InstalledAppsFactory and
        // ItemSelectionListenerImp copy this field in their constructors, so it has to be set
        // before they are built.
        mContext = getActivity().getApplicationContext();

        mUiHandler = new Handler();
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);



        mAppController = (AppController) getActivity();


        mAdClientListener = new AdClientListener(this);
        mAdHelper = mAppController.adHelper();
        mAdViewer =  new AdsViewer(mContext, mAdHelper.client());

        if (FeatureUtil.hasAds() && ! App.isPro()) {
            mAdHelper.client().addListener(mAdClientListener);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_boost_main, container, false);

        initView(rootView);

        return rootView;
    }

    /**
     * mAdViewer comes from onCreate while this runs with each new view, so an ad that is still
     * showing is released before the viewer is pointed at the new container. The ad stays hidden
     * until showAds runs.
     */
    private void setupAds(View rootView) {
        ViewGroup adContainer = rootView.findViewById(R.id.ad_container);
        if (mAdViewer.isShowing()) {
            mAdViewer.release();
        }
        mAdViewer.setAdContainer(adContainer);
        mAdViewer.hide();
    }

    protected void initView (View rootView) {

        mListView = rootView.findViewById(R.id.list);
        mAddBtn = rootView.findViewById(R.id.add);

        mRunningAppsListView =  rootView.findViewById(R.id.running_apps_list);

        mRamProgress = rootView.findViewById(R.id.ram_progress);
        mFreeRamValue = rootView.findViewById(R.id.free_ram);
        SwitchCompat userApps = rootView.findViewById(R.id.user_apps);
        SwitchCompat systemApps = rootView.findViewById(R.id.system_apps);
        mAppListTitle = rootView.findViewById(R.id.applist_title);
        mRunningAppsCount = rootView.findViewById(R.id.running_apps_count);
        mRunningListProgress = rootView.findViewById(R.id.running_list_progress);
        mSelectionListProgress = rootView.findViewById(R.id.selection_list_progress);

        TextView runningAppsTitle = rootView.findViewById(R.id.running_apps_title);

        RadioButton allApps =  rootView.findViewById(R.id.radio_all_apps);
        RadioButton selectedApps =  rootView.findViewById(R.id.radio_selected_apps);

        mUsedRamView = rootView.findViewById(R.id.used_ram);
        mTotalRamView = rootView.findViewById(R.id.total_ram);

        mAdapter = new TargetAppsAdapter(getActivity());

        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        registerForContextMenu(mListView);

        mRunningAppsAdapter = new RunningAppsAdapter(getActivity());

        mRunningAppsListView.setAdapter(mRunningAppsAdapter);
        mRunningAppsListView.setHasFixedSize(true);
        mRunningAppsListView.setLayoutManager(new LinearLayoutManager(mContext));
        mRunningAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));

        registerForContextMenu(mRunningAppsListView);



        // setFontFeatureSettings exists only from API 21, so older devices keep the plain font.
        // "smcp" is the OpenType small-capitals feature.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            mAppListTitle.setFontFeatureSettings("smcp");
            runningAppsTitle.setFontFeatureSettings("smcp");

        }



         Drawable icon = ContextCompat.getDrawable(mContext, R.drawable.ic_clear_all);

        UiUtil.tintIcon(getActivity(), icon);

        // If neither app category is enabled, user apps are turned on before the dialog opens, so
        // buildEntries has at least one section. setChecked(true) also fires the user-apps
        // listener, which saves the setting again and reloads both lists.
        mAddBtn.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!App.getBoostSettings().getCloseSystemApps() && !App.getBoostSettings().getCloseUserApps()) {
                    App.getBoostSettings().setCloseUserApps(true);
                    userApps.setChecked(true);
                }
                selectApp();

            }
        });

        // The ring shows a percentage from 0 to 100, matching MemoryUtil.getUsedMemoryPercent in
        // onResume.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);

        mRamProgress.setMax(100);

        // Ensures at least one of the user and system categories is on before the switches are
        // set.
        if (!App.getBoostSettings().getCloseUserApps() && !App.getBoostSettings().getCloseSystemApps() ){
            App.getBoostSettings().setCloseUserApps(true);
        }

        userApps.setChecked( App.getBoostSettings().getCloseUserApps() );

        // Non-pro users always see system apps off, whatever is stored. These initial setChecked
        // calls come before the listeners are attached, so they do not start a reload.
        if (!App.isPro()) {
            systemApps.setChecked(false);
        } else {
            systemApps.setChecked( App.getBoostSettings().getCloseSystemApps() );
        }

        // Saves the choice and then reloads both lists on a later main-loop turn, so the running
        // list and the target list follow the new category filter.
        userApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                App.getBoostSettings().setCloseUserApps(isChecked );

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        refreshList();
                    }
                });

            }
        });


        systemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                // A non-pro user who turns system apps on gets the restriction alert with an
                // upgrade action, and the switch is flipped back. That setChecked(false) runs this
                // listener again with isChecked false, which saves false and reloads.
                if (isChecked && ! App.isPro()) {
                    ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
                        @Override
                        public void run() {
                            mAppController.upgrader().upgrade();
                        }
                    });
                    buttonView.setChecked(false);
                    return;
                }
                App.getBoostSettings().setCloseSystemApps(isChecked );

                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readRunningApps();
                        refreshList();
                    }
                });

            }
        });


        // The radio buttons mirror the close-all setting, which also decides which database addApp
        // writes to and which title onLoadFinished shows.
        if (App.getBoostSettings().getCloseAll()) {
            allApps.setChecked(true);
            selectedApps.setChecked(false);
        } else {
            allApps.setChecked(false);
            selectedApps.setChecked(true);
        }



        // Only this button has a listener. close-all follows its checked state, so it becomes
        // false when the button is unchecked.
        allApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                App.getBoostSettings().setCloseAll(isChecked);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshList();
                        readRunningApps();
                    }
                });
            }
        });



        setupAds(rootView);
    }

    /**
     * Returns false when there is no activity, the activity is finishing, or the fragment is
     * detached, removing or not added. selectApp, showAds and onAdsReady check it before touching
     * the fragment manager or the views.
     */
    boolean isUiAvailable() {

        Activity activity = getActivity();
        if (activity == null)
            return false;

        if (activity.isFinishing() ||
                isDetached() || isRemoving() || !isAdded())
            return false;

        return true;

    }

    /**
     * The toolbar becomes the support action bar, which needs an AppCompatActivity host.
     * initLoader creates the loader that refreshList then force-loads, because before this point
     * refreshList finds no loader and only logs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        LogHelper.log(TAG, "onActivityCreated");


        Toolbar toolbar = getView().findViewById(R.id.toolbar);

        toolbar.setTitle(mContext.getResources().getString(R.string.uiMain_boost));
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity)getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

        getLoaderManager().initLoader(LOADER_ID, null, this);
        refreshList();

    }

    @Override
    public Loader<List<TargetAppEntry>> onCreateLoader(int id, Bundle args) {
        LogHelper.log("onCreateLoader");
        return new TargetAppsLoader (getActivity());
    }

    /**
     * The title is chosen from close-all as it stands when loading ends, so it matches the
     * database the loader read from unless the setting changed during the load.
     */
    @Override
    public void onLoadFinished(Loader<List<TargetAppEntry>> loader, List<TargetAppEntry> data) {
        LogHelper.log("onLoadFinished");

        if (App.getBoostSettings().getCloseAll()) {
            mAppListTitle.setText(R.string.uiMain_whitelist_apps);
        }else {
            mAppListTitle.setText(R.string.uiMain_customList);
        }

        mAdapter.setData(data);
        mSelectionListProgress.setVisibility(View.GONE);
    }

    /**
     * Clears the adapter so it no longer holds the loader's old list.
     */
    @Override
    public void onLoaderReset(Loader<List<TargetAppEntry>> loader) {
        mAdapter.setData(null);
    }

    /**
     * System.gc() only requests a collection before memory is read. The ring, free, used and total
     * values are read again on each resume, and sizes are formatted for the device locale, for
     * example 1536 MB as about 1.5 GB.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");

        System.gc();
        mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());
        mFreeRamValue.setText( Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));
        mUsedRamView.setText( Formatter.formatFileSize(mContext, MemoryUtil.getUsedMemoryInBytes()));
        mTotalRamView.setText( Formatter.formatFileSize(mContext, MemoryUtil.getTotalMemoryInBytes()));




        // The dialog can outlive a pause, so its selection listener is added again here.
        if (mInstalledAppsDialog != null) {
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }
        // Paired with unregister in onPause, so list-changed events reach this fragment only while
        // it is resumed.
        EventBus.getDefault().registerSticky(this);

        readRunningApps();

        // If the ads client is not ready yet, AdClientListener.onAdsReady calls showAds once ads
        // arrive.
        if (FeatureUtil.hasAds() && !App.isPro()
                && mAdHelper.client().isReady()
                && mAdHelper.client().areAdsAvailable()) {
            showAds();
        }

    }

    /**
     * Destroys the loader, releases any shown ad and stops the thread, so none of them outlive the
     * fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LogHelper.log(TAG, "onDestroy");
        getLoaderManager().destroyLoader(LOADER_ID);
        if (mAdViewer != null) mAdViewer.release();

        stopBackgroundThread();

    }

    /**
     * The HandlerThread needs start() before getLooper() returns a looper for the async handler.
     * Failures are logged, and the handler then stays unset.
     */
    private void startBackgroundThread() {
        try {
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        }catch(Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * quitSafely lets messages that are already due finish, while quit on older releases drops all
     * pending messages. Clearing mThread lets onStart build a new thread later.
     */
    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                    mThread.quitSafely();
                else
                    mThread.quit();

                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        }catch(Exception e) {
            LogHelper.logx(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The thread is stopped only in onDestroy, so one thread serves from the first onStart
        // until destruction.
        if (mThread == null) startBackgroundThread();
    }

    @Override
    public void onStop() {
        super.onStop();

        LogHelper.log(TAG, "onStop");
        // The running task is not cancelled here, but its result is dropped once the listener is
        // cleared. onResume starts a fresh read.
        mReadLaunchedAppsTask.setListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

        LogHelper.log(TAG, "onPause");

        EventBus.getDefault().unregister(this);
    }


    /**
     * Shows the selection spinner and forces the existing loader to reload, and the result arrives
     * in onLoadFinished. When no loader exists yet, it only logs, and any exception is logged
     * rather than thrown.
     */
    protected void refreshList() {
        try {

            if (getLoaderManager().getLoader(LOADER_ID) != null) {
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mSelectionListProgress.setVisibility(View.VISIBLE);
                    }
                });
                getLoaderManager().getLoader(LOADER_ID).forceLoad();
            }else {
                LogHelper.log(TAG, "getLoader null");
            }
        }catch(Exception e) {
            LogHelper.logx(e);
        }
    }

    /**
     * A new dialog is built on each call and kept in mInstalledAppsDialog so onResume can reattach
     * its listener. Multiple selection mode sends picks to onItemsSelected, and the dialog is
     * shown only while the UI is available.
     */
    protected void selectApp () {

        int dynamicDialog = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);

        String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);

        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme( dynamicDialog );
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);

        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);
        FragmentManager fragmentManager = getFragmentManager();

        if(!isUiAvailable())
            return ;

        mInstalledAppsDialog.show(fragmentManager, null);
    }

    /**
     * Runs on the background thread. The target database is chosen by close-all at call time, so
     * with close-all on the app goes to the exception list. A null package is skipped, yet the
     * method still returns true.
     */
    protected boolean addApp  (String packageName)  {
        if (packageName!= null) {

            AppEntity appEntity = new AppEntity(packageName);

            if (BoostSettingsHelper.i().getCloseAll()) {
                BoostExceptionAppDB.add(appEntity);
            } else {

                BoostCustomAppDB.add(appEntity);
            }
        }
        return true;
    }



    /**
     * requestAd may return null, and then nothing changes. Otherwise the viewer recycles its
     * previous ad view, binds a freshly inflated layout with a tinted action icon, and shows the
     * ad.
     */
    protected void showAds() {
        LogHelper.log(TAG, "showAds");
        if(!isUiAvailable())
            return ;

        final AdResource ad = mAdHelper.client().requestAd();
        if (ad != null) {
            mUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAdViewer.recycle();
                    View nativeAdView = getActivity().getLayoutInflater().inflate(R.layout.ads_layout, null);

                    TextView title = nativeAdView.findViewById(R.id.ad_title);

                    ImageView icon = nativeAdView.findViewById(R.id.ad_icon);
                    ImageView actionBtn = nativeAdView.findViewById(R.id.ad_call_to_action);

                    mAdViewer.setAdView(nativeAdView);

                    mAdViewer.setTitleView(title);
                    mAdViewer.setIconView(icon);
                    mAdViewer.setActionButton(actionBtn);


                    Drawable drawable = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp );
                    ViewHelper.setBackground(mContext, actionBtn, ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground) );
                    actionBtn.setImageDrawable(drawable);

                    mAdViewer.showAd(ad);
                    mAdViewer.show();
                }
            });
        }
    }

    /**
     * Holds the fragment weakly so the dialog does not keep it alive. Database writes run on the
     * background thread. The posted event then reloads both lists through onEventMainThread.
     */
    static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener {
        WeakReference<BoostFragment> mOuterPtr;
        Context mContext;

        public ItemSelectionListenerImp(BoostFragment fragment) {
            // Copies mContext at construction, so the fragment must have set it in onCreate
            // beforehand.
            mContext = fragment.mContext;
            mOuterPtr = new WeakReference<BoostFragment>(fragment);
        }
        @Override
        public void onItemSelected(Entry entry) {
            String pkg = entry.getId();
            LogHelper.log("onItemSelected " + pkg);
            final BoostFragment outer = mOuterPtr.get();
            // Selections arriving after the fragment is gone or detached are dropped.
            if( outer == null || !outer.isAdded()) return;

            // The database write and the event post both run on the background thread. The event's
            // type follows close-all, so the matching list is reloaded.
            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    outer.addApp(pkg);

                    if (BoostSettingsHelper.i().getCloseAll()) {

                        EventBus.getDefault().post(new ExceptionListChangedEvent());

                    } else {

                        EventBus.getDefault().post(new CustomListChangedEvent());
                    }
                }
            });
        }

        @Override
        public void onItemsSelected(List<Entry> list) {
            LogHelper.log("onItemsSelected ");

            final BoostFragment outer = mOuterPtr.get();
            if( outer == null || !outer.isAdded()) return;

            outer.mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    Entry entry;
                    String pkg;

                    // close-all is read once for the event choice, while addApp reads it again for
                    // each app. For example, three selected entries give three addApp calls and
                    // one event.
                    boolean closeAll = BoostSettingsHelper.i().getCloseAll();
                    for (int i = 0; i< list.size(); i++) {
                        entry = list.get(i);
                        pkg = entry.getId();

                        outer.addApp(pkg);}

                    if (closeAll) {
                        EventBus.getDefault().post(new ExceptionListChangedEvent());

                    } else {
                        EventBus.getDefault().post(new CustomListChangedEvent());
                    }
                }
            });
        }
    }

    /**
     * EventBus 2 calls onEventMainThread methods on the main thread. The list-changed events come
     * from the mAsyncHandler thread in ItemSelectionListenerImp, so the loader and the read task
     * are still started on the main thread.
     */
    public void onEventMainThread(final CustomListChangedEvent arg) {

        refreshList();
        readRunningApps();

    }


    /**
     * Performs the same reload as the custom-list event. The two types only record which database
     * was changed.
     */
    public void onEventMainThread(final ExceptionListChangedEvent arg) {
        refreshList();
        readRunningApps();
    }

    /**
     * Builds the installed-apps dialog's entries from user and system package lists, leaving out
     * apps already in the current target list.
     */
    static class InstalledAppsFactory implements DefaultListDialog.EntryFactory {

        WeakReference<BoostFragment> mOuterPtr;
        Context mContext;

        public InstalledAppsFactory(BoostFragment fragment) {
            mContext = fragment.mContext;
            mOuterPtr = new WeakReference<BoostFragment>(fragment);
        }
        @Override
        public List<Entry> buildEntries() {
            BoostFragment fragment = mOuterPtr.get();
            // A null result is returned when the fragment is gone or not added.
            if (fragment == null || !fragment.isAdded()) return null;

            List<Entry> userEntries = new ArrayList<>();
            List<Entry> systemEntries = new ArrayList<>();
            List<Entry> entries = new ArrayList<>();

            List<AppEntity> currentList;

            // close-all decides whether the exception or the custom database holds the apps to
            // exclude.
            if (App.getBoostSettings().getCloseAll()) {
                currentList = BoostExceptionAppDB.getAll();
            } else {
                currentList = BoostCustomAppDB.getAll();

            }

            List<String> addedApps = new ArrayList<>();

            // Collects package names so each candidate can be checked with contains, a linear scan
            // of this list.
            Iterator<AppEntity> it = currentList.iterator();
            while (it.hasNext()) {
                addedApps.add(it.next().getPackage());
            }

            String category;

            // The user section is built when close-all or user apps is on, and the system section
            // when close-all or system apps is on, so close-all lists both sections.
            if (App.getBoostSettings().getCloseAll() || App.getBoostSettings().getCloseUserApps()) {
                category = mContext.getString(R.string.uiApps_cat_user);
                List<String> apps = SystemUtil.getUserApps(mContext, true);
                // The single-argument Entry is the section header and is added before the sorted
                // apps.
                entries.add(new Entry(category));

                for (int i = 0; i < apps.size(); i++) {
                    String pkg = apps.get(i);
                    if (pkg != null && !addedApps.contains(pkg)) {
                        String label = PackageHelper.getAppLabel(mContext, pkg);
                        // An app with an empty label is listed under its package name.
                        if (label.isEmpty()) label = pkg;
                        userEntries.add(new Entry(pkg, label));
                    }
                }


                // Sorting happens within the section only, so the header stays first. For example,
                // labels "Notes" and "Camera" come out as header, Camera, Notes.
                Collections.sort(userEntries, ALPHA_COMPARATOR);

                entries.addAll(userEntries);
            }

            if (App.getBoostSettings().getCloseAll() || App.getBoostSettings().getCloseSystemApps()) {
                category = mContext.getString(R.string.uiApps_cat_system);
                // Same filtering, label fallback and sorting as the user section, applied to
                // system packages.
                List<String> apps = SystemUtil.getSystemApps(mContext, true);
                entries.add(new Entry(category));

                for (int i = 0; i < apps.size(); i++) {
                    String pkg = apps.get(i);
                    if (pkg != null && !addedApps.contains(pkg)) {
                        String label = PackageHelper.getAppLabel(mContext, pkg);
                        if (label.isEmpty()) label = pkg;
                        systemEntries.add(new Entry(pkg, label));
                    }

                }

                Collections.sort(systemEntries, ALPHA_COMPARATOR);

                entries.addAll(systemEntries);
            }

            return entries;
        }

        /**
         * Loads the icon by package name from the entry id, or returns null once the fragment is
         * gone.
         */
        @Override
        public Drawable buildIcon(Entry entry) {

            BoostFragment fragment = mOuterPtr.get();
            if (fragment == null || !fragment.isAdded()) return null;

            String pkg = entry.getId();

            return PackageHelper.getAppIcon(fragment.mContext, pkg);
        }

        @Override
        public Drawable  buildEndIcon(Entry entry) {
            return null;
        }

    }

    /**
     * Holds the fragment weakly so the ads client does not keep it alive after destruction.
     */
    static class AdClientListener implements AdsClient.Listener {

        WeakReference<BoostFragment> outerPtr;
        public AdClientListener(BoostFragment fragment) {
            outerPtr =  new WeakReference<BoostFragment>(fragment);
        }
        @Override
        public void onClientReady() {

        }

        /**
         * Does nothing when the fragment is gone, the list is empty or the UI is unavailable.
         * showAds checks UI availability again before it requests an ad.
         */
        @Override
        public void onAdsReady(List<AdResource> adResources) {
            BoostFragment outer = outerPtr.get();
            if (outer == null) return;
            LogHelper.log(TAG, "onAdsReady " + adResources.size());
            if (adResources.size() > 0) {
                if(!outer.isUiAvailable())
                    return ;



                outer.showAds();
            }
        }
    }

}
