/*
 * Builds the header for the wallpaper list from a list of featured categories. One feature gives a
 * single static card. Two or more give an endless ViewPager with one dot indicator per feature.
 * The constructor does all of the setup, taking the context, image options and loading listener
 * from the adapter. Page views are inflated once into itemViews and reused by taking the position
 * modulo their count. A click on any card is passed to every registered listener, and because the
 * handlers read the list at click time, listeners added after construction are still called.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmelor.lockscreen.setting.WallpaperCategory;
import com.jalmelor.lockscreen.setting.WallpaperInfo;
import com.jalmelor.lockscreen.util.DisplayUtils;
import com.tormerio.commons.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.screen.lock.theme.wallpaper.R;

import java.util.ArrayList;
import java.util.List;

public class FeaturedBanner {
    private boolean looping = false;
    private Context context;
    /**
     * Number of page views in the pager: equal to featureCount, except four when there are exactly
     * two features.
     */
    private int itemCount;
    /**
     * Number of distinct features as given, which is also the number of dot indicators.
     */
    private int featureCount;
    /**
     * Index of the selected feature, always in 0..featureCount-1 once paging starts.
     */
    private int currentPosition;
    private WallpaperAdapter adapter;
    private View rootView;
    private List<OnFeatureClickListener> clickListeners;
    private ImageView[] tipViews;
    private View[] itemViews;
    private List<WallpaperCategory> features;
    private ViewPager viewPager;

    /**
     * With a null list rootView stays null, and callers must check getRootView() before adding it.
     * With two features a doubled copy of the list is used, so the caller's list is left as it is.
     */
    FeaturedBanner(WallpaperAdapter adapter, List<WallpaperCategory> wallpaperFeatures) {
        context = adapter.getContext();
        this.adapter = adapter;
        clickListeners = new ArrayList<OnFeatureClickListener>();
        features = wallpaperFeatures;
        if (features == null) {
            return;// rootView == null
        }
        // An empty list matches neither branch below, so rootView stays null just as it does for a
        // null list.
        featureCount = features.size();
        View view;
        if (featureCount == 1) {
            looping = false;
            Logger.error("viewW size == 1");
            final WallpaperCategory theFeature = features.get(0);
            view = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_view, null);
            final ImageView image = (ImageView) view.findViewById(R.id.image);
            // Uses the adapter's display options and loading listener, so the banner image loads
            // the same way as the grid thumbnails.
            ImageLoader.getInstance().displayImage(theFeature.getThumb(), image, adapter.getDisplayOptions(), adapter.getLoadingListener());
            ((TextView) view.findViewById(R.id.wallpaper_head_title)).setText(theFeature.getTitle());
            ((TextView) view.findViewById(R.id.wallpaper_head_sub)).setText(theFeature.getSubtitle());
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != clickListeners && clickListeners.size() > 0) {
                        for (OnFeatureClickListener onFeatureClickListener : clickListeners) {
                            onFeatureClickListener.onFeatureClick(theFeature);
                        }
                    }
                }
            });
            rootView = view;
        } else if (featureCount > 1) {
            Logger.error("viewW size == " + featureCount);
            looping = true;
            // two features are doubled so the pager always has enough distinct pages
            if (featureCount == 2) {
                // With features A and B the list becomes A, B, A, B and itemCount is 4. A
                // ViewPager keeps the pages on each side attached, so positions p-1 and p+1 would
                // otherwise map to the same View instance (p-1 and p+1 have the same remainder mod
                // 2).
                itemCount = featureCount * 2;
                features = new ArrayList<WallpaperCategory>(wallpaperFeatures);
                features.addAll(wallpaperFeatures);
            } else {
                itemCount = featureCount;
            }
            view = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_viewpager, null);
            viewPager = (ViewPager) view.findViewById(R.id.viewpager);
            LinearLayout layout = (LinearLayout) view.findViewById(R.id.viewpager_tips);
            Logger.error("layout == " + layout);
            // Must run before setAdapter and before tipViews[0] is used, because instantiateItem
            // reads itemViews and the next steps read tipViews.
            addIndicators(layout);
            viewPager.setAdapter(new BannerPagerAdapter());
            currentPosition = 0;
            // Marks the first dot by hand, because the page listener is added only after
            // setCurrentItem and so never fires for the starting page.
            tipViews[0].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            // start far from zero so the endless pager can scroll both ways
            viewPager.setCurrentItem(featureCount * 1000);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float offset, int offsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Takes the modulo by featureCount, not itemCount, so doubled pages share
                    // dots: page 5 of a two-feature banner is view 5 % 4 = 1 (B) and dot 5 % 2 =
                    // 1.
                    currentPosition = position % (featureCount);
                    selectIndicator(currentPosition);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            rootView = view;
        }
    }

    /**
     * Cached as each page view's tag, so instantiateItem can fill the view without calling
     * findViewById again.
     */
    private class BannerItemHolder {
        ImageView image;
        TextView title;
        TextView subtitle;
    }

    /**
     * Inflates itemCount page views with their holders, and adds featureCount unchecked dots with
     * 4dp of margin on each side.
     */
    private void addIndicators(LinearLayout linearlayout) {
        itemViews = new View[itemCount];
        tipViews = new ImageView[featureCount];
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dpToPx(context, 4.0F);
        params.setMargins(margin, 0, margin, 0);
        for (int i = 0; i < itemCount; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.layout_wallpaper_featured_view, null);
            BannerItemHolder holder = new BannerItemHolder();
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.wallpaper_head_title);
            holder.subtitle = (TextView) view.findViewById(R.id.wallpaper_head_sub);
            view.setTag(holder);
            itemViews[i] = view;
        }
        for (int i = 0; i < featureCount; i++) {
            tipViews[i] = new ImageView(context);
            tipViews[i].setImageResource(R.drawable.setting_wallpaper_feature_unchecked);
            linearlayout.addView(tipViews[i], params);
        }
    }

    /**
     * Null when the feature list was null or empty.
     */
    public View getRootView() {
        return rootView;
    }

    /**
     * Gives the checked background only to the dot at index and resets every other dot.
     */
    private void selectIndicator(int index) {
        for (int i = 0; i < tipViews.length; i++) {
            if (i == index) {
                tipViews[i].setBackgroundResource(R.drawable.setting_wallpaper_feature_checked);
            } else {
                tipViews[i].setBackgroundResource(R.drawable.setting_wallpaper_feature_unchecked);
            }
        }
    }

    public class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // An effectively endless count. Every position is mapped back onto the pre-inflated
            // views by modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the shared view only. The same instance is added again when a position with
            // the same remainder is instantiated.
            View view = itemViews[position % itemViews.length];
            WallpaperInfo feature = (WallpaperInfo) features.get(position % itemViews.length);
            container.removeView(view);

            Logger.error("ImageViewPager remove ==   p == " + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // itemViews.length equals the size of features (the doubled list for two features), so
            // the view and the feature at the same index stay paired.
            final WallpaperCategory feature = features.get(position % itemViews.length);
            View view = itemViews[position % itemViews.length];
            container.addView(view, 0);
            // The handler captures this page's feature, so a click reports the category shown on
            // it.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (null != clickListeners && clickListeners.size() > 0) {
                        for (OnFeatureClickListener onFeatureClickListener : clickListeners) {
                            onFeatureClickListener.onFeatureClick(feature);
                        }
                    }
                }
            });
            BannerItemHolder holder = (BannerItemHolder) view.getTag();
            ImageLoader.getInstance().displayImage(feature.getThumb(), holder.image, adapter.getDisplayOptions(), adapter.getLoadingListener());
            holder.title.setText(feature.getTitle());
            holder.subtitle.setText(feature.getSubtitle());
            // The page view itself is the key object, which isViewFromObject matches by identity.
            return view;
        }
    }

    public interface OnFeatureClickListener {
        public void onFeatureClick(WallpaperCategory feature);
    }

    /**
     * Null listeners are ignored. A listener added twice is called twice per click, in the order
     * added.
     */
    public void addOnFeatureClickListener(OnFeatureClickListener listener) {
        if (listener != null) {
            clickListeners.add(listener);
        }

    }

}
