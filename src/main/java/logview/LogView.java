/*
 * LinearLayout that inflates the log_view layout into itself as its content when it is
 * constructed.
 */
package logview;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.eg.international.idr285.R;

public class LogView extends LinearLayout {
    public LogView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.log_view, this, true);

    }
}
