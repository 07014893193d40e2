// Stand-in for the old support library's Fragment, which Maven Central does not serve: the Facebook
// SDK 5.15.3 names it in overloads (ShareDialog.show, FragmentWrapper) that the app never calls, and
// javac needs the type to pick the Activity overload.
package android.support.v4.app;

public class Fragment {
}
