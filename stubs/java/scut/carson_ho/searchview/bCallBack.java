// Stand-in in stubs/ for the Carson_Ho SearchView library (scut.carson_ho.searchview), written from the app's calls.
package scut.carson_ho.searchview;

/** Called when the back control is tapped (method name spelled as the app uses it). */
public interface bCallBack {
    void BackAciton();
}
