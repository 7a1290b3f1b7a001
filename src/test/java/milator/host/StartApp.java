package milator.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/** Starts the app in Robolectric's sandbox and runs an AppSession on it (see README.md). */
public class StartApp {
    public static void main(String[] args) {
        if (args.length > 0) System.setProperty("commands", args[0]);
        // Binds create the app's own services and hand their binders on, as Android does.
        System.setProperty("robolectric.bindRealServices", "true");
        Result result = new JUnitCore().run(AppSession.class);
        result.getFailures().forEach(f -> System.out.println("! " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
