// Stand-in for the maker's ad service (tafad), which can't be had here. It fetches nothing: it
// serves only the ads handed to it through addAds, and holds none to begin with.
package com.privenex.tafad.client;

import android.content.Context;

import com.privenex.tafad.ads.AdResource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdsClient {

    public interface Listener {
        void onAdsReady(List<AdResource> resources);
        void onClientReady();
    }

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<AdResource> mAds = new ArrayList<>();
    private int mNext;

    public AdsClient(Context context) {
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
        listener.onClientReady();
    }

    public boolean isReady() {
        return true;
    }

    public synchronized boolean areAdsAvailable() {
        return !mAds.isEmpty();
    }

    /** The held ads in turn, null when none is held. */
    public synchronized AdResource requestAd() {
        if (mAds.isEmpty()) return null;
        return mAds.get(mNext++ % mAds.size());
    }

    public void addAds(List<AdResource> ads) {
        List<AdResource> all;
        synchronized (this) {
            mAds.addAll(ads);
            all = new ArrayList<>(mAds);
        }
        for (Listener listener : mListeners) listener.onAdsReady(all);
    }
}
