/*
 * Shows modal loader dialogs over an Activity and keeps each shown dialog in a static list, so
 * that one later stopLoading call can close all of them. showLoading builds, registers and shows
 * one dialog per call, passing a user cancel on to the optional listener. stopLoading then
 * dismisses and clears the whole list.
 */
package com.oblarix.core.loadings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatDialog;

import com.oblarix.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class TinsLoading {
    /**
     * Each showLoading call adds an entry even if a loader is already up, so two calls give two
     * stacked dialogs; entries are removed only by stopLoading.
     */
    private static final List<AppCompatDialog> LOADERS = new ArrayList<>();

    public interface OnCancelListener {
        void onCanceled();
    }

    public static void showLoading(Context context, OnCancelListener mOnCancelListener) {
        // Non-Activity contexts, such as an Application, return without showing anything and
        // without calling the listener.
        if (!(context instanceof Activity)) {
            return;
        }
        AppCompatDialog dialog=new AppCompatDialog(context, R.style.g_play_base_loader_dialog);
        dialog.setContentView(R.layout.tins_core_tins_loader_layout);
        Window window=dialog.getWindow();
        // Only a user cancel reaches the listener; dismissals made by stopLoading do not, since
        // dismiss does not fire the cancel callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
           @Override
           public void onCancel(DialogInterface dialog) {
                if (mOnCancelListener!=null){
                    mOnCancelListener.onCanceled();
                }
           }
        });
        if (window!=null){
            window.getAttributes().gravity=Gravity.CENTER;
        }
        LOADERS.add(dialog);
        dialog.show();
    }

    public static void stopLoading(){
        // Dismisses every stored dialog that is still showing and skips those already closed,
        // then forgets them all, so no dialog or its Activity stays held here.
        for (AppCompatDialog loader:LOADERS){
            if (loader!=null && loader.isShowing()){
                loader.dismiss();
            }
        }
        LOADERS.clear();
    }
}
