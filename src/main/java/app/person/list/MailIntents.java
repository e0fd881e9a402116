/*
 * Builds an ACTION_SEND email intent aimed at the first compose activity from a fixed list that
 * resolves on this device, using canResolve to test each candidate, and falls back to an implicit
 * intent when none resolves.
 */
package app.person.list;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class MailIntents {

    /**
     * True when the package manager resolves the intent to some activity, with no lookup flags.
     */
    public static boolean canResolve(Context ctx, Intent intent) {
        PackageManager packageManager = ctx.getPackageManager();
        if (packageManager.resolveActivity(intent, 0) == null) {
            return false;
        }
        return true;
    }

    public static Intent createEmailIntent(Context ctx) {
        Intent mailIntent = new Intent(Intent.ACTION_SEND);
        boolean isSuccess = false;
        ComponentName[] emailAppComponents = {new ComponentName("com.android.email",
                "com.android.email.activity.MessageCompose"), new ComponentName
                ("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail")};
        for (ComponentName emailComponent : emailAppComponents) {
            mailIntent.setComponent(emailComponent);
            isSuccess = canResolve(ctx, mailIntent);
            if (isSuccess) {
                break;
            }
        }
        // No candidate resolved, so the component is cleared and the system picks any handler for
        // message/rfc822.
        if (!isSuccess) {
            mailIntent.setComponent(null);
        }
        mailIntent.setType("message/rfc822");
        return mailIntent;
    }
}
