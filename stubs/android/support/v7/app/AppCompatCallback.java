// Stand-in for the support library's android.support.v7.app.AppCompatCallback (the type of the
// callback passed to AppCompatDelegate.create; no method is called).
package android.support.v7.app;

public interface AppCompatCallback {
}
