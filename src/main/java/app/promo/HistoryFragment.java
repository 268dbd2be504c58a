/*
 * Lists saved scan history and lets the user select, delete, favourite, open and export entries.
 * onCreateView gives one shared ArrayList to a HistoryAdapter and starts a RefreshThread. That
 * thread queries HistoryDatabase off the UI thread, then refills the list on the UI thread and
 * updates the action bar count. Deletion and favourite toggling also run database work on worker
 * threads and post view changes back with runOnUiThread. Selection lives in each HistoryItem, so
 * deleteSelected reads what the row checkboxes set. Export writes the list as CSV to the external
 * cache and hands it to a share chooser through a FileProvider URI.
 */
package app.promo;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import handler.ResultHandler;
import handler.ResultHandlerFactory;
import tw.norbelor.qrcode.barcode.ultra.R;
import tw.norbelor.qrcode.barcode.ultra.ResultFragment;

public class HistoryFragment extends Fragment {
    /**
     * Host activity set in onAttach. It is used to post work to the UI thread, build dialogs and
     * construct HistoryDatabase.
     */
    private FragmentActivity activity;
    /**
     * Progress dialog for the current deletion. Only UI-thread code touches it.
     */
    private ProgressDialog progressDialog;

    /**
     * Backs the adapter. The same instance is passed to HistoryAdapter, so after creation it is
     * cleared and refilled rather than replaced.
     */
    private ArrayList items;
    private HistoryAdapter adapter;
    private ListView listView;

    /**
     * Filter read by the next load. loadHistory sets it.
     */
    private boolean favoritesOnly = false;
    /**
     * State of the select-all toggle. Only toggleSelectAll flips it, so single checkbox clicks can
     * leave it out of step with the rows.
     */
    private boolean allSelected = false;

    /**
     * Most recent loader thread. It is kept so a call made while it is alive does not start a
     * second load.
     */
    private HistoryFragment.RefreshThread refreshThread;

    /**
     * Runs on RefreshThread. It queries on that thread, then on the UI thread replaces the list
     * contents, skipping null entries, and sets the title to the menu_history string followed by
     * the count, for example "(12)".
     */
    private void reloadItems() {
        final List historyItems = (new HistoryDatabase(activity)).query(favoritesOnly);

        activity.runOnUiThread(new Runnable() {
            public void run() {
                // Clearing and refilling happen together on the UI thread, so the adapter never
                // lays out a half-built list.
                HistoryFragment.this.items.clear();

                for (int i = 0; i < historyItems.size(); i++) {
                    if (historyItems.get(i) != null) {
                        HistoryFragment.this.items.add((HistoryItem) historyItems.get(i));
                    }
                }

                HistoryFragment.this.adapter.notifyDataSetChanged();
                if (HistoryFragment.this.activity != null && HistoryFragment.this.activity.getActionBar() != null) {
                    HistoryFragment.this.activity.getActionBar().setTitle(HistoryFragment.this.activity.getResources().getString(R.string.menu_history) + "(" + HistoryFragment.this.items.size() + ")");
                }
            }
        });
    }

    /**
     * Counts the selected items and returns if there are none. Otherwise it shows a horizontal
     * progress dialog whose max is that count, deletes each selected row by id on a worker thread,
     * and finally drops the selected entries from the list on the UI thread.
     */
    public void deleteSelected() {
        if (items != null && items.size() != 0) {
            int deleteCount = 0;

            for (int i = 0; i < items.size(); i++) {
                if (((HistoryItem) items.get(i)).isSelected()) {
                    deleteCount++;
                }
            }

            // The early return avoids showing a progress dialog with a max of 0.
            if (deleteCount <= 0) return;

            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Processing  ...");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setProgress(0);
            progressDialog.setMax(deleteCount);
            progressDialog.show();

            new Thread(new Runnable() {
                public void run() {
                    try {
                        int count = 0;

                        for (int i = 0; i < items.size(); i++) {
                            HistoryItem item = (HistoryItem) items.get(i);

                            if (item.isSelected()) {
                                HistoryDatabase db = new HistoryDatabase(activity);
                                db.delete(item.getId());

                                count++;

                                // Copied into a final local so the posted runnable sees this
                                // step's count, for example 3 after the third delete.
                                final int deletedCount = count;

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // Skips updates once the dialog is gone, or when the count
                                        // falls outside 1 to max.
                                        if (progressDialog == null || deletedCount == 0 || deletedCount > progressDialog.getMax()) {
                                            return;
                                        }

                                        progressDialog.setProgress(deletedCount);
                                    }
                                });
                            }
                        }

                        // Runs after every selected item was visited. HistoryDatabase.delete
                        // swallows its own errors, so items are removed from the list whether or
                        // not each row deletion succeeded.
                        activity.runOnUiThread(() -> finishDeletion());
                    } catch(Exception e) {
                        // Only exceptions outside the database calls reach this branch. The list
                        // is then left unchanged.
                        activity.runOnUiThread(() -> finishDeletionAfterError());
                    }
                }

                private void finishDeletion() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    // The index advances only when nothing is removed, because remove(i) shifts
                    // the next element into slot i. For example, with b and c selected in
                    // [a,b,c,d], removing b moves c to index 1, which is checked next.
                    int i = 0;
                    while(i < items.size())
                    {
                        if(((HistoryItem) items.get(i)).isSelected())
                            items.remove(i);
                        else
                            ++i;
                    }

                    adapter.notifyDataSetChanged();

                    if (activity != null && activity.getActionBar() != null) {
                        activity.getActionBar().setTitle(activity.getResources().getString(R.string
                                 .menu_history) + "(" + items.size() + ")");
                    }
                }

                // Closes the dialog and refreshes the view and the count title, without removing
                // anything.
                private void finishDeletionAfterError() {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    adapter.notifyDataSetChanged();

                    if (activity != null && activity.getActionBar() != null) {
                        activity.getActionBar().setTitle(activity.getResources().getString(R.string
                                 .menu_history) + "(" + items.size() + ")");
                    }
                }
            }).start();
        }
    }

    /**
     * Returns 0 before onCreateView has created the list.
     */
    public int getItemCount() {
        if (items == null) {
            return 0;
        } else {
            return items.size();
        }
    }

    /**
     * Sets the filter, then starts a load unless one is still running. While a load is alive, the
     * call only changes the filter, which that load may already have read.
     */
    public void loadHistory(boolean favoriteOnly)
    {
        setFavoritesOnly(favoriteOnly);

        if (refreshThread == null || refreshThread.isAlive() == false) {
            refreshThread = null;
            // A Thread can be started only once, so a finished one is replaced by a fresh
            // instance.
            refreshThread = this.new RefreshThread();
        }

        // Only a NEW thread is started. Calling start on a running thread would throw
        // IllegalThreadStateException.
        if (refreshThread.getState() == Thread.State.NEW) {
            refreshThread.start();
        }
    }

    public void setFavoritesOnly(boolean favoritesOnly) {
        this.favoritesOnly = favoritesOnly;
    }

    /**
     * On the UI thread, flips allSelected and applies it to every item. The first call selects all
     * and the second clears all.
     */
    public void toggleSelectAll() {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                if(allSelected)
                {
                    allSelected = false;
                }
                else
                {
                    allSelected = true;
                }

                for(int i = 0; i < items.size(); i++)
                {
                    HistoryItem item = (HistoryItem)items.get(i);
                    if(item != null)
                    {
                        item.setSelected(allSelected);
                    }
                }

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With an empty list it shows an alert and returns. Otherwise it builds the CSV, writes the
     * file and launches the chooser on a worker thread.
     */
    public void exportHistory() {
        if (items.size() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(activity.getString(R.string.menu_history_alert6));
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setCancelable(false);
            builder.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (activity.isFinishing() == false) {
                        dialog.dismiss();
                    }
                }
            });
            // Showing a dialog on a finishing activity can fail with a window error, so it is
            // skipped then.
            if (activity.isFinishing() == false) {
                builder.show();
            }
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                FileOutputStream outputStream = null;

                try {
                    String content = "";

                    // Each line holds three quoted fields: the MM/dd/yyyy date, the type and the
                    // display text.
                    for (int i = 0; i < items.size(); i++) {
                        HistoryItem item = (HistoryItem) items.get(i);
                        String display = item.getDisplay();
                        // Replace double quotes with double double quotes
                        display = display.replace("\"", "\"\"");
                        content += "\"" + item.getDate() + "\"," + "\"" + item.getType() + "\",\"" + display + "\"\n";
                    }

                    String csvPath = getActivity().getExternalCacheDir().getAbsolutePath() + "/history.csv";

                    File csvFile = new File(csvPath);
                    // Removes any earlier export so the file holds only this one.
                    csvFile.delete();

                    outputStream = new FileOutputStream(csvPath);
                    // String.getBytes uses the platform default charset, which is UTF-8 on
                    // Android.
                    outputStream.write(content.getBytes());
                    outputStream.close();

                    // The authority must match a FileProvider declared for this package. Otherwise
                    // getUriForFile throws and the error dialog is shown.
                    Uri path = FileProvider.getUriForFile(getContext(), activity
                            .getPackageName() + ".fileprovider", csvFile);

                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND, Uri
                            .parse("mailto:"));
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "QR Code History");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.putExtra(Intent.EXTRA_STREAM, path);
                    emailIntent.setType("text/csv");
                    // Lets the receiving app read the content URI without any storage permission.
                    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    // The chooser is started from the UI thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            Intent chooser = Intent.createChooser(emailIntent, "Application chooser");
                            activity.startActivity(chooser);
                        }
                    });
                } catch (Exception e) {
                    // Closes the stream if writing failed before the normal close.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (Exception ex) {

                        }
                    }

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                            builder.setMessage(activity.getString(R.string.menu_history_alert8));
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setCancelable(false);
                            builder.setPositiveButton(activity.getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    if (activity.isFinishing() == false) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            if (activity.isFinishing() == false) {
                                builder.show();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context given to onAttach is normally the host activity, and getActivity is the
        // fallback.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the framework action bar, whose title later carries the item count.
        getActivity().getActionBar().show();

        // A newly created fragment starts with the full list and the select-all toggle off.
        favoritesOnly = false;
        allSelected = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history, container, false);

        // Size the header to the action bar height so the toolbar does not hide the items
        int actionBarHeight = 0;

        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize to pixels. For example, 56dp at density 2 gives 112,
        // so the header becomes 120.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        }

        if(actionBarHeight != 0)
        {
            LinearLayout headerLayout = (LinearLayout)v.findViewById(R.id.fragment_layout);
            if(headerLayout != null)
            {
                ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
                // The cast assumes the header's parent uses LinearLayout params. The change takes
                // effect when the view is laid out.
                LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) params;
                headerParams.height = actionBarHeight + 8;
                headerParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            }
        }

        // The list survives view recreation, and each new adapter wraps the same object.
        if (items == null) {
            items = new ArrayList();
        }

        items.clear();

        listView = (ListView) v.findViewById(R.id.history_list);
        adapter = new HistoryAdapter(getActivity(), v, R.layout.fragment_history_list, items);
        listView.setAdapter(adapter);

        // Loads with the current filter. When the view is recreated without onCreate, a favourites
        // filter is kept.
        loadHistory(favoritesOnly);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts the loader, then blocks the calling thread for 500 ms. Nothing in reloadItems
        // checks the interrupt flag, so the loader may still finish afterwards.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    class RefreshThread extends Thread {
        public void run() {
            // super.run does nothing here, because the thread was built without a Runnable.
            super.run();
            reloadItems();
        }
    }

    /**
     * Holds a row's child views in its tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        CheckBox checkBox;
        ImageView iconView;
        TextView dateText;
        TextView contentText;
    }

    /**
     * Binds each item to a row: tapping the text opens the result, the checkbox marks the item for
     * deletion, and the star toggles the favourite flag.
     */
    public class HistoryAdapter extends ArrayAdapter {
        private LayoutInflater inflater = null;
        /**
         * Replaced in the constructor by the fragment's shared list.
         */
        private ArrayList items = new ArrayList();
        private Context context;
        private View parentView;
        private int layoutResId;

        public HistoryAdapter(Context context, View parentView, int layoutResId, ArrayList items) {
            super(context, layoutResId, items);
            this.layoutResId = layoutResId;
            this.context = context;
            this.items = items;
            this.parentView = parentView;

            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Returns null for every position, because getView reads items directly.
         */
        public Object getItem(int index) {
            return null;
        }

        public long getItemId(int index) {
            return index;
        }

        public View getView(int index, View convertView, ViewGroup parent) {
            View view = convertView;
            HistoryFragment.ViewHolder holder;
            if (convertView == null) {
                // Inflates the history row layout directly, not the stored layoutResId.
                view = inflater.inflate(R.layout.fragment_history_list, parent, false);
                holder = new HistoryFragment.ViewHolder();

                holder.checkBox = (CheckBox) view.findViewById(R.id.chk_history);
                holder.iconView = (ImageView) view.findViewById(R.id.favorite);
                holder.dateText = (TextView) view.findViewById(R.id.date);
                holder.contentText = (TextView) view.findViewById(R.id.contents);

                view.setTag(holder);
            } else {
                holder = (HistoryFragment.ViewHolder) view.getTag();
            }

            // A position past the end returns the row unbound.
            if (index >= items.size()) {
                return view;
            }

            final HistoryItem item = (HistoryItem) items.get(index);

            // Listeners are reattached on every bind, so a recycled row acts on its current item.
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (activity == null) return;

                    // If no handler is produced for this result, the tap does nothing. Otherwise a
                    // ResultFragment replaces the main frame.
                    ResultHandler resultHandler = ResultHandlerFactory.create(activity, item.getResult());

                    if (resultHandler == null) return;

                    ResultFragment resultFragment = new ResultFragment();
                    resultFragment.setBarcode(item.getResult(), resultHandler, false);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.main_frame, resultFragment, "TAG_FRAGMENT");
                    transaction.commit();
                }
            });

            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    // Selection is stored in the item, so it survives row recycling and
                    // deleteSelected can read it.
                    item.setSelected(checkBox.isChecked());
                }
            });


            final ImageView iconView = holder.iconView;
            iconView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // The database update runs on a worker thread. The new value is the opposite
                    // of the current one, for example 1 becomes 0.
                    new Thread(new Runnable() {
                        public void run() {
                            try {
                                int newValue = 1;
                                if (item.getFavorite() == 1) {
                                    newValue = 0;
                                }

                                HistoryDatabase db = new HistoryDatabase(getActivity());

                                final int updatedCount = db.updateFavorite(item.getId(), newValue);
                                final int finalNewValue = newValue;

                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        // The item changes only when a row was updated. The icon
                                        // is always redrawn from the item, so a failed update
                                        // keeps the old icon.
                                        if (updatedCount > 0) {
                                            item.setFavorite(finalNewValue);
                                        }

                                        if (item.getFavorite() == 1) {
                                            iconView.setImageResource(R.drawable.favorite_1);
                                        } else {
                                            iconView.setImageResource(R.drawable.favorite_0);
                                        }
                                    }
                                });
                            } catch (Exception ex) {

                            }
                        }
                    }).start();

                }
            });

            holder.checkBox.setChecked(item.isSelected());
            holder.contentText.setText(item.getDisplay());
            holder.dateText.setText(item.getDate());
            // Reset to the plain icon first, because a recycled row may still show the favourite
            // one.
            holder.iconView.setImageResource(R.drawable.favorite_0);
            if (item.getFavorite() == 1) {
                holder.iconView.setImageResource(R.drawable.favorite_1);
            }

            return view;
        }
    }
}
