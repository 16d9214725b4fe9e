// Stand-in in stubs/ for the Carson_Ho SearchView library (scut.carson_ho.searchview), written from the app's calls.
package scut.carson_ho.searchview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A horizontal bar: a back button (child 0) and a search EditText (child 1). */
public class SearchView extends LinearLayout {
    private ICallBack searchCallBack;
    private bCallBack backCallBack;
    private final EditText input;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);

        Button back = new Button(context);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backCallBack != null) {
                    backCallBack.BackAciton();
                }
            }
        });
        addView(back, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        input = new EditText(context);
        input.setSingleLine(true);
        input.setHint("请输入搜索内容");
        input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // the search key, or Enter on a hardware keyboard
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    search();
                    return true;
                }
                return false;
            }
        });
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    private void search() {
        if (searchCallBack != null) {
            searchCallBack.SearchAciton(input.getText().toString());
        }
    }

    public void setOnClickSearch(ICallBack callBack) {
        this.searchCallBack = callBack;
    }

    public void setOnClickBack(bCallBack callBack) {
        this.backCallBack = callBack;
    }
}
