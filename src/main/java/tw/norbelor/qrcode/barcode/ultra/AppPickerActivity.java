/*
 * Queries the activities that handle MAIN with the LAUNCHER category, sorts them by display name
 * and shows their labels in a plain list. apps and labels are filled in the same order, so one
 * list position indexes both.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the launchable apps by label. A tap returns RESULT_OK with the extras PACKAGENAME and
 * DISPLAYNAME; back returns RESULT_CANCELED.
 */
public class AppPickerActivity extends ListActivity {
    private List<ResolveInfo> apps;
    private List<String> labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        Intent launchable = new Intent(Intent.ACTION_MAIN);
        launchable.addCategory(Intent.CATEGORY_LAUNCHER);
        apps = pm.queryIntentActivities(launchable, 0);
        // Sorting before the labels are built keeps both lists aligned; sorting later would return
        // a package that does not match the tapped label.
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pm));
        labels = new ArrayList<String>();
        for (ResolveInfo app : apps) {
            labels.add(app.loadLabel(pm).toString());
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, labels));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent data = new Intent();
        // A package with several launcher activities gives several rows with the same PACKAGENAME,
        // each with its own label.
        data.putExtra("PACKAGENAME", apps.get(position).activityInfo.packageName);
        data.putExtra("DISPLAYNAME", labels.get(position));
        setResult(RESULT_OK, data);
        finish();
    }
}
