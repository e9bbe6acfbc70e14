// Stand-in for the maker's ad service (tafad), which can't be had here: binds an ad to the given
// views and shows or hides its container.
package com.privenex.tafad.client;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.tafad.ads.AdResource;

public class AdsViewer {
    private final Context mContext;
    private ViewGroup mContainer;
    private ViewGroup mContent;
    private View mAdView;
    private TextView mTitleView;
    private ImageView mIconView;
    private View mActionButton;
    private boolean mShowing;
    private boolean mEnabled = true;

    public AdsViewer(Context context, AdsClient client) {
        mContext = context;
    }

    public void setAdContainer(ViewGroup container) { mContainer = container; }
    public void setAdContent(ViewGroup content) { mContent = content; }
    public void setAdView(View view) { mAdView = view; }
    public void setTitleView(TextView view) { mTitleView = view; }
    public void setIconView(ImageView view) { mIconView = view; }
    public void setActionButton(View view) { mActionButton = view; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public boolean getEnabled() { return mEnabled; }
    public boolean isShowing() { return mShowing; }

    /** Binds the ad to the views and puts the ad view into the content (or the container). */
    public void showAd(final AdResource ad) {
        if (mTitleView != null) mTitleView.setText(ad.title);
        if (mIconView != null) mIconView.setImageDrawable(ad.icon);
        if (mActionButton != null) mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ignored) {
                }
            }
        });
        ViewGroup parent = mContent != null ? mContent : mContainer;
        if (parent != null && mAdView != null) {
            parent.removeAllViews();
            parent.addView(mAdView);
        }
    }

    public void show() {
        if (mContainer != null) mContainer.setVisibility(View.VISIBLE);
        mShowing = true;
    }

    public void hide() {
        if (mContainer != null) mContainer.setVisibility(View.GONE);
        mShowing = false;
    }

    /** Takes the current ad view out of its parent. */
    public void recycle() {
        if (mAdView != null && mAdView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mAdView.getParent()).removeView(mAdView);
        }
        mAdView = null;
    }

    public void release() {
        recycle();
        hide();
        mTitleView = null;
        mIconView = null;
        mActionButton = null;
    }
}
