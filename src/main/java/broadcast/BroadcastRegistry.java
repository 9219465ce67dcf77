package broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's local broadcasts: signals between its own screens that never leave the process, such
 * as "meuFiltro", which closes the pátio list once a car has left through the payment screen.
 *
 * Screens register by filling the two maps themselves while holding the lock on receivers:
 * receivers maps each receiver to its registrations, actions maps each action to the
 * registrations that listen to it. A registration marked dead is no longer called.
 */
public final class BroadcastRegistry {

    private static final Object LOCK = new Object();
    private static BroadcastRegistry instance;

    public final HashMap<BroadcastReceiver, ArrayList<Registration>> receivers = new HashMap<>();
    public final HashMap<String, ArrayList<Registration>> actions = new HashMap<>();

    private final Context appContext;
    private final Handler mainHandler;

    private BroadcastRegistry(Context context) {
        this.appContext = context;
        this.mainHandler = new Handler(context.getMainLooper());
    }

    /** One registry for the whole app. */
    public static BroadcastRegistry getInstance(Context context) {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new BroadcastRegistry(context.getApplicationContext());
            }
            return instance;
        }
    }

    /**
     * Hands the intent to every live registration whose filter matches it. The receivers run later
     * on the main thread, so a screen may send and finish at once. Returns whether anyone was
     * listening.
     */
    public boolean sendBroadcast(final Intent intent) {
        final ArrayList<Registration> targets = new ArrayList<>();
        synchronized (receivers) {
            ArrayList<Registration> registrations = actions.get(intent.getAction());
            if (registrations != null) {
                String type = intent.resolveTypeIfNeeded(appContext.getContentResolver());
                for (Registration registration : registrations) {
                    if (!registration.dead && registration.filter.match(intent.getAction(), type, intent.getScheme(),
                            intent.getData(), intent.getCategories(), "BroadcastRegistry") >= 0) {
                        targets.add(registration);
                    }
                }
            }
        }
        if (targets.isEmpty()) {
            return false;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Registration registration : targets) {
                    // A receiver removed after the send is not called any more.
                    if (!registration.dead) {
                        registration.receiver.onReceive(appContext, intent);
                    }
                }
            }
        });
        return true;
    }

    /** One receiver listening with one filter. */
    public static final class Registration {
        public final IntentFilter filter;
        public final BroadcastReceiver receiver;
        public boolean dead;

        public Registration(IntentFilter filter, BroadcastReceiver receiver) {
            this.filter = filter;
            this.receiver = receiver;
        }
    }
}
