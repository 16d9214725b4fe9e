// Stand-in in stubs/ for the Carson_Ho SearchView library (scut.carson_ho.searchview), written from the app's calls.
package scut.carson_ho.searchview;

/** Called with the typed text when a search is submitted (method name spelled as the app uses it). */
public interface ICallBack {
    void SearchAciton(String string);
}
