/*
 * Stand-in for the Android support library's Fragment: the project's pages extend this type, and
 * all of its work is the framework's android.app.Fragment.
 */
package android.support.v4.app;

/**
 * Unlike the library's, this is a framework Fragment.
 */
public class Fragment extends android.app.Fragment {
}
