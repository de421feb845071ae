package base.app;

import android.app.Application;

/**
 * The application's base class; Global builds on it.
 */
public class BaseApplication extends Application {
}
