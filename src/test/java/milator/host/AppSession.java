/*
 * Drives the app inside Robolectric from a script of text commands, standing in for both the phone
 * and its user. run starts the home activity, then reads commands one per line from the file named
 * by the "commands" system property, or from standard input. After each command it calls settle,
 * which idles the main looper and carries out what the app asked of Android: it starts and stops
 * services, starts activities and pops finishing ones. The class keeps its own back stack of
 * activity controllers, and commands act on the top window: the current activity's showing dialog
 * if there is one, otherwise the activity itself. Views are found by their exact visible text
 * through recursive walks of that window's views.
 */
package milator.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;
import android.speech.tts.TextToSpeech;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.ActionMenuView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Adapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.robolectric.Shadows.shadowOf;

/**
 * The Android host's part of a session with the app: it starts the launcher activity in
 * Robolectric's sandbox and acts for the phone and its user, one command a line (see README.md).
 * Run by StartApp; the name keeps Surefire from running it as a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = {AppSession.Dialogs.class, AppSession.Speech.class})
public class AppSession {
    // The back stack: the last controller is the foreground activity; start pushes entries, and
    // settle pops activities that are finishing.
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    // One binding held by the host for each started service, keyed by component; it is removed and
    // unbound when the app stops that service.
    private final Map<ComponentName, ServiceConnection> started = new HashMap<>();
    private Application app;
    // How many toasts and notifications screen has already printed, so each one is reported only
    // once.
    private int toastsSeen;
    private int notificationsSeen;
    // Whether the attachments provider has been registered; open sets it up only the first time.
    private boolean attachments;

    /** The mail app's side of an attachment: its display name, the file's own. */
    public static class Attachments extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores projection, selection and order, and always returns one row holding the URI's
         * last path segment as the display name.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            c.addRow(new Object[] {uri.getLastPathSegment()});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Android's removeDialog dismisses the dialog it forgets; Robolectric's only forgets it. */
    @Implements(Activity.class)
    public static class Dialogs extends ShadowActivity {
        @Implementation
        protected void removeDialog(int id) {
            // The dialog is looked up before super.removeDialog, because afterwards it can no
            // longer be found by its id.
            Dialog d = getDialogById(id);
            if (d != null) d.dismiss();
            super.removeDialog(id);
        }
    }

    /** The phone's speech engine: it reports itself ready after it is made, and prints what it says. */
    @Implements(TextToSpeech.class)
    public static class Speech extends ShadowTextToSpeech {
        @Implementation
        protected int initTts() {
            // Posted, as the engine answers later; the listener is known only once the constructors have run.
            new Handler(Looper.getMainLooper()).post(() -> {
                TextToSpeech.OnInitListener listener = getOnInitListener();
                if (listener != null) listener.onInit(TextToSpeech.SUCCESS);
            });
            // The return value reports success at once; the listener call comes only when the main
            // looper runs the posted task.
            return TextToSpeech.SUCCESS;
        }

        @Implementation
        protected int speak(CharSequence text, int queueMode, Bundle params, String utteranceId) {
            // Prints only when the speak call reports success, so a failed call leaves no line in
            // the output.
            int result = super.speak(text, queueMode, params, utteranceId);
            if (result == TextToSpeech.SUCCESS) System.out.println("says: " + text);
            return result;
        }
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A phone has its shared storage mounted and speaks US English.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The session begins at the launcher activity, built as an ACTION_MAIN intent.
        start(new Intent(Intent.ACTION_MAIN).setClassName(app, "milator.view.HomeScreenActivity"));
        String file = System.getProperty("commands");
        // An unset or empty property means the commands come from standard input.
        BufferedReader in = new BufferedReader(file == null || file.isEmpty()
                ? new InputStreamReader(System.in) : new FileReader(file));
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are neither echoed nor run.
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            try {
                command(line);
            } catch (Throwable t) {
                System.out.println("! " + t);
            }
            // Settling runs even after a failed command, so a half-done action still gets
            // processed.
            settle();
            // An empty stack after settling means the app finished its last activity, so no more
            // commands are read.
            if (stack.isEmpty()) break;
            // A device draws each change in its next frame; views that size themselves in onDraw rely on it.
            draw(current().getWindow().getDecorView()).recycle();
            // A dialog has its own window, so it is drawn separately.
            if (dialog() != null) draw(top()).recycle();
        }
    }

    private void command(String line) throws Exception {
        // For example, "type 2 hello world" gives w[1] = "2", rest = "2 hello world" and the text
        // "hello world"; field indexes count from 1 over the visible fields of the top window.
        String[] w = line.split("\\s+");
        String rest = line.substring(w[0].length()).trim();
        switch (w[0]) {
            case "screen": screen(); break;
            case "tap": tap(rest, false); break;
            case "longtap": tap(rest, true); break;
            case "menu": menu(rest); break;
            case "type": ((EditText) visible(EditText.class).get(Integer.parseInt(w[1]) - 1))
                    .setText(rest.substring(w[1].length()).trim()); break;
            case "check": check(rest); break;
            case "select": select((Spinner) visible(Spinner.class).get(Integer.parseInt(w[1]) - 1),
                    rest.substring(w[1].length()).trim()); break;
            // touch is a press at one point: with equal start and end, the touch method sends no
            // move events.
            case "touch": touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]),
                    Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
            case "drag": touch(Float.parseFloat(w[1]), Float.parseFloat(w[2]),
                    Float.parseFloat(w[3]), Float.parseFloat(w[4])); break;
            case "back": back(); break;
            case "gps": gps(w); break;
            case "wait": waitFor(Double.parseDouble(w[1])); break;
            case "shot": shot(rest); break;
            case "start": startWithExtras(w); break;
            case "open": open(rest); break;
            case "push": push(rest); break;
            default: System.out.println("! unknown command " + w[0]);
        }
    }

    private Activity current() {
        // Callers rely on the stack not being empty.
        return stack.get(stack.size() - 1).get();
    }

    private void start(Intent intent) {
        // With CLEAR_TOP, the search starts below the top entry; with a stack A, B, C and an
        // intent for A, it destroys C and B and brings A back with the new intent. If only the top
        // entry matches, a new instance is pushed instead.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = stack.size() - 2; i >= 0; i--) {
                if (stack.get(i).get().getClass().getName().equals(intent.getComponent().getClassName())) {
                    while (stack.size() > i + 1) stack.remove(stack.size() - 1).pause().stop().destroy();
                    stack.get(i).newIntent(intent).restart().start().resume().visible();
                    return;
                }
            }
        }
        // The previous top is paused and stopped, not destroyed, so back or finish can bring it
        // back later.
        if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // setup takes the new activity through create, start and resume, and visible attaches
            // its window so it can be drawn and touched.
            stack.add(Robolectric.buildActivity(cls, intent).setup().visible());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main loop, then follows what the app asked of Android: activities, services, finishes. */
    private void settle() {
        // Each round idles the looper and then handles a single request, in this order: a started
        // service, a stopped service, a started activity, a finishing top activity. A round with
        // nothing to do ends settling, and the cap of 20 rounds stops an app that keeps asking for
        // more.
        for (int round = 0; round < 20; round++) {
            ShadowLooper.idleMainLooper();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                hold(service.getComponent());
                continue;
            }
            Intent stopped = shadowOf(app).getNextStoppedService();
            if (stopped != null) {
                // Dropping the host's binding lets Robolectric destroy a service that nothing else
                // is bound to.
                ServiceConnection held = started.remove(stopped.getComponent());
                if (held != null) app.unbindService(held);
                continue;
            }
            Intent next = null;
            // Every activity's queue is polled once per round, and the intent from the highest
            // activity on the stack wins; intents polled from lower activities in the same round
            // are not started.
            for (ActivityController<? extends Activity> c : stack) {
                Intent i = shadowOf(c.get()).getNextStartedActivity();
                if (i != null) next = i;
            }
            if (next != null) {
                // Only explicit intents for a component in the app's own package are started;
                // implicit ones, such as share or view intents, are printed instead.
                if (next.getComponent() != null
                        && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(next);
                } else {
                    System.out.println("intent leaves the app: " + next.getAction() + " " + next.getDataString()
                            + (next.getExtras() != null ? " " + next.getExtras() : ""));
                }
                continue;
            }
            if (stack.size() > 0 && current().isFinishing()) {
                // The finished activity is destroyed and the one below it is brought back to the
                // front.
                stack.remove(stack.size() - 1).pause().stop().destroy();
                if (stack.isEmpty()) {
                    System.out.println("the app has closed");
                    return;
                }
                stack.get(stack.size() - 1).restart().start().resume().visible();
                continue;
            }
            return;
        }
    }

    /**
     * Robolectric creates a bound service and destroys it at the last unbind; a started one lives
     * on until it is stopped, so the host holds a binding of its own for each started service.
     */
    private void hold(ComponentName component) {
        // A null component, or one already held, is skipped, so repeated starts of a service bind
        // only once.
        if (component == null || started.containsKey(component)) return;
        ServiceConnection held = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {}
            public void onServiceDisconnected(ComponentName name) {}
        };
        started.put(component, held);
        // BIND_AUTO_CREATE creates the service if it is not running yet.
        app.bindService(new Intent().setComponent(component), held, Context.BIND_AUTO_CREATE);
    }

    /** The topmost showing dialog of the current activity. */
    private Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The list is scanned from its end, so the most recently shown dialog wins.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Context c = shown.get(i).getContext();
            while (!(c instanceof Activity) && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            // Dialogs that have been dismissed are skipped by the isShowing check.
            if (shown.get(i).isShowing() && c == current()) return shown.get(i);
        }
        return null;
    }

    private View top() {
        Dialog d = dialog();
        return d != null ? d.getWindow().getDecorView() : current().getWindow().getDecorView();
    }

    private void screen() {
        Activity a = current();
        System.out.println("activity: " + a.getClass().getName() + "  title: " + a.getTitle());
        for (String t : texts(a.getWindow().getDecorView())) System.out.println("  " + t);
        Dialog d = dialog();
        if (d != null) {
            System.out.println("dialog:");
            // For alert dialogs, the shadow's title and message are printed before the dialog's
            // view texts.
            if (d instanceof AlertDialog) {
                ShadowAlertDialog sd = shadowOf((AlertDialog) d);
                System.out.println("  title: " + sd.getTitle());
                System.out.println("  message: " + sd.getMessage());
            }
            for (String t : texts(d.getWindow().getDecorView())) System.out.println("  " + t);
        }
        for (MenuItem item : menuItems()) System.out.println("menu: " + item.getTitle());
        List<android.widget.Toast> toasts = shadowOf(app).getShownToasts();
        // Only the text of the latest toast is printed; with 1 toast seen and 4 shown, the line
        // ends "(the last of 3)".
        if (toastsSeen < toasts.size()) {
            System.out.println("toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast()
                    + (toasts.size() - toastsSeen > 1 ? " (the last of " + (toasts.size() - toastsSeen) + ")" : ""));
            toastsSeen = toasts.size();
        }
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<android.app.Notification> notes = shadowOf(nm).getAllNotifications();
        // Each new notification is printed once, with its title and text extras.
        for (; notificationsSeen < notes.size(); notificationsSeen++) {
            android.app.Notification n = notes.get(notificationsSeen);
            System.out.println("notification: " + n.extras.get(android.app.Notification.EXTRA_TITLE)
                    + " " + n.extras.get(android.app.Notification.EXTRA_TEXT));
        }
    }

    /** The texts of the shown views; an adapter view lists its rows as the adapter makes them. */
    private List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked; a GONE or INVISIBLE view hides its whole
        // subtree.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Spinner is tested before AdapterView because a Spinner is an AdapterView; only its
        // selected item is printed.
        if (v instanceof Spinner) {
            out.add("spinner: " + ((Spinner) v).getSelectedItem());
        } else if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            Adapter adapter = list.getAdapter();
            // In a list with a choice mode, each row is prefixed with [x] or [ ] according to its
            // checked state.
            boolean choice = list instanceof ListView && ((ListView) list).getChoiceMode() != ListView.CHOICE_MODE_NONE;
            // Every row the adapter has is listed, including rows that are not on screen.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                out.add("row: " + (choice ? (((ListView) list).isItemChecked(i) ? "[x] " : "[ ] ") : "")
                        + String.join(" | ", texts(row(list, i))));
            }
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) out.addAll(texts(g.getChildAt(i)));
        } else if (v instanceof CompoundButton) {
            out.add("box: [" + (((CompoundButton) v).isChecked() ? "x" : " ") + "] " + ((TextView) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add((v instanceof EditText ? "field: " : "") + ((TextView) v).getText());
        }
        return out;
    }

    private View row(AdapterView<?> list, int i) {
        // Children are indexed from the first visible position: with position 3 first, row 5 is
        // child 2. An off-screen row gets a new view from the adapter, built with no view to
        // reuse.
        View shown = list.getChildAt(i - list.getFirstVisiblePosition());
        return shown != null ? shown : list.getAdapter().getView(i, null, list);
    }

    private View find(View v, String text) {
        // Returns the first visible TextView whose text matches exactly, searching depth-first; it
        // does not descend into adapter views, whose rows are handled by tapRow and checkRow.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Clicks the check box TEXT, or checks the list row that shows TEXT (its box, or the row in a choice list). */
    private void check(String text) {
        View box = find(top(), text);
        // If the text is found but is not a check box, the method falls back to searching list
        // rows.
        if (box instanceof CompoundButton) box.performClick();
        else if (!checkRow(top(), text)) System.out.println("! no check box " + text);
    }

    private boolean checkRow(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View r = row(list, i);
                if (find(r, text) == null) continue;
                List<View> boxes = new ArrayList<>();
                collect(r, CompoundButton.class, boxes);
                // The first check box in the row is clicked; a row without one gets an item click,
                // which toggles its checked state in a choice list.
                if (!boxes.isEmpty()) boxes.get(0).performClick();
                else list.performItemClick(r, i, list.getAdapter().getItemId(i));
                return true;
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (checkRow(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private List<View> visible(Class<?> type) {
        List<View> out = new ArrayList<>();
        // Views are collected depth-first in child order; the 1-based indexes used by type and
        // select count in this order.
        collect(top(), type, out);
        return out;
    }

    private void collect(View v, Class<?> type, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        // Unlike find, this includes the starting view itself and descends into adapter views.
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    private void tap(String text, boolean longTap) {
        Dialog d = dialog();
        if (d instanceof AlertDialog) {
            AlertDialog ad = (AlertDialog) d;
            // Alert dialog buttons are tried first, in the order positive, negative, neutral,
            // matching their visible text.
            for (int b : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                if (ad.getButton(b) != null && ad.getButton(b).getVisibility() == View.VISIBLE && text.contentEquals(ad.getButton(b).getText())) {
                    ad.getButton(b).performClick();
                    return;
                }
            }
        }
        if (tapRow(top(), text, longTap)) return;
        View v = find(top(), text);
        if (v != null) {
            View target = v;
            // A label inside a clickable layout is not clickable itself, so the walk climbs to the
            // first ancestor that is; it stops at the root view.
            while (!(longTap ? target.isLongClickable() : target.isClickable()) && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            if (longTap) target.performLongClick(); else target.performClick();
            return;
        }
        // With no dialog showing, the text is tried as an options menu title, so tap also reaches
        // menu items; with a dialog showing, it is not.
        if (d == null) {
            menu(text);
            return;
        }
        System.out.println("! nothing shows " + text);
    }

    private boolean tapRow(View v, String text, boolean longTap) {
        if (v.getVisibility() != View.VISIBLE) return false;
        if (v instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) v;
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                View r = row(list, i);
                View hit = find(r, text);
                // A clickable view inside the row other than the row itself, such as a button,
                // gets the click directly; otherwise the row gets an item click or long click
                // through the list.
                if (hit != null && hit != r && (longTap ? hit.isLongClickable() : hit.isClickable())) {
                    if (longTap) hit.performLongClick(); else hit.performClick();
                    return true;
                }
                if (hit != null) {
                    long id = list.getAdapter().getItemId(i);
                    if (longTap) {
                        if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, r, i, id);
                        else list.showContextMenu();
                    } else {
                        list.performItemClick(r, i, id);
                    }
                    return true;
                }
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tapRow(((ViewGroup) v).getChildAt(i), text, longTap)) return true;
            }
        }
        return false;
    }

    /** The options menu that the action bar shows: the activity's own, as Android created it. */
    private MenuBuilder optionsMenu() {
        List<View> bars = new ArrayList<>();
        // Only the current activity's window is searched, so a menu is found only when an
        // ActionMenuView shows one; otherwise the result is null.
        collect(current().getWindow().getDecorView(), ActionMenuView.class, bars);
        for (View bar : bars) {
            if (((ActionMenuView) bar).getMenu() instanceof MenuBuilder) return (MenuBuilder) ((ActionMenuView) bar).getMenu();
        }
        return null;
    }

    private List<MenuItem> menuItems() {
        List<MenuItem> out = new ArrayList<>();
        MenuBuilder menu = optionsMenu();
        if (menu != null) {
            // onPrepareOptionsMenu runs on every call, so item visibility follows the app's
            // current state.
            current().onPrepareOptionsMenu(menu);
            for (int i = 0; i < menu.size(); i++) if (menu.getItem(i).isVisible()) out.add(menu.getItem(i));
        }
        return out;
    }

    private void menu(String title) {
        for (MenuItem item : menuItems()) {
            if (title.contentEquals(item.getTitle())) {
                // The first visible item whose title matches exactly is invoked through the menu
                // builder, as if it had been picked from the bar.
                optionsMenu().performItemAction(item, 0);
                return;
            }
        }
        System.out.println("! no menu item " + title);
    }

    private void select(Spinner spinner, String item) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Each item is compared as String.valueOf of its value, and the first match is
            // selected.
            if (item.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                return;
            }
        }
        System.out.println("! no item " + item);
    }

    private void touch(float x1, float y1, float x2, float y2) {
        View root = top();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        // Coordinates are in pixels of the top root view. A drag from (0, 0) to (100, 0) sends
        // moves at x = 10, 20, ... 100, 20 ms apart, and the up event comes 250 ms after the down.
        for (int i = 1; i <= 10 && (x1 != x2 || y1 != y2); i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE,
                    x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 250, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    /** The back key, down and up, to the showing dialog or else the activity. */
    private void back() {
        // Dialog implements Window.Callback, so a showing dialog receives the key before the
        // activity does.
        Window.Callback target = dialog() != null ? dialog() : current();
        long t = SystemClock.uptimeMillis();
        target.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0));
        target.dispatchKeyEvent(new KeyEvent(t, t + 100, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, 0));
    }

    private void gps(String[] w) {
        // Usage is "gps LAT LON [SPEED [ALTITUDE]]"; accuracy is fixed at 5 m, and both clocks are
        // set to now.
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(Double.parseDouble(w[1]));
        l.setLongitude(Double.parseDouble(w[2]));
        if (w.length > 3) l.setSpeed(Float.parseFloat(w[3]));
        if (w.length > 4) l.setAltitude(Double.parseDouble(w[4]));
        l.setAccuracy(5);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
    }

    private void waitFor(double seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        // Real time passes in 50 ms sleeps; each step runs due tasks and moves the looper clock 50
        // ms, so "wait 1.5" takes about 30 steps, and delayed posts come due roughly as they would
        // on a device.
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    private Bitmap draw(View root) {
        // Bitmap.createBitmap rejects a width or height of 0, so a view that has not been laid out
        // yet is drawn into a 1×1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void shot(String file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the top window, which is the dialog if one shows, as a PNG; a relative path
            // is resolved against the working directory.
            draw(top()).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }

    private void startWithExtras(String[] w) {
        // A class name without a dot gets the milator.view. prefix; every extra is a String, and a
        // word without '=' throws, which run reports with "! ".
        String cls = w[1].contains(".") ? w[1] : "milator.view." + w[1];
        Intent intent = new Intent().setClassName(app, cls);
        for (int i = 2; i < w.length; i++) {
            int eq = w[i].indexOf('=');
            intent.putExtra(w[i].substring(0, eq), w[i].substring(eq + 1));
        }
        start(intent);
    }

    /** Copies FILE onto the shared storage, as a user copies files onto the phone. */
    private void push(String path) throws Exception {
        File f = new File(path);
        // Only the file's name is kept; it lands in the top of shared storage and replaces any
        // file of the same name.
        File to = new File(Environment.getExternalStorageDirectory(), f.getName());
        Files.copy(f.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.out.println("pushed " + to);
    }

    /** Hands a file to the app as a mail attachment does: VIEW of a content: URI. */
    private void open(String path) throws Exception {
        File f = new File(path);
        // The name is encoded into the URI, and the provider gives it back decoded as the display
        // name.
        Uri uri = Uri.parse("content://attachments/" + Uri.encode(f.getName()));
        if (!attachments) {
            Robolectric.setupContentProvider(Attachments.class, "attachments");
            attachments = true;
        }
        // The supplier opens the file again each time the app opens the URI.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(f);
            } catch (java.io.FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        });
        // The intent names ImportFromEmailActivity directly rather than leaving Android to resolve
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri).setClassName(app, "milator.view.ImportFromEmailActivity");
        start(intent);
    }
}
