/*
 * Drives the main dashboard: RAM usage, launched-app count, cache or used storage, free storage,
 * the clean and boost buttons, toolbar actions and one ad slot. onCreate gets the host
 * AppController and the ad viewer, and onCreateView builds the views. onStart starts a background
 * HandlerThread, onResume refreshes the figures and starts the cache and launched-app reads, and
 * onStop cancels those reads and quits the thread. Cache figures take one of two paths: on Android
 * 8 and later without usage-stats permission, used-storage percentage is computed on the
 * background handler; otherwise a ReadCacheTask reports through the listener callbacks. Results
 * from other threads reach the views through mUiHandler.
 */
package com.privenex.newcleaner.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.newcleaner.App;
import com.privenex.newcleaner.AppController;
import com.privenex.newcleaner.MainActivity;
import com.privenex.newcleaner.R;
import com.privenex.newcleaner.ad.AdHelper;
import com.privenex.newcleaner.boost.BoostFragment;
import com.privenex.newcleaner.boost.ReadLaunchedAppsTask;
import com.privenex.newcleaner.clean.CacheReader;
import com.privenex.newcleaner.clean.CleanExceptionAppDB;
import com.privenex.newcleaner.clean.CleanFragment;
import com.privenex.newcleaner.clean.ReadCacheTask;
import com.privenex.newcleaner.clean.StorageUtil;
import com.privenex.newcleaner.db.AppEntity;
import com.privenex.newcleaner.logic.MemoryUtil;
import com.privenex.newcleaner.logic.ServerManager;
import com.privenex.newcleaner.logic.SystemUtil;
import com.privenex.newcleaner.permission.PermissionManager;
import com.privenex.newcleaner.pro.ProHelper;
import com.privenex.newcleaner.shortcuts.ShortcutsActivity;
import com.privenex.newcleaner.ui.AboutFragment;
import com.privenex.newcleaner.ui.HelpDialog;
import com.privenex.newcleaner.ui.SettingsActivity;
import com.privenex.newcleaner.ui.listDialog.Entry;
import com.privenex.newcleaner.utils.FeatureUtil;
import com.privenex.newcleaner.utils.UiUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MarketHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class MainFragment extends Fragment implements ReadLaunchedAppsTask.Listener, ReadCacheTask.Listener{

    public static String TAG = "MainFragment";

    /**
     * startBackgroundThread writes these in onStart and onStop clears them; volatile makes every
     * read see the latest value. readCache posts to mAsyncHandler from onResume, which Android
     * calls after onStart.
     */
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    /**
     * Created in onCreate on the main thread, so work posted to it runs there and may touch views.
     */
    protected Handler mUiHandler;

    TextView mTitleView;
    TextView mLaunchedAppsCountView;
    TextView mFreeRamView;
    TextView mCacheSizeView;
    TextView mFreeStorageView;

    ArcProgress mRamProgress;
    ArcProgress mCacheProgress;

    /**
     * Used only in onDestroy, to destroy the loader with this id.
     */
    protected static final int LOADER_ID = 1;

    Context mContext;

    AppController mAppController;


    /**
     * The current reads; each call to readCache or readRunningApps cancels and replaces the
     * previous one.
     */
    ReadLaunchedAppsTask mReadRunningAppsTask;
    ReadCacheTask mReadCacheTask;


    AdsViewer mAdViewer;
    AdHelper mAdHelper;

    public MainFragment() {
    }



    private void readCache(){
        // Same condition as in initView: without usage-stats permission on Android 8 and later,
        // the cache read is skipped and used-storage figures are shown instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && ! PermissionManager.hasUsageStatsPermissionGranted()){
            mAsyncHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Installed packages, with system apps included as the clean settings decide,
                    // minus the packages stored in CleanExceptionAppDB; each one gets a CacheInfo
                    // with size -1.
                    List<String> allApps = SystemUtil.getInstalledApps(mContext, App.getCleanSettings().getCleanSystemApps(), true);
                    List<AppEntity> exceptionApps = CleanExceptionAppDB.getAll();
                    for(AppEntity appEntity : exceptionApps){
                        allApps.remove(appEntity.getPackage());
                    }

                    List<CacheReader.CacheInfo> resultsCaches = new ArrayList<CacheReader.CacheInfo>();

                    for(String p : allApps){
                        CacheReader.CacheInfo ci = new CacheReader.CacheInfo(p, -1L);
                        resultsCaches.add(ci);
                    }
                    // Views may only change on the main thread, so the figures are posted back
                    // through mUiHandler.
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // initView leaves the max at 0. Setting 100 first makes the percentage
                            // a direct progress value, e.g. 63 percent used shows as 63.
                            mCacheProgress.setMax(100);
                            int used = StorageUtil.getUsedStoragePercent();
                            mCacheProgress.setProgress(used);

                            mCacheSizeView.setText(Formatter.formatFileSize(mContext, StorageUtil.getUsedInternalStorageSizeInBytes()));

                        }
                    });
                }
            });
            // Returning here keeps this path from starting a ReadCacheTask.
            return;
        }

        // Cancelling the older task and detaching this fragment as its listener keeps two reads
        // from updating the same views.
        if(mReadCacheTask != null){
            mReadCacheTask.cancel(true);
            mReadCacheTask.setListener(null);
            mReadCacheTask = null;
        }

        // The task gets mUiHandler; its results come back through the listener methods further
        // down.
        mReadCacheTask = new ReadCacheTask(mUiHandler);
        mReadCacheTask.setListener(this);
        mReadCacheTask.execute();
    }

    private void readRunningApps(){
        if(mReadRunningAppsTask != null){
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
            mReadRunningAppsTask = null;
        }

        mReadRunningAppsTask = new ReadLaunchedAppsTask(mUiHandler);
        mReadRunningAppsTask.setListener(this);
        mReadRunningAppsTask.execute();
    }

    /**
     * True when initView chose the cache-size label, false when it chose the used-storage label;
     * onResume compares this with the current permission state.
     */
    boolean mCacheUiShown = false;
    private void setupAds(View view){
        ViewGroup adContainer = view.findViewById(R.id.ad_container);
        ViewGroup adContent = view.findViewById(R.id.ad_content);

        // Without an ad container in the layout the viewer is disabled, and showAds then returns
        // early.
        if(adContainer != null
            ) {

            // When the view is rebuilt, an ad that is still showing is released before the viewer
            // is bound to the new containers. The container stays hidden until showAds.
            if(mAdViewer.isShowing()) mAdViewer.release();
            mAdViewer.setAdContainer(adContainer);
            mAdViewer.setAdContent(adContent);
            mAdViewer.hide();
        }
        else 
            mAdViewer.setEnabled(false);
    }

    private void showAboutUs() {
        // The host must be a MainActivity and attached: otherwise the cast fails, or getActivity
        // is null once the fragment is detached.
        MainActivity activity = (MainActivity) getActivity();
        activity.loadFragment(AboutFragment.TAG, null, true);
    }

    private void showBoostFragment() {
        MainActivity activity = (MainActivity) getActivity();
        activity.loadFragment(BoostFragment.TAG, null, true);
    }

    private void showCleanFragment(){
        MainActivity activity = (MainActivity) getActivity();
        activity.loadFragment(CleanFragment.TAG, null, true);
    }


    private void showSettings(){
        Intent intent = new Intent(getActivity(), SettingsActivity.class);
        startActivity(intent);
    }

    private void startBackgroundThread() {
        try {
            // getLooper blocks until the new thread has prepared its Looper, so the handler is
            // ready when this returns. If anything throws, mAsyncHandler may be left null.
            mThread = new HandlerThread("");
            mThread.start();
            mAsyncHandler = new Handler(mThread.getLooper());
        } catch (Exception e) {
            LogHelper.logx(e);
        }

    }
    private void stopBackgroundThread() {
        try {
            if (mThread != null) {
                // quitSafely, available from API 18, still runs messages that are already due
                // before stopping; quit drops every pending message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    mThread.quitSafely();
                } else {
                    mThread.quit();
                }
                mThread = null;
            }

            if (mAsyncHandler != null) {
                mAsyncHandler = null;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    protected void initView(View view){
        Button buttonClean = view.findViewById(R.id.clean);
        Button buttonBoost = view.findViewById(R.id.boost);

        mRamProgress = view.findViewById(R.id.ram_progress);
        mLaunchedAppsCountView = view.findViewById(R.id.launched_apps_count);
        mFreeRamView = view.findViewById(R.id.free_ram);

        mCacheProgress = view.findViewById(R.id.cache_progress);
        mCacheSizeView = view.findViewById(R.id.cache_size);
        mFreeStorageView = view.findViewById(R.id.free_storage);


        ImageButton actionBackButton = view.findViewById(R.id.action_back);
        ImageButton actionSettingsButton = view.findViewById(R.id.action_settings);
        ImageButton actionAboutButton = view.findViewById(R.id.action_about);
        ImageButton actionShortcutButton = view.findViewById(R.id.action_shortcut);
        ImageButton actionHelpButton = view.findViewById(R.id.action_help);
        ImageButton actionRateButton = view.findViewById(R.id.action_rate);
        mTitleView = view.findViewById(R.id.title);

        ImageView buttonCleanSettings = view.findViewById(R.id.clean_settings);
        ImageView buttonBoostSettings = view.findViewById(R.id.boost_settings);

        TextView cacheSizeLabel = view.findViewById(R.id.cache_size_label);
        TextView freeStorageLabel = view.findViewById(R.id.free_storage_label);
        TextView launchedAppsLabel = view.findViewById(R.id.launched_apps_label);
        TextView ramSizeLabel = view.findViewById(R.id.ram_size_label);

        // Counts and sizes start empty and are filled in by the reads started in onResume.
        mLaunchedAppsCountView.setText("");
        mCacheSizeView.setText("");

        // Each label is the trimmed string resource followed by " : ".
        freeStorageLabel.setText(mContext.getResources().getString(R.string.uiMain_freeStorage).trim()+" : ");
        launchedAppsLabel.setText(mContext.getResources().getString(R.string.uiMain_launchedApps).trim()+" : ");
        ramSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_freeRam).trim()+" : ");


        // Fixes which label is shown until the fragment is recreated; mCacheUiShown records the
        // choice for onResume.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O  && ! PermissionManager.hasUsageStatsPermissionGranted()){
            cacheSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_usedStorage).trim()+" : ");
            mCacheUiShown = false;
        }
        else{
            mCacheUiShown = true;
            cacheSizeLabel.setText(mContext.getResources().getString(R.string.uiMain_cacheSize).trim()+" : ");
        }

        actionRateButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MarketHelper.showProductPage(mContext);
                    }
                }
        );
        actionHelpButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A click may arrive while the activity is gone or finishing; these guards
                        // skip the action in that case.
                        if(getActivity() == null || getActivity().isFinishing()) return;
                        HelpDialog dialog = new HelpDialog();
                        dialog.setTheme(ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog));
                        dialog.show(getFragmentManager(), null);
                    }
                }
        );

        actionShortcutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getActivity() == null || getActivity().isFinishing()) return;
                        Intent intent = new Intent(getActivity(), ShortcutsActivity.class);
                        startActivity(intent);
                    }
                }
        );


        actionBackButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getActivity() == null || getActivity().isFinishing()) return;
                        getActivity().onBackPressed();
                    }
                }
        );
        actionSettingsButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getActivity() == null || getActivity().isFinishing()) return;
                        showSettings();
                    }
                }
        );
        actionAboutButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(getActivity() == null || getActivity().isFinishing()) return;
                        showAboutUs();
                    }
                }
        );


        // The settings icons open the clean and boost fragments directly, while the action buttons
        // below must first pass checkConstraints.
        buttonCleanSettings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCleanFragment();
                    }
                }
        );

        buttonClean.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Nothing starts when the host controller's checkConstraints returns
                        // false; otherwise the clean is handed to ServerManager.
                        if(! mAppController.checkConstraints() ) return;
                        ServerManager.startCleanAction();
                    }
                }
        );

        buttonBoostSettings.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBoostFragment();
                    }
                }
        );

        buttonBoost.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(! mAppController.checkConstraints() ) return;
                        // If neither system apps nor user apps are set to be closed, closing user
                        // apps is switched on in the boost settings before the boost starts, so at
                        // least one category is chosen.
                        if(! App.getBoostSettings().getCloseSystemApps()
                            && ! App.getBoostSettings().getCloseUserApps()){
                            App.getBoostSettings().setCloseUserApps(true);
                        }
                        ServerManager.startBoostAction();
                    }
                }
        );

        // The RAM arc is a 0 to 100 percentage. The cache arc keeps max 0 until onResume or the
        // fallback in readCache sets it to 100.
        mRamProgress.setSuffixText("%");
        mRamProgress.setProgress(0);
        mRamProgress.setMax(100);

        mCacheProgress.setSuffixText("%");
        mCacheProgress.setProgress(0);
        mCacheProgress.setMax(0);

        mTitleView.setText(ProHelper.getAppTitle(mContext));

        // Runs last, after every view lookup, and relies on the mAdViewer created in onCreate.
        setupAds(view);
    }

    /**
     * Guards callback work that touches the activity or the views. Returns false when there is no
     * activity, the activity is finishing, or the fragment is detached, being removed or not
     * added.
     */
    boolean isUiAvailable(){
        // Even if the Fragment is not detached, The Activity can be null
        Activity activity = getActivity();
        if (activity != null) {
            // When the Activity is finishing results are not available.
            if (activity.isFinishing()
                || isDetached()
                || isRemoving()
                ||! isAdded())
                return false;
        }
        else return false;
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG,"onActivityCreated");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);



        mContext = App.getContext();
        mUiHandler = new Handler();
        // The host activity must implement AppController; it supplies the ad helper here and
        // checkConstraints for the buttons.
        mAppController = (AppController)getActivity();
        mAdClientListener = new AdClientListener(this);
        mAdHelper = mAppController.adHelper();
        // Created before onCreateView because setupAds, called from initView, uses it.
        mAdViewer = new AdsViewer(mContext, mAdHelper.client());
        // The listener holds this fragment weakly. It is only registered with the ads client when
        // ads are enabled and the app is not pro.
        if(FeatureUtil.hasAds() && ! App.isPro())
            mAdHelper.client().addListener(mAdClientListener);
    }

    /**
     * Adds no items, even though onCreate calls setHasOptionsMenu(true).
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_main, container, false);
        initView(view);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG,"onDestroy");
        getLoaderManager().destroyLoader(LOADER_ID);
        if(mAdViewer != null) mAdViewer.release();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.log(TAG,"onPause");
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }



    @Override
    public void onReadCacheCompleted(final CacheReader data) {
        LogHelper.log(TAG,"onReadCacheCompleted ");
        // Posting through mUiHandler keeps the text change on the main thread, whichever thread
        // calls back. The formatted total replaces the percentage text shown by
        // onReadCacheProgress.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCacheSizeView.setText(Formatter.formatFileSize(mContext, data.getTotalCache()));
            }
        });
    }

    @Override
    public void onReadCachePreStart(int max) {
    }

    @Override
    public void onReadCacheProgress(final float progress, CacheReader.CacheInfo cacheInfo, CacheReader data) {
        // Progress is taken as a fraction and shown in the size field until the read completes:
        // 0.375 becomes (int)37.5 = 37, shown as "37%".
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mCacheSizeView.setText(((int)(progress*100))+"%");
            }
        });
    }

    @Override
    public void onReadLaunchedAppsCompleted(final List<String> runningApps) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only the number of launched packages is shown, e.g. a list of 12 gives "12".
                mLaunchedAppsCountView.setText(runningApps.size()+"");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG,"onResume");

        // Usage-stats permission was granted after initView chose the used-storage label.
        // Recreating the activity rebuilds the views, so the cache label and the ReadCacheTask
        // path are used. The method returns because these views are about to be replaced.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
            && PermissionManager.hasUsageStatsPermissionGranted() && mCacheUiShown == false  ){
            getActivity().recreate();
            return;
        }

        // Memory figures are read right after a garbage-collection request, which the VM may
        // ignore.
        System.gc();
        mRamProgress.setProgress(MemoryUtil.getUsedMemoryPercent());
        mFreeRamView.setText(Formatter.formatFileSize(mContext, MemoryUtil.getAvailableMemoryInBytes()));

        mFreeStorageView.setText(Formatter.formatFileSize(mContext, StorageUtil.getAvailableInternalStorageSizeInBytes()));
        mCacheProgress.setMax(100);
        mCacheProgress.setProgress(StorageUtil.getUsedStoragePercent());

        // Both reads replace any earlier task, so each resume starts fresh reads.
        readCache();
        readRunningApps();

        // Ads that are already available are shown now; otherwise AdClientListener.onAdsReady
        // shows them when the client reports resources.
        if(FeatureUtil.hasAds() && ! App.isPro()){
            if(mAdHelper.client().isReady()
                && mAdHelper.client().areAdsAvailable())
                showAds();
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.log(TAG,"onStart");
        // The thread starts here so that mAsyncHandler exists before onResume calls readCache.
        startBackgroundThread();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG,"onStop");
        // Tasks are cancelled before the thread quits; the next onStart and onResume start both
        // again.
        stopTasks();
        stopBackgroundThread();
    }

    /**
     * Static, with a weak reference, so the ads client that keeps this listener does not keep the
     * fragment reachable. Each callback returns early if the fragment has been collected.
     */
    static class AdClientListener implements AdsClient.Listener{
        WeakReference<MainFragment> outerPtr;

        public AdClientListener(MainFragment f){
            outerPtr = new WeakReference<MainFragment>(f);
        }


        @Override
        public void onAdsReady(List<AdResource> resources) {

            MainFragment fragment = outerPtr.get();
            if(fragment == null) return;

            LogHelper.log(TAG, "onAdsReady " + resources.size());
            // Ads are shown only when at least one resource arrived and the fragment's UI is still
            // available.
            if(resources.size() > 0){
                if(! fragment.isUiAvailable()) return;
                fragment.showAds();
            }
        }

        @Override
        public void onClientReady() {

        }
    }
    AdClientListener mAdClientListener;

    protected void showAds(){
        LogHelper.log(TAG, "showAds");
        // Returns without showing anything when the UI is gone, when setupAds disabled the viewer,
        // or when the client has no ad to give.
        if(! isUiAvailable()) return;

        if(mAdViewer.getEnabled() == false) return;

    
        // Show one ad
        AdResource ad = mAdHelper.client().requestAd();
        if (ad == null) return;

        // The ad is requested now, but the views are built in the posted runnable. Any previous ad
        // view is recycled and ads_layout is inflated with no parent. Title, icon and action
        // button are then handed to the viewer before showAd and show.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                mAdViewer.recycle();
                LayoutInflater inflater = getActivity().getLayoutInflater();
                View view = inflater.inflate(R.layout.ads_layout, null);
                TextView title = view.findViewById(R.id.ad_title);
                ImageView icon = view.findViewById(R.id.ad_icon);
                ImageView actionButton = view.findViewById(R.id.ad_call_to_action);

                mAdViewer.setAdView(view);
                mAdViewer.setTitleView(title);
                mAdViewer.setIconView(icon);
                mAdViewer.setActionButton(actionButton);

                // The action button gets the tinted ic_getapp icon over the background named by
                // the theme's highlight attribute.
                Drawable normalDrawable = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp);

                ViewHelper.setBackground(mContext, actionButton
                        , ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));

                actionButton.setImageDrawable(normalDrawable);

                // Let the viewer show the ad
                mAdViewer.showAd(ad);
                // Show the container view
                mAdViewer.show();
            }
        });
    }

    /**
     * Cancels both reads and detaches this fragment as their listener. The fields keep the old
     * tasks until readCache or readRunningApps replaces them.
     */
    void stopTasks(){
        if(mReadCacheTask != null){
            mReadCacheTask.cancel(true);
            mReadCacheTask.setListener(null);
        }
        if(mReadRunningAppsTask != null){
            mReadRunningAppsTask.cancel(true);
            mReadRunningAppsTask.setListener(null);
        }
    }

    /**
     * Sorts entries by title with a Collator for the default locale, so case follows language
     * rules. For a locale such as English, "apple" sorts before "Banana", whereas String.compareTo
     * would put "Banana" first because 'B' is 66 and 'a' is 97.
     */
    protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();
        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };
}
