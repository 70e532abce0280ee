/*
 * Stand-in for Google Play services (LocationClient era), which is not served in that form:
 * only the members the app calls. See README.md.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;

/** Shown as an ImageView of its icon in the map's view; a click shows its info window. */
public final class Marker {
    private final GoogleMap map_;
    private final MarkerOptions options_;
    private final ImageView view_;

    public Marker(GoogleMap map, MarkerOptions options, Context context) {
        map_ = map;
        options_ = options;
        view_ = new ImageView(context);
        if (options.icon_ != null) {
            view_.setImageResource(options.icon_.resourceId_);
        }
        view_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow();
            }
        });
    }

    public View getView() {
        return view_;
    }

    public String getSnippet() {
        return options_.snippet_;
    }

    public void setVisible(boolean visible) {
        if (visible != (view_.getVisibility() == View.VISIBLE)) {
            view_.setVisibility(visible ? View.VISIBLE : View.GONE);
            android.util.Log.i(GoogleMap.TAG, "marker " + (visible ? "shown: " : "hidden: ") + this);
        }
    }

    public void showInfoWindow() {
        map_.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        map_.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map_.isInfoWindowShown(this);
    }

    public void remove() {
        map_.removeMarker(this);
    }

    @Override
    public String toString() {
        return options_.snippet_ + " at " + options_.position_
                + (options_.icon_ == null ? ""
                        : " icon " + view_.getResources().getResourceEntryName(options_.icon_.resourceId_));
    }
}
