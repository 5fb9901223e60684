/*
 * A dialog that shows its own layout and passes taps on its two buttons to listeners the caller
 * supplies. The click handlers read the listener fields when a tap happens, so the listeners may
 * be set before or after the dialog is shown. A null listener turns its button into a no-op, and
 * neither handler dismisses the dialog.
 */
package com.jalmelor.lockscreen.setting.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.screen.lock.theme.wallpaper.R;

public final class DataUsageConfirmDialog extends android.support.v7.app.AlertDialog {
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public DataUsageConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveListener(View.OnClickListener onClickListener) {
        this.positiveListener = onClickListener;
    }

    public void setNegativeListener(View.OnClickListener onClickListener) {
        this.negativeListener = onClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the findViewById calls below, because tv_ok and
        // tv_turn_off only exist once it is inflated.
        setContentView(R.layout.layout_data_usage_confirm_dialog);

        findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });

        findViewById(R.id.tv_turn_off).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
            }
        });
    }
}
