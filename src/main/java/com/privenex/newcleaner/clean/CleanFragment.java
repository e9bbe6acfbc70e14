/*
 * Shows device storage use and a list of apps with their cache sizes, and lets the user pick apps
 * to exclude from cleaning. A loader fills the exclusion list, while readCache fills the cache
 * list either through a ReadCacheTask, whose progress and completion callbacks come back to this
 * fragment, or, on Android O and later without usage stats access, by listing package names on a
 * background HandlerThread. Picking apps in the dialog stores them in CleanExceptionAppDB and
 * posts an ExceptionListChangedEvent, which onEvent handles by reloading both lists. The lifecycle
 * sets the order: onCreate builds the context and helpers, onStart starts the background thread,
 * onCreateView builds the views, onActivityCreated starts the loader, and onResume reads the cache
 * and registers for events. Ads are shown only when ads are enabled and the user is not pro.
 */
package com.privenex.newcleaner.clean;

import android.app.Activity;
import android.content.Context;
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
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
import com.privenex.newcleaner.events.ExceptionListChangedEvent;
import com.privenex.newcleaner.logic.SystemUtil;
import com.privenex.newcleaner.model.TargetAppEntry;
import com.privenex.newcleaner.permission.PermissionManager;
import com.privenex.newcleaner.pro.ProHelper;
import com.privenex.newcleaner.shared.DividerItemDecoration;
import com.privenex.newcleaner.ui.listDialog.DefaultListDialog;
import com.privenex.newcleaner.ui.listDialog.Entry;
import com.privenex.newcleaner.utils.FeatureUtil;
import com.privenex.newcleaner.utils.UiUtil;
import com.privenex.tafad.ads.AdResource;
import com.privenex.tafad.client.AdsClient;
import com.privenex.tafad.client.AdsViewer;
import com.privenex.taflib.helpers.LangHelper;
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
import java.util.List;

/**
 * Acts as the loader callback for the exclusion list and as the listener for cache reading
 * progress.
 */
public class CleanFragment extends Fragment
    implements LoaderManager.LoaderCallbacks<List<TargetAppEntry>>, ReadCacheTask.Listener {

public static String TAG = "CleanFragment";

/**
 * The dialog helpers are built in onCreate and reused by every dialog that selectApp creates.
 */
protected InstalledAppsAdapter mInstalledAppsAdapter;
protected InstalledAppsFactory mInstalledAppsFactory;
protected ItemSelectionListenerImp mItemSelectionListener;

/**
 * Same id in initLoader, refreshList and destroyLoader, so all three act on the one loader.
 */
protected static final int LOADER_ID = 1;

/**
 * mAdapter holds the loader's exclusion entries; mInstalledAppsAdapter holds CacheInfo rows from
 * readCache.
 */
protected TargetAppsAdapter mAdapter;
protected RecyclerView mListView;
protected RecyclerView mInstalledAppsListView;
protected DefaultListDialog mInstalledAppsDialog;
protected FloatingActionButton mAddBtn;
protected Handler mUiHandler;
/**
 * Volatile because onStart and onDestroy set these while posted work may read them; mAsyncHandler
 * is null until onStart and again after onDestroy.
 */
protected volatile Handler mAsyncHandler;
protected volatile HandlerThread mThread;

/**
 * The application context from onCreate; the nested helper classes copy it in their constructors,
 * so they must be built after it is set.
 */
Context mContext;
AdHelper mAdHelper;
AppController mAppController;
AdsViewer mAdViewer;
AdClientListener mAdClientListener;

ArcProgress mCacheProgress;

TextView mCacheSizeView;
TextView mUsedStorageView;
TextView mTotalStorageView;
TextView mAppsCountView;
/**
 * Holds the fragment only weakly, so registering with the ads client does not keep the fragment
 * reachable.
 */
static class AdClientListener implements AdsClient.Listener
{
  WeakReference<CleanFragment> outerPtr;

  public AdClientListener(CleanFragment fragment){
    outerPtr  = new WeakReference<CleanFragment>(fragment);
  }

  @Override
  public void onClientReady() {

  }

  /**
   * Returns early if the fragment was collected, no ads came, or the UI is gone; showAds repeats
   * the UI check before building the view.
   */
  @Override
  public void onAdsReady(List<AdResource> adResources) {
    CleanFragment outer = outerPtr.get();
    if ( outer == null){
      return;
    }

    LogHelper.log(TAG, "onAdsReady " + adResources.size());
    if ( adResources.size() > 0) {
      if ( !outer.isUiAvailable()){
        return;
      }
      outer.showAds();
    }
  }
}


/**
 * Turns dialog choices into rows in CleanExceptionAppDB, then posts an event that onEvent handles
 * while the fragment is registered (from onResume to onPause).
 */
static class ItemSelectionListenerImp implements DefaultListDialog.ItemSelectionListener
{
  Context mContext;
  WeakReference<CleanFragment> mOuterPtr;
  public ItemSelectionListenerImp(CleanFragment fragment){
    mContext = fragment.mContext;
    mOuterPtr  = new WeakReference<CleanFragment>(fragment);
  }

  @Override
  public void onItemSelected(Entry item) {
    String itemId = item.getId();
    LogHelper.log("onItemSelected " + itemId);
    CleanFragment outer = mOuterPtr.get();
    if ( outer == null || !outer.isAdded()){
      return;
    }

    outer.addApp(itemId);
    EventBus.getDefault().post(new ExceptionListChangedEvent());
  }

  /**
   * The loop stops at the first rejected add, but addApp returns true for every input, null
   * included, so it walks all items.
   */
  @Override
  public void onItemsSelected(List<Entry> items) {
    LogHelper.log("onItemsSelected ");

    CleanFragment outer = mOuterPtr.get();
    if ( outer == null || !outer.isAdded()){
        return;
    }

      for ( Entry item : items){
        boolean accepted = outer.addApp(item.getId());
        if ( !accepted  ) {
          break;
        }
      }
    // onEvent reloads the exception list and rereads the caches.
    EventBus.getDefault().post(new ExceptionListChangedEvent());

  }


}

/**
 * Supplies the dialog's rows: apps from the enabled categories that are not yet excluded, each
 * group led by a title-only header entry.
 */
static class InstalledAppsFactory implements DefaultListDialog.EntryFactory
{
  Context mContext;
  WeakReference<CleanFragment> mOuterPtr;

  public InstalledAppsFactory(CleanFragment fragment){
    mContext = fragment.mContext;
    mOuterPtr  = new WeakReference<CleanFragment>(fragment);
  }

  @Override
  public List<Entry> buildEntries() {
    CleanFragment outer = mOuterPtr.get();
    if ( outer == null || !outer.isAdded()){
      return null;
    }

	  List<Entry> userAppsEntry = new ArrayList<>();
	  List<Entry> systemAppsEntry = new ArrayList<>();
	  List<Entry> entries = new ArrayList<>();
	  List<String> userApps = SystemUtil.getUserApps(mContext, true);
	  List<String> systemApps = SystemUtil.getSystemAppsForCache(mContext, true);
	  List<AppEntity> exceptionApps = CleanExceptionAppDB.getAll();
	  List<String> exceptionPkgs = new ArrayList<>();
	  for (AppEntity app: exceptionApps){
	    exceptionPkgs.add(app.getPackage());
    }

	  if (App.getCleanSettings().getCleanUserApps()) {
		  entries.add(new Entry(mContext.getString(R.string.uiApps_cat_user)));

		  for (int i = 0; i < userApps.size(); i++) {
			  String packageName = userApps.get(i);
			  // exceptionPkgs is a plain list, so each contains check scans every excluded
			  // package.
			  if (packageName == null || exceptionPkgs.contains(packageName)) continue;
			String label = PackageHelper.getAppLabel(mContext, packageName);
			// Apps with an empty label are listed under their package name.
			if(label.isEmpty()) label = packageName;
			userAppsEntry.add(new Entry(packageName, label));
		  }

		  Collections.sort(userAppsEntry, ALPHA_COMPARATOR);
		  entries.addAll(userAppsEntry);
	  }

	  if (App.getCleanSettings().getCleanSystemApps()) {
		  entries.add(new Entry(mContext.getString(R.string.uiApps_cat_system)));
		  for (int i = 0; i < systemApps.size(); i++) {
			  String packageName = systemApps.get(i);
			  if (packageName == null  || exceptionPkgs.contains(packageName)) continue;

			  String label = PackageHelper.getAppLabel(mContext, packageName);
			  if(label.isEmpty()) label = packageName;
			  systemAppsEntry.add(new Entry(packageName, label));

		  }
		  Collections.sort(systemAppsEntry, ALPHA_COMPARATOR);
	  }
	  // When system apps are off, this list stays empty, so adding it outside the block adds
	  // nothing.
	  entries.addAll(systemAppsEntry);

	  return entries;
  }

	@Override
	public Drawable buildIcon(Entry entry) {
		CleanFragment outer = mOuterPtr.get();
		if ( outer == null || !outer.isAdded()){
			return null;
		}
		String pkg = entry.getId();

		return PackageHelper.getAppIcon(outer.mContext, pkg);
	}

	@Override
	public Drawable buildEndIcon(Entry entry) {
		return null;
	}
}

/**
 * Compares titles with the default locale's Collator, so the order follows local language rules
 * instead of raw character codes.
 */
protected static final Comparator<Entry> ALPHA_COMPARATOR = new Comparator<Entry>() {
  private final Collator sCollator = Collator.getInstance();

  @Override
  public int compare(Entry object1, Entry object2) {
	  return sCollator.compare(object1.getTitle(), object2.getTitle());
  }
};

/**
 * Orders entries by cache size, largest first. Sizes are compared as longs, so caches of 2 GB and
 * more keep their order.
 */
protected static final Comparator<CacheReader.CacheInfo> SIZE_COMPARATOR = new Comparator<CacheReader.CacheInfo>() {
	@Override
	public int compare(CacheReader.CacheInfo pInfo, CacheReader.CacheInfo pInfo2) {
    // Arguments are swapped to sort largest first: sizes 10 and 30 give Long.compare(30, 10) = 1,
    // so 30 sorts ahead of 10.
    return Long.compare(pInfo2.size, pInfo.size);
	}
};


	/**
	 * The host activity must implement AppController, or the cast fails. The handler is bound to
	 * the thread that calls onCreate. The ad viewer is always built, but the ads client listener
	 * is added only when ads apply.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogHelper.log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// The menu callbacks below add nothing, so no options menu is requested.
		setHasOptionsMenu(false);
		mContext = getActivity().getApplicationContext();
		mUiHandler = new Handler();
		mInstalledAppsFactory = new InstalledAppsFactory(this);
		mItemSelectionListener = new ItemSelectionListenerImp(this);
    mAppController = (AppController)getActivity();
    mAdClientListener = new AdClientListener(this);
    mAdHelper = mAppController.adHelper();
    mAdViewer = new AdsViewer(mContext, mAdHelper.client());
    if ( FeatureUtil.hasAds() && !App.isPro()) {
      mAdHelper.client().addListener(mAdClientListener);
    }
	}


	/**
	 * Switch states are set before their listeners are attached, so the first setChecked calls
	 * don't start readCache or the pro alert.
	 */
	protected void initView(View pRoot) {
		mListView = pRoot.findViewById(R.id.list);
		mAddBtn = pRoot.findViewById(R.id.add);
		mInstalledAppsListView = pRoot.findViewById(R.id.installed_apps_list);
		mCacheProgress = pRoot.findViewById(R.id.ram_progress);
    SwitchCompat userAppsSwitch = pRoot.findViewById(R.id.user_apps);
    SwitchCompat systemAppsSwitch = pRoot.findViewById(R.id.system_apps);
    TextView whiteListTitle = pRoot.findViewById(R.id.whitelist_title);
    TextView installedAppsTitle = pRoot.findViewById(R.id.installed_apps_title);
    mCacheSizeView = pRoot.findViewById(R.id.free_cache);
    TextView freeCacheLabel = pRoot.findViewById(R.id.free_cache_label);
    mUsedStorageView = pRoot.findViewById(R.id.used_storage);
    mTotalStorageView = pRoot.findViewById(R.id.total_storage);
    mAppsCountView = pRoot.findViewById(R.id.apps_count);
		// The gauge starts empty with max 0; onResume sets max 100 and the used storage percent.
		mCacheProgress.setSuffixText("");
		mCacheProgress.setProgress(0);
		mCacheProgress.setMax(0);

		mAdapter = new TargetAppsAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setHasFixedSize(true);
		mListView.setLayoutManager(new LinearLayoutManager(mContext));
		mListView.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));
		registerForContextMenu(mListView);

		mInstalledAppsAdapter = new InstalledAppsAdapter(getActivity());
		mInstalledAppsListView.setAdapter(mInstalledAppsAdapter);
		mInstalledAppsListView.setHasFixedSize(true);
		mInstalledAppsListView.setLayoutManager(new LinearLayoutManager(mContext));

		mInstalledAppsListView.addItemDecoration(new DividerItemDecoration(getActivity(),
				LinearLayoutManager.VERTICAL));
		registerForContextMenu(mInstalledAppsListView);

    // setFontFeatureSettings exists from API 21; "smcp" asks the font for small capitals.
    if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      whiteListTitle.setFontFeatureSettings("smcp");
      installedAppsTitle.setFontFeatureSettings("smcp");
    }


		mAddBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View pView) {
				selectApp();
			}
		});

    setupAds(pRoot);


    // Keeps at least one category enabled: if both are off, user apps are turned on.
    if ( !App.getCleanSettings().getCleanUserApps() && !App.getCleanSettings().getCleanSystemApps()) {
      App.getCleanSettings().setCleanUserApps(true);
    }

    userAppsSwitch.setChecked(App.getCleanSettings().getCleanUserApps());
    // Without pro, only the switch is shown off; the stored system apps setting is not changed
    // here.
    if ( !App.isPro()){
      systemAppsSwitch.setChecked(false);
    } else {
      systemAppsSwitch.setChecked(App.getCleanSettings().getCleanSystemApps());
    }

    userAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        App.getCleanSettings().setCleanUserApps(isChecked);

        // Posted so the cache is reread after this callback returns.
        mUiHandler.post(new Runnable() {
          @Override
          public void run() {
            readCache();
          }
        });
      }
    });

    systemAppsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // For a non-pro user the alert offers an upgrade, and the switch flips back.
        // setChecked(false) calls this listener again with false, which takes the else branch and
        // stores false and rereads the cache.
        if ( isChecked && !App.isPro()){
          ProHelper.alertProFeatureRestriction(getActivity(),
              new Runnable() {
                @Override
                public void run() {
                  mAppController.upgrader().upgrade();
                }
              });

          buttonView.setChecked(false);

        } else {
          App.getCleanSettings().setCleanSystemApps(isChecked);
          mUiHandler.post(new Runnable() {
            @Override
            public void run() {
              readCache();
            }
          });
        }
      }
    });

		mCacheProgress.setSuffixText("%");
    String bottomText = mContext.getResources().getString(
        R.string.uiMain_storage);
    mCacheProgress.setBottomText(bottomText);


    String freeText = mContext.getResources().getString(
        R.string.uiMain_cacheSize);
    // The label is trimmed before display.
    freeCacheLabel.setText(freeText.trim());

	}


	/**
	 * True only while the fragment is added to a live activity that is not finishing, and the
	 * fragment is neither detached nor being removed.
	 */
	boolean isUiAvailable(){
	  Activity activity = getActivity();
    return activity != null && !activity.isFinishing() && !isDetached() && !isRemoving() && isAdded();
  }

	/**
	 * The toolbar sits in the fragment's own layout and becomes the activity's action bar;
	 * refreshList forces a load right after initLoader.
	 */
	public void onActivityCreated(Bundle pSavedInstanceState) {
		super.onActivityCreated(pSavedInstanceState);
		LogHelper.log(TAG, "onActivityCreated");

		Toolbar toolbar = getView().findViewById(R.id.toolbar);
		toolbar.setTitle(mContext.getResources().getString(R.string.uiMain_clean));
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeButtonEnabled(true);

		getLoaderManager().initLoader(LOADER_ID, null, this);
		refreshList();

	}

	public void onCreateOptionsMenu(Menu pMenu, MenuInflater pInflater) {
	}

	public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState) {
		View root = pInflater.inflate(R.layout.fragment_clean_main, pContainer, false);
		initView(root);

		return root;
	}

	/**
	 * Tears down the loader, the ad viewer and the background thread; the HandlerThread is quit,
	 * so posted work still queued may not run.
	 */
	public void onDestroy() {
		super.onDestroy();
		LogHelper.log(TAG, "onDestroy");

		getLoaderManager().destroyLoader(LOADER_ID);
		if ( mAdViewer != null) {
      mAdViewer.release();
    }


		 stopBackgroundThread();
	}

	/**
	 * EventBus calls this by its onEvent name while the fragment is registered; it reloads the
	 * exclusion list and rereads caches.
	 */
	public void onEvent(ExceptionListChangedEvent pEvent) {
		refreshList();

    readCache();
	}


	public void onLoadFinished(Loader<List<TargetAppEntry>> pLoader, List<TargetAppEntry> pEntries) {
		LogHelper.log("onLoadFinished");
		mAdapter.setData(pEntries);
	}

	/**
	 * Clears the list so the adapter drops the entries the loader no longer holds.
	 */
	public void onLoaderReset(Loader<List<TargetAppEntry>> pLoader) {
		mAdapter.setData(null);
	}

	public Loader<List<TargetAppEntry>> onCreateLoader(int pId, Bundle pBundle) {
		LogHelper.log("onCreateLoader");
		return new TargetAppsLoader(getActivity());
	}

	public boolean onOptionsItemSelected(MenuItem pMenuItem) {
		return super.onOptionsItemSelected(pMenuItem);
	}

	/**
	 * The dialog is dismissed before pausing, and onResume re-adds the selection listener to it.
	 */
	public void onPause() {
		if (mInstalledAppsDialog != null && mInstalledAppsDialog.isShowing()) {
			mInstalledAppsDialog.dismiss();
		}

		super.onPause();
		LogHelper.log(TAG, "onPause");
		EventBus.getDefault().unregister(this);
	}

	public void onPrepareOptionsMenu(Menu pMenu) {
		super.onPrepareOptionsMenu(pMenu);
	}


	/**
	 * Left empty: the gauge shows storage use, not read progress.
	 */
	public void onReadCachePreStart(int max) {

	}

	/**
	 * Views are updated only through mUiHandler. After each update the calling thread is paused by
	 * LangHelper.sleep(5), which spaces out the UI posts.
	 */
	public void onReadCacheProgress(float progress, final CacheReader.CacheInfo cacheInfo, final CacheReader cacheReader) {
		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mCacheSizeView.setText(Formatter.formatFileSize(mContext, cacheReader.getTotalCache()));
        mAppsCountView.setText(cacheReader.getCachedApps().size() + "");
			}
		});

		LangHelper.sleep(5);
	}

	/**
	 * Sorts the list from getCachedApps by size, largest first, on the UI thread, then shows it
	 * and its count.
	 */
	public void onReadCacheCompleted(final CacheReader cacheReader) {
    LogHelper.log(TAG, "onReadCacheCompleted " + Formatter.formatFileSize(mContext, cacheReader.getTotalCache()));

		mUiHandler.post(new Runnable() {
			@Override
			public void run() {
				mCacheSizeView.setText(Formatter.formatFileSize(mContext, cacheReader.getTotalCache()));
				List<CacheReader.CacheInfo> entries = cacheReader.getCachedApps();

				// sort data by cache size
				Collections.sort(entries, SIZE_COMPARATOR);

				mInstalledAppsAdapter.setData(entries);
        mAppsCountView.setText(entries.size() + "");
			}
		});
	}


	/**
	 * Storage figures are reread on every resume. readCache runs only if FeatureUtil allows it,
	 * and it relies on mAsyncHandler, which onStart created earlier.
	 */
	public void onResume() {
		super.onResume();
		LogHelper.log(TAG, "onResume");

    mCacheProgress.setMax(100);
    mCacheProgress.setProgress( StorageUtil.getUsedStoragePercent());
    mUsedStorageView.setText(Formatter.formatFileSize(mContext, StorageUtil.getUsedInternalStorageSizeInBytes()));
    mTotalStorageView.setText(Formatter.formatFileSize(mContext, StorageUtil.getTotalInternalStorageSizeInBytes()));

    if ( FeatureUtil.canReadCache()) {
      readCache();
    }

		if (mInstalledAppsDialog != null) {
			mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
		}
		// Registered here and unregistered in onPause, so events reach onEvent only while resumed.
		EventBus.getDefault().registerSticky(this);

		refreshList();

		// Shows an ad now if the client is already ready; otherwise AdClientListener.onAdsReady
		// calls showAds later.
		if (FeatureUtil.hasAds() && !App.isPro()) {
			if (mAdHelper.client().isReady() && mAdHelper.client().areAdsAvailable()) {
				showAds();
			}
		}
	}


	/**
	 * Creates the thread behind mAsyncHandler once, which readCache needs. onDestroy stops it.
	 */
	public void onStart() {
		super.onStart();
		if (mThread == null) startBackgroundThread();

	}

	/**
	 * Detaches the running task's listener so callbacks stop reaching a stopped fragment; the next
	 * readCache starts a new task.
	 */
	public void onStop() {
		super.onStop();
		LogHelper.log(TAG, "onStop");
    if ( mReadCacheTask != null) {
      mReadCacheTask.setListener(null);
    }
	}

	/**
	 * Stores the package in CleanExceptionAppDB and skips null names; either way it returns true.
	 */
	protected boolean addApp(String pPackageName) {
      if (pPackageName != null) {
        CleanExceptionAppDB.add(new AppEntity(pPackageName));
        return true;
      }

		return true;
	}

  ReadCacheTask mReadCacheTask;
/**
 * Each call replaces any earlier read, so only the latest run updates the views.
 */
private void readCache() {

  // Without usage stats access the cache sizes can't be read, so only list the apps
  if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !PermissionManager.hasUsageStatsPermissionGranted()){
    mAsyncHandler.post(new Runnable() {
      @Override
      public void run() {

        // Collects packages from the enabled categories, then drops excluded ones, all on the
        // background thread.
        List<String> packages = new ArrayList<>();
        if ( App.getCleanSettings().getCleanUserApps()) {
          packages.addAll(SystemUtil.getUserApps(mContext, true));
        }

          if ( App.getCleanSettings().getCleanSystemApps()) {
            packages.addAll(SystemUtil.getSystemAppsForCache(mContext, true));
          }

        List<AppEntity> exceptionApps = CleanExceptionAppDB.getAll();
        for (AppEntity app: exceptionApps){
          packages.remove(app.getPackage());
        }

        final List<CacheReader.CacheInfo> cachedApps = new ArrayList<>();
        for ( String pkg: packages) {
          // A size of -1 marks each app's cache size as unknown in this listing.
          CacheReader.CacheInfo info = new CacheReader.CacheInfo(pkg, -1L);
          cachedApps.add(info);
        }

        mUiHandler.post(new Runnable() {
          @Override
          public void run() {
            mAppsCountView.setText(cachedApps.size() + "");
            // No cache total is available here, so the size view shows free internal storage.
            mCacheSizeView.setText(Formatter.formatFileSize(mContext, StorageUtil.getAvailableInternalStorageSizeInBytes()));
            mInstalledAppsAdapter.setData(cachedApps);

          }
        });


      }
    });
    return;
  }

      // The earlier task is cancelled and detached first, so its callbacks can't overwrite the new
      // run's results.
      if ( mReadCacheTask != null) {
        mReadCacheTask.cancel(true);
        mReadCacheTask.setListener(null);
      }

      mReadCacheTask = new ReadCacheTask(mUiHandler);
      mReadCacheTask.setListener(this);
      mReadCacheTask.execute();
}

  /**
   * getLooper waits until the thread's looper is ready, so the handler is usable at once. On an
   * exception the error is logged and mAsyncHandler stays null.
   */
  private void startBackgroundThread() {
    try{
      mThread = new HandlerThread("");
      mThread.start();
      mAsyncHandler =  new Handler(mThread.getLooper());
    } catch (Exception e){
      LogHelper.logx(e);
    }
  }


  /**
   * From API 18 quitSafely runs messages already due and drops later ones; earlier releases use
   * quit. Both fields are nulled so onStart can build a new thread.
   */
  private void stopBackgroundThread() {
    try {
      if (mThread != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          mThread.quitSafely();
        } else {
          mThread.quit();
        }
        mThread = null;
      }

      if (mAsyncHandler != null) {
        // don't quit the uiHandler
        mAsyncHandler = null;
      }
    }catch (Exception e){
      LogHelper.logx(e);
    }
  }




	/**
	 * forceLoad reloads even if the loader has data; before initLoader there is no loader, so only
	 * a log line is written.
	 */
	protected void refreshList() {
		if (getLoaderManager().getLoader(LOADER_ID) != null) {
			getLoaderManager().getLoader(LOADER_ID).forceLoad();
		} else {
			LogHelper.log(TAG, "getLoader null");

		}
	}


	/**
	 * Builds a new multi-select dialog on each tap and shows it only while the UI is available.
	 */
	protected void selectApp() {
		int resourceId = ThemeHelper.getResourceId(getActivity(), R.attr.customDynamicDialog);
		String title = mContext.getResources().getString(R.string.uiApps_dialogTitle);

		mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
		mInstalledAppsDialog.setTheme(resourceId);
		mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);

		mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

		FragmentManager fm = getFragmentManager();

		if ( isUiAvailable()){
			mInstalledAppsDialog.show(fm, null);
		}
	}


	/**
	 * Releases an ad still showing from an earlier view, binds the new container and keeps it
	 * hidden until showAds.
	 */
	private void setupAds(View pRoot){
		ViewGroup adContainerView = pRoot.findViewById(R.id.ad_container);
		if ( mAdViewer.isShowing()){
			mAdViewer.release();
		}

		mAdViewer.setAdContainer(adContainerView);
		mAdViewer.hide();
	}

	/**
	 * The ad is requested on the calling thread, and its view is built on the UI thread. If
	 * requestAd returns null, the view is left as it is.
	 */
	protected void showAds(){
	  LogHelper.log(TAG, "showAds");
		if ( !isUiAvailable()){
			return;
		}

		final AdResource ad = mAdHelper.client().requestAd();
		if (ad != null) {
			mUiHandler.post(new Runnable() {
					@Override
					public void run() {
						// Recycles the previous ad view before a new one is inflated and bound.
						mAdViewer.recycle();
						LayoutInflater inflater = getActivity().getLayoutInflater();
						View adControlView = inflater.inflate(R.layout.ads_layout, null);

						TextView titleView = adControlView.findViewById(R.id.ad_title);
						ImageView iconView = adControlView.findViewById(R.id.ad_icon);
						ImageView actionButton = adControlView.findViewById(R.id.ad_call_to_action);

						mAdViewer.setAdView(adControlView);
						mAdViewer.setTitleView(titleView);
						mAdViewer.setIconView(iconView);
						mAdViewer.setActionButton(actionButton);
						Drawable buttonDrawable = UiUtil.tintIcon(getActivity(), R.drawable.ic_getapp);
						ViewHelper.setBackground(mContext, actionButton, ThemeHelper.getResourceId(getActivity(), R.attr.heighlightBackground));
						actionButton.setImageDrawable(buttonDrawable);
						mAdViewer.showAd(ad);
						mAdViewer.show();
					}
				});

		}

	}

}
