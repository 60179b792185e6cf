/*
 * Stand-in for an outside app-store rating prompt (served by no registry here). It asks the user
 * to rate the app: "Rate" marks the app rated in SharedPreferences, "Later" only closes the
 * dialog. Nothing is sent anywhere. The message and flag arguments of the original call are not
 * used by this stand-in.
 */
package company.librate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class RateDialog {
    private static final String PREFERENCES = "ratedialog";
    private static final String RATED = "rated";
    private final Context context;

    public RateDialog(Context context, String message, boolean flag) {
        this.context = context;
    }

    public boolean isRate() {
        return preferences().getBoolean(RATED, false);
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you like this app, please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences().edit().putBoolean(RATED, true).apply();
                    }
                })
                .setNegativeButton("Later", null)
                .show();
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
