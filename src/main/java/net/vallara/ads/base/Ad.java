package net.vallara.ads.base;

/**
 * A loaded ad of one vendor item. It is worth its item's CPM, reports its clicks to a listener, and frees its
 * vendor resources once, on release().
 */
public abstract class Ad {
    public interface ClickListener {
        void onAdClicked(Ad ad);
    }

    protected final AdItem adItem;
    private ClickListener clickListener;
    private boolean released;

    public Ad(AdItem adItem) {
        this.adItem = adItem;
    }

    public AdItem getAdItem() {
        return adItem;
    }

    public float getCpm() {
        return adItem.getCpm();
    }

    /** Two ads with the same description are the same ad (see AdListUtils). */
    public String getDescription() {
        return adItem.getVendorName() + "@" + Integer.toHexString(System.identityHashCode(this));
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    protected void notifyAdClicked() {
        if (clickListener != null) {
            clickListener.onAdClicked(this);
        }
    }

    public void release() {
        if (!released) {
            released = true;
            destroy();
        }
    }

    protected void destroy() {
        clickListener = null;
    }

    @Override
    public String toString() {
        return getDescription() + " cpm=" + getCpm();
    }
}
