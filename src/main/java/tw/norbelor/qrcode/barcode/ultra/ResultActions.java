/*
 * Turns decoded barcode content into actions on the device. Public methods that take a
 * ParsedResult first check its ZXing subtype and return quietly on any other type. They then copy
 * the result's fields into intent extras and pass the intent to launch, the only place that starts
 * activities. The helpers first and putItem read arrays that may be null, short or hold null
 * entries, so absent fields are skipped instead of throwing. connectWifi builds no intent and
 * configures the network through WifiManager; the activity given at construction is the only
 * state.
 */
package tw.norbelor.qrcode.barcode.ultra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.ContactsContract;
import android.widget.Toast;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * The result screen's actions: each builds an intent from a parsed result or a text and starts it.
 * When no app handles the intent, a dialog says so.
 */
public final class ResultActions {
    /**
     * Context for every intent, toast, dialog and system-service lookup; it is set once in the
     * constructor.
     */
    private final Activity activity;

    public ResultActions(Activity activity) {
        this.activity = activity;
    }

    public void openUri(String uri) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public void openMap(String uri) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public void dial(String number) {
        // The number is appended unencoded after the tel: scheme; ACTION_DIAL only fills in the
        // dialer, so no call starts until the user places it.
        launch(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
    }

    public void sendSmsTo(String number, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number));
        // The smsto: URI carries only the recipient; the text travels in the sms_body extra.
        intent.putExtra("sms_body", body);
        launch(intent);
    }

    public void sendSms(ParsedResult parsed) {
        if (!(parsed instanceof SMSParsedResult)) {
            return;
        }
        SMSParsedResult sms = (SMSParsedResult) parsed;
        String[] numbers = sms.getNumbers();
        // Only the first number is used; with none, the empty string gives a bare smsto: URI.
        String number = numbers != null && numbers.length > 0 ? numbers[0] : "";
        String body = sms.getBody() == null ? "" : sms.getBody();
        String subject = sms.getSubject();
        // A non-empty subject is prepended as its own line: subject "Hi" and body "See you" become
        // "Hi\nSee you".
        if (subject != null && !subject.isEmpty()) {
            body = subject + "\n" + body;
        }
        sendSmsTo(number, body);
    }

    public void composeEmail(String to, String subject, String body) {
        // ACTION_SENDTO with a bare mailto: URI targets email apps, and the recipients travel in
        // EXTRA_EMAIL instead of the URI.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // EXTRA_EMAIL takes a String array, so the single address is wrapped; a null or empty to
        // leaves the extra unset.
        if (to != null && !to.isEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        launch(intent);
    }

    public void sendEmail(ParsedResult parsed) {
        if (!(parsed instanceof EmailAddressParsedResult)) {
            return;
        }
        EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Each recipient list is added only when present, while subject and body are put even when
        // they are null.
        if (email.getTos() != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, email.getTos());
        }
        if (email.getCCs() != null) {
            intent.putExtra(Intent.EXTRA_CC, email.getCCs());
        }
        if (email.getBCCs() != null) {
            intent.putExtra(Intent.EXTRA_BCC, email.getBCCs());
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
        launch(intent);
    }

    public void addContact(ParsedResult parsed) {
        if (!(parsed instanceof AddressBookParsedResult)) {
            return;
        }
        AddressBookParsedResult card = (AddressBookParsedResult) parsed;
        // Insert.ACTION on the contacts URI opens a new-contact editor prefilled from the extras
        // set below.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        // Each putItem reads one index, so a card with four phone numbers fills only the primary,
        // secondary and tertiary phone slots, and only the first name and first address are used.
        putItem(intent, ContactsContract.Intents.Insert.NAME, card.getNames(), 0);
        putItem(intent, ContactsContract.Intents.Insert.PHONE, card.getPhoneNumbers(), 0);
        putItem(intent, ContactsContract.Intents.Insert.SECONDARY_PHONE, card.getPhoneNumbers(), 1);
        putItem(intent, ContactsContract.Intents.Insert.TERTIARY_PHONE, card.getPhoneNumbers(), 2);
        putItem(intent, ContactsContract.Intents.Insert.EMAIL, card.getEmails(), 0);
        putItem(intent, ContactsContract.Intents.Insert.SECONDARY_EMAIL, card.getEmails(), 1);
        putItem(intent, ContactsContract.Intents.Insert.TERTIARY_EMAIL, card.getEmails(), 2);
        putItem(intent, ContactsContract.Intents.Insert.POSTAL, card.getAddresses(), 0);
        if (card.getOrg() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, card.getOrg());
        }
        if (card.getTitle() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, card.getTitle());
        }
        String note = card.getNote() == null ? "" : card.getNote();
        String[] urls = card.getURLs();
        if (urls != null && urls.length > 0 && urls[0] != null) {
            note = note.isEmpty() ? urls[0] : note + "\n" + urls[0];
        }
        // An empty note puts no NOTES extra at all.
        if (!note.isEmpty()) {
            intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
        }
        launch(intent);
    }

    /** The first address of an address-book result, "" otherwise. */
    public String getAddress(ParsedResult parsed) {
        if (parsed instanceof AddressBookParsedResult) {
            return first(((AddressBookParsedResult) parsed).getAddresses());
        }
        return "";
    }

    /** The first phone number of an address-book result, "" otherwise. */
    public String getPhoneNumber(ParsedResult parsed) {
        if (parsed instanceof AddressBookParsedResult) {
            return first(((AddressBookParsedResult) parsed).getPhoneNumbers());
        }
        return "";
    }

    /**
     * Works for any result type, but parsed must not be null.
     */
    public String getDisplayText(ParsedResult parsed) {
        return parsed.getDisplayResult();
    }

    /** Adds and enables the Wi-Fi result's network (below Android 10, where apps may still do so). */
    @SuppressWarnings("deprecation")
    public void connectWifi(ParsedResult parsed, String message) {
        if (!(parsed instanceof WifiParsedResult)) {
            return;
        }
        WifiParsedResult wifi = (WifiParsedResult) parsed;
        // The toast shows before the manager is checked, so the message appears even when no
        // network ends up added.
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // getSystemService may return null; then nothing further happens.
        if (manager == null) {
            return;
        }
        if (!manager.isWifiEnabled()) {
            manager.setWifiEnabled(true);
        }

        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects the SSID and text keys wrapped in double quotes, so Home
        // becomes "Home".
        config.SSID = quoted(wifi.getSsid());
        String type = wifi.getNetworkEncryption();
        String password = wifi.getPassword();
        // The encryption type picks the key setup: WEP puts the key in slot 0 with open or shared
        // auth, any type starting with WPA sets a pre-shared key, and anything else, or a null
        // password, gives an open network with no key management.
        if ("WEP".equalsIgnoreCase(type) && password != null) {
            config.wepKeys[0] = quoted(password);
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else if (type != null && type.toUpperCase().startsWith("WPA") && password != null) {
            config.preSharedKey = quoted(password);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }

        // addNetwork returns -1 on failure; otherwise enableNetwork with true also disables the
        // other configured networks, so the device joins this one.
        int id = manager.addNetwork(config);
        if (id != -1) {
            manager.enableNetwork(id, true);
        }
    }

    private static String quoted(String s) {
        return "\"" + s + "\"";
    }

    private static String first(String[] values) {
        // The empty string stands in for a null array, an empty array or a null first entry.
        return values != null && values.length > 0 && values[0] != null ? values[0] : "";
    }

    private static void putItem(Intent intent, String key, String[] values, int index) {
        // The length check keeps index in range: with two phone numbers, index 2 puts nothing.
        if (values != null && values.length > index && values[index] != null) {
            intent.putExtra(key, values[index]);
        }
    }

    /** Starts the intent; when no app handles it, a dialog says so instead of a crash. */
    private void launch(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.no_app_found);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }
}
