package net.vallara.ads.base.ContainerView;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The app's layout for a native ad. Its parts are the views tagged "ad_title", "ad_body", "ad_action",
 * "ad_corner", "ad_icon" (an AcbNativeAdIconView), "ad_primary" (an AcbNativeAdPrimaryView) and "ad_choice" (a
 * ViewGroup); a part that is not there is null.
 */
public class AcbNativeAdContainerView extends FrameLayout {
    public AcbNativeAdContainerView(Context context) {
        super(context);
    }

    public View getAdTitleView() {
        return findViewWithTag("ad_title");
    }

    public View getAdBodyView() {
        return findViewWithTag("ad_body");
    }

    public View getAdActionView() {
        return findViewWithTag("ad_action");
    }

    public View getAdCornerView() {
        return findViewWithTag("ad_corner");
    }

    public AcbNativeAdIconView getAdIconView() {
        View view = findViewWithTag("ad_icon");
        return view instanceof AcbNativeAdIconView ? (AcbNativeAdIconView) view : null;
    }

    public AcbNativeAdPrimaryView getAdPrimaryView() {
        View view = findViewWithTag("ad_primary");
        return view instanceof AcbNativeAdPrimaryView ? (AcbNativeAdPrimaryView) view : null;
    }

    public ViewGroup getAdChoiceView() {
        View view = findViewWithTag("ad_choice");
        return view instanceof ViewGroup ? (ViewGroup) view : null;
    }
}
