// Stand-in for RxPermissions 0.9.x (com.tbruyelle.rxpermissions2), which no registry here serves.
// No system permission dialog is shown: request answers at once with whether every asked
// permission is already granted to the app.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.reactivex.Observable;

public class RxPermissions {
    private final Object host;

    public RxPermissions(FragmentActivity activity) {
        this.host = activity;
    }

    public RxPermissions(Fragment fragment) {
        this.host = fragment;
    }

    private Context context() {
        return host instanceof Fragment ? ((Fragment) host).requireContext() : (Context) host;
    }

    public boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(context(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.fromCallable(() -> {
            for (String permission : permissions) {
                if (!isGranted(permission)) {
                    return false;
                }
            }
            return true;
        });
    }
}
