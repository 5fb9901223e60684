package net.vallara.ads.base;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.vallara.ads.base.ContainerView.AcbNativeAdContainerView;
import net.vallara.ads.base.ContainerView.AcbNativeAdPrimaryView;

/**
 * An ad made of parts (title, body, icon, image ...) that the app lays out in an AcbNativeAdContainerView.
 * The default view puts the texts into the layout's views; a vendor that has its own ad view binds them itself.
 */
public abstract class AcbNativeAd extends Ad {
    public interface ActionListener {
        void onAdAction(AcbNativeAd ad);
    }

    /** With this option a tap on the primary view counts as a click on the ad. */
    public static final int AUTO_OPTION_CLICK_PRIMARY_VIEW = 1;

    private int actionOptions;
    private ActionListener actionListener;

    public AcbNativeAd(AdItem adItem) {
        super(adItem);
    }

    @Override
    public String getDescription() {
        return adItem.getVendorName() + ":" + getTitle() + ":" + getBody();
    }

    public View createView(AcbNativeAdContainerView container, Context context, View custom) {
        setText(container.getAdTitleView(), getTitle());
        setText(container.getAdBodyView(), getBody());
        return custom;
    }

    private static void setText(View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    protected boolean shouldUseDefaultView(AcbNativeAdContainerView container) {
        return !supportsCustomView() || canHandleView(container);
    }

    public abstract boolean canHandleView(AcbNativeAdContainerView container);

    public boolean supportsCustomView() {
        return false;
    }

    public void performAction(int option, boolean remain, ActionListener listener) {
        actionOptions = option;
        actionListener = remain ? listener : null;
    }

    protected void attachPrimaryView(Context context, AcbNativeAdPrimaryView primaryView) {
        primaryView.setContentView(primaryView.getNormalImageView());
        if ((actionOptions & AUTO_OPTION_CLICK_PRIMARY_VIEW) != 0) {
            primaryView.getNormalImageView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAdClicked();
                }
            });
        }
    }

    protected void setClickableViews(View container, List<View> clickableViews) {
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyAdClicked();
                }
            });
        }
    }

    @Override
    protected void notifyAdClicked() {
        super.notifyAdClicked();
        if (actionListener != null) {
            actionListener.onAdAction(this);
        }
    }

    @Override
    protected void destroy() {
        super.destroy();
        actionListener = null;
    }

    public void onUnbind() {
    }

    public abstract String getTitle();

    public abstract String getBody();

    public abstract String getStore();

    public abstract String getIconUrl();

    public abstract String getImageUrl();

    public abstract String getAdvertiser();

    public abstract String getPrice();
}
