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
    private Button back;
    private EditText input;

    public SearchView(Context context) {
        super(context);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);

        back = new Button(context);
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
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        search();
                    }
                    return true;
                }
                return false;
            }
        });
        input.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode != KeyEvent.KEYCODE_ENTER) {
                    return false;
                }
                // consume both down and up so the editor action does not fire a second time
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    search();
                }
                return true;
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
