/*
 * Runs a foreground service that follows one trip over a socket connection and mirrors its status
 * to the app and the notification shade. onCreate connects the socket for the stored passenger id
 * and forwards each "update_trip_status" event to a background HandlerThread. There,
 * handleTripStatus maps the numeric status to a text from the trip_status array and broadcasts the
 * raw JSON locally on "com.grand.status". Depending on the status, it then reposts the
 * notification, saves a receipt or stops the service. Bound clients reach the instance through
 * LocalBinder and call startTracking to go foreground, and notification actions return through
 * onStartCommand. The fields tripStatus, statusText and tripId are shared across these paths, and
 * buildNotification reads them.
 */
package com.LorbeVex.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.LorbeVex.R;
import com.LorbeVex.splash.SplashActivity;
import com.LorbeVex.utils.AppUtils;
import com.LorbeVex.utils.Logger;
import com.LorbeVex.utils.NotificationIds;
import com.LorbeVex.utils.SocketConnection;
import com.LorbeVex.utils.preferences.PreferenceStore;

import io.socket.emitter.Emitter;

import org.json.JSONException;
import org.json.JSONObject;

public class TripInStatusServices extends Service {
    private LocalBinder binder = new LocalBinder();
    /**
     * Started in onCreate and quit in onDestroy; all socket events are processed on this one
     * thread in arrival order.
     */
    private HandlerThread handlerThread = new HandlerThread("TripServices");
    private NotificationManager notificationManager;
    /**
     * Keeps its last value when an unmapped status arrives, so the notification shows the previous
     * text.
     */
    private String statusText = "";
    /**
     * Indices 0 to 4, 6 and 8 are read, so the trip_status array needs at least nine entries.
     */
    private String[] statusTexts;
    private PreferenceStore prefs;
    private SocketConnection socketClient;
    /**
     * The last status received from the socket; buildNotification chooses its branch from this
     * value, not from its argument.
     */
    private int tripStatus;
    /**
     * Set only from a "trip_id" extra in onStartCommand, and attached to the notification's
     * content intents.
     */
    private String tripId;

    private void clearTripId() {
        // Clears the same "trip_id" preference that the push messaging service writes.
        prefs.putValue("trip_id", "");
    }

    private boolean supportsChannels() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /**
     * "extra_status" carries 1, or 503 for status 503, and "extra_text" carries the raw trip JSON
     * string.
     */
    private void broadcastStatus(int status, String text) {
        Intent broadcastIntent = new Intent("com.grand.status");
        broadcastIntent.putExtra("extra_status", status);
        broadcastIntent.putExtra("extra_text", text);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
    }

    private void handleTripStatus(JSONObject mapBean) {
        if (mapBean == null) return;
        try {
            String object = mapBean.toString();
            Logger.info("TripResponse", object);
            // A missing "status" field throws here, so nothing is broadcast or posted for that
            // event.
            tripStatus = mapBean.getInt("status");
            switch (tripStatus) {
                // Statuses 1 to 5 map to text indices 0 to 4, while -1 and 6 to 10 clear the
                // stored trip and share index 6; for example, status 3 shows statusTexts[2].
                case -1:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;
                case 1:
                    statusText = statusTexts[0];
                    break;
                case 2:
                    statusText = statusTexts[1];
                    break;
                case 3:
                    statusText = statusTexts[2];
                    break;
                case 4:
                    statusText = statusTexts[3];
                    break;
                case 5:
                    statusText = statusTexts[4];
                    break;
                case 6:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;
                case 7:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;
                case 8:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;
                case 9:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;
                case 10:
                    clearTripId();
                    statusText = statusTexts[6];
                    break;

            }
            // Statuses 1 to 4 broadcast and repost the notification while the service keeps
            // tracking.
            if (tripStatus == 3 || tripStatus == 1 || tripStatus == 2) {
                broadcastStatus(1, object);
                notifyTripStatus(object);
            } else if (tripStatus == 4) {
                broadcastStatus(1, object);
                notifyTripStatus(object);
            } else if (tripStatus == 5) {
                // buildNotification's case 5 calls stopTracking, so posting this notification also
                // clears the trip id and stops the socket.
                broadcastStatus(1, object);
                notifyTripStatus(object);
                // The finished-trip JSON is kept under "receipt_details", with "receipt_status"
                // set to "1".
                prefs.putValue("receipt_details", object);
                prefs.putValue("receipt_status", "1");
            } else if (tripStatus == 7 || tripStatus == 9 || tripStatus == 8
                    || tripStatus == -1 || tripStatus == 6 || tripStatus == 10) {
                // Terminal statuses broadcast first, then end the service, so listeners still get
                // the final state.
                broadcastStatus(1, object);
                stopTrip();
            } else {
                Logger.info("Service", object);
                // For other statuses, the notification takes the 503 branch or the default branch;
                // for status 0, "" is not "tripinprogress", so a close action is added.
                broadcastStatus(tripStatus == 503 ? 503 : 1, object);
                notifyTripStatus("");

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void notifyTripStatus(String tripObject) {
        // Updates are posted only while this service is in the foreground, so events before
        // startTracking change statusText without showing anything.
        if (isForegroundRunning(this)) {
            if (notificationManager != null) {
                // Uses the same id as startForeground, so this replaces the foreground
                // notification instead of adding another.
                notificationManager.notify(NotificationIds.TRIP_STATUS, buildNotification(tripObject));
            }
        }
    }

    /**
     * Unlike stopTrip, this leaves the service and its notification running; only the socket and
     * the stored trip id are dropped.
     */
    public void stopTracking() {
        clearTripId();
        if (socketClient != null) {
            socketClient.stop();
        }
    }

    public Notification buildNotification(String tripObject) {

        try {
            // Posts on the "trip_service" channel, which onCreate creates on Android O and later.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "trip_service");
            PendingIntent pendingIntent;
            Intent notifyIntent = null;
            // The action icon stays 0 unless AppUtils.isLollipop() is true.
            int close = 0;
            if (AppUtils.isLollipop()) {
                close = R.drawable.ic_close_noitfy;
            }
            switch (tripStatus) {
                case 1:

                    notifyIntent = new Intent(TripInStatusServices.this, SplashActivity.class);
                    notifyIntent.putExtra("extra_text", tripObject);
                    notifyIntent.putExtra("trip_id", tripId);
                    // Request code 0 means all content intents share one PendingIntent, and
                    // FLAG_UPDATE_CURRENT replaces its extras with this trip's.
                    pendingIntent = PendingIntent.getActivity(TripInStatusServices.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);


                    builder.setAutoCancel(true);
                    builder.setOngoing(false);
                    builder.setContentIntent(pendingIntent);

                    // The close action starts this service with "close_services", which
                    // onStartCommand handles by stopping the trip.
                    notifyIntent = new Intent(TripInStatusServices.this, TripInStatusServices.class);
                    notifyIntent.putExtra("close_services", true);
                    builder.addAction(close, getString(R.string.cls_track),
                            PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    break;
                case 4:
                case 9:
                case 3:
                case 2:
                    notifyIntent = new Intent(TripInStatusServices.this, SplashActivity.class);
                    notifyIntent.putExtra("extra_text", tripObject);
                    notifyIntent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(TripInStatusServices.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setAutoCancel(true);

                    builder.setOngoing(false);
                    builder.setContentIntent(pendingIntent);
                    notifyIntent = new Intent(TripInStatusServices.this, TripInStatusServices.class);
                    notifyIntent.putExtra("close_services", true);
                    builder.addAction(close, getString(R.string.cls_track),
                            PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));

                    break;
                // This branch has no close action, and building it stops the socket and clears the
                // stored trip.
                case 5:
                    notifyIntent = new Intent(TripInStatusServices.this, SplashActivity.class);
                    notifyIntent.putExtra("extra_text", tripObject);
                    notifyIntent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(TripInStatusServices.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setAutoCancel(true);
                    builder.setOngoing(false);
                    builder.setContentIntent(pendingIntent);
                    stopTracking();
                    break;
                case 7:
                    notifyIntent = new Intent(TripInStatusServices.this, SplashActivity.class);
                    notifyIntent.putExtra("extra_text", tripObject);
                    notifyIntent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(TripInStatusServices.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setAutoCancel(true);
                    builder.setOngoing(false);
                    builder.setContentIntent(pendingIntent);
                    notifyIntent = new Intent(TripInStatusServices.this, TripInStatusServices.class);
                    notifyIntent.putExtra("close_services", true);
                    builder.addAction(close, getString(R.string.cls_track),
                            PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                // Status 503 gets no content intent; its retry action starts the service with no
                // extras, so onStartCommand only returns.
                case 503:


                    builder.setOngoing(false);
                    builder.setAutoCancel(true);

                    notifyIntent = new Intent(TripInStatusServices.this, TripInStatusServices.class);

                    int icon = 0;
                    if (AppUtils.isLollipop()) {
                        icon = R.drawable.ic_book_history;
                    }
                    builder.addAction(icon, getString(R.string.retry),
                            PendingIntent.getService(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT));
                    break;
                default:
                    // Unlike the other branches, this content intent carries no "extra_text".
                    notifyIntent = new Intent(TripInStatusServices.this, SplashActivity.class);
                    notifyIntent.putExtra("trip_id", tripId);
                    pendingIntent = PendingIntent.getActivity(TripInStatusServices.this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    builder.setOngoing(false);
                    builder.setAutoCancel(true);
                    // Passing "tripinprogress" in any letter case leaves out the close action; any
                    // other text adds it.
                    if (!tripObject.equalsIgnoreCase("tripinprogress")) {
                        Intent intent = new Intent(TripInStatusServices.this, TripInStatusServices.class);
                        intent.putExtra("close_services", true);
                        builder.addAction(close, getString(R.string.cls_track),
                                PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
                        break;
                    } else {
                        builder.setOngoing(false);
                        builder.setAutoCancel(true);
                        break;
                    }

            }

            // Title, text and ticker all show the mapped status text.
            builder.setContentText(statusText);
            builder.setContentTitle(statusText);
            // Priority applies only before Android O; later versions use the channel's importance.
            builder.setPriority(Notification.PRIORITY_HIGH);
            builder.setSmallIcon(R.drawable.ic_logo);
            builder.setColor(getResources().getColor(R.color.colorPrimary));
            builder.setTicker(statusText);
            // Later updates under the same id replace the content silently instead of alerting
            // again.
            builder.setOnlyAlertOnce(true);
            builder.setWhen(System.currentTimeMillis());
            return builder.build();
        } catch (Exception e) {
            // Any failure while building returns null, which callers pass straight to notify or
            // startForeground.
            return null;
        }

    }

    /**
     * Called on the instance obtained through LocalBinder; does nothing if the service is already
     * in the foreground.
     */
    public void startTracking(String tripId) {

        if (!isForegroundRunning(this)) {

            // Starting the service with the trip id lets onStartCommand store it in tripId, and
            // keeps the service alive after clients unbind.
            Intent stickyService = new Intent(getApplicationContext(), TripInStatusServices.class);
            stickyService.putExtra("trip_id", tripId);
            if (supportsChannels())
                startForegroundService(stickyService);
            else
                startService(stickyService);
            // Going foreground right away meets the startForegroundService requirement on Android
            // O and later; the notification uses the current tripStatus.
            startForeground(NotificationIds.TRIP_STATUS, buildNotification(""));
        }
    }

    public boolean isForegroundRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks the system's running-service list for this class with its foreground flag set,
        // rather than keeping a local flag.
        for (ActivityManager.RunningServiceInfo runningService : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (TripInStatusServices.class.getName().equals(runningService.service.getClassName()) && runningService.foreground) {
                return true;
            }
        }

        return false;
    }

    public void stopTrip() {
        if (socketClient != null) {
            socketClient.stop();
        }
        // Passing true also removes the trip notification.
        stopForeground(true);
        // If clients are still bound, the service lives on until they unbind.
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = new PreferenceStore(this);

        handlerThread.start();
        // statusText starts at index 8 until the first mapped status arrives.
        statusTexts = getResources().getStringArray(R.array.trip_status);
        statusText = statusTexts[8];
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (supportsChannels()) {
            // The channel is named after the app and shares its id with the builder in
            // buildNotification.
            String channel = getString(R.string.app_nam);
            NotificationChannel taskChannel = new NotificationChannel("trip_service", channel, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(taskChannel);
        }
        // socket events are handed to the background thread and processed there
        Handler handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only messages with what equal to 1 carry trip updates; other messages go to the
                // default handling.
                if (msg.what != 1) {
                    super.handleMessage(msg);
                } else {
                    // Expects the listener's first argument to be a JSONObject.
                    JSONObject mapBean = (JSONObject) msg.obj;
                    if (mapBean != null) {
                        Logger.info(SocketConnection.class.getCanonicalName(), mapBean.toString());
                        handleTripStatus(mapBean);
                    }
                }
            }
        };

        socketClient = new SocketConnection(handler);
        // Connects using the passenger id that the registration flow stores in preferences.
        socketClient.connect(prefs.getString("passenger_id"));
        // Each socket event is wrapped in a what-1 message and posted to the handler, so trip
        // handling runs on the background thread and not on the socket's callback thread.
        socketClient.addListener("update_trip_status", new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                final Message message = new Message();
                message.obj = args[0];
                message.what = 1;
                handler.sendMessage(message);
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent comes from a system restart of the service, which is stopped at once.
        if (intent == null) {
            stopTrip();
            return START_NOT_STICKY;
        } else if (intent.getBooleanExtra("close_services", false)) {
            // The trip id is cleared after stopping, so a later start does not pick up the closed
            // trip.
            stopTrip();
            clearTripId();
        } else if (intent.hasExtra("trip_id"))
            tripId = intent.getStringExtra("trip_id");
        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The socket and the thread its events are handled on end with the service.
        socketClient.stop();
        // quit() drops messages not yet handled, so events still queued at shutdown are lost.
        handlerThread.quit();
        super.onDestroy();
    }

    /**
     * Gives bound clients in the same process direct access to the service, for startTracking,
     * stopTracking and stopTrip.
     */
    public class LocalBinder extends Binder {
        public TripInStatusServices getService() {
            return TripInStatusServices.this;
        }
    }
}
