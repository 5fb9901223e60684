package com.jalmelor.lockscreen.setting.view;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.screen.lock.theme.wallpaper.R;

/**
 * The "Restarting…" notice shown while the app restarts itself; it cannot be cancelled.
 */
public class RestartDialogFragment extends DialogFragment {

    /** Creates the notice and shows it at once. */
    public static RestartDialogFragment newInstance(FragmentManager fragmentManager) {
        RestartDialogFragment fragment = new RestartDialogFragment();
        fragment.setCancelable(false);
        fragment.show(fragmentManager, "restart");
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme)
                .setMessage(R.string.setting_restarting)
                .create();
    }
}
