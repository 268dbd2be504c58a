/*
 * Builds the about screen by inflating fragment_about and filling its two text views: one with the
 * app name, the other with about_version formatted with the installed package's versionName.
 */
package app.promo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tw.norbelor.qrcode.barcode.ultra.R;

/**
 * Shows the app's name and version.
 */
public class AboutFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        Context context = inflater.getContext();
        // Starts empty so that if the package lookup fails, the version line is still formatted,
        // just with an empty version.
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        ((TextView) view.findViewById(R.id.about_app_name)).setText(R.string.app_name);
        ((TextView) view.findViewById(R.id.about_version)).setText(context.getString(R.string.about_version, versionName));
        return view;
    }
}
