/*
 * Shows a full-screen dialog with a title, one text field and OK and Cancel buttons, and passes
 * the outcome to an optional InputListener. The constructor builds the window once. show fills in
 * the texts, input type and click handlers each time before displaying it. OK reports true with
 * the field's current text, Cancel reports false with null, and both dismiss the dialog.
 */
package com.bravara.tvmosaic;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

public class TextInputDialog {
    public interface InputListener {
        void onInput(boolean accepted, String text);
    }

    protected String title;
    protected String okText;
    protected String cancelText;
    protected Context context;

    Dialog dialog;
    InputListener listener = null;

    /**
     * The listener is read at click time, so setInputListener may be called before or after show;
     * with no listener, the buttons only dismiss the dialog.
     */
    OnClickListener okClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText inputLine = (EditText) dialog.findViewById(R.id.input_line);
            if (listener != null)
                listener.onInput(true, inputLine.getText().toString());
            dialog.dismiss();
        }
    };

    OnClickListener cancelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onInput(false, null);
            }
            dialog.dismiss();
        }
    };

    public TextInputDialog(Context context, String title, String okText, String cancelText) {
        this.context = context;
        this.title = title;
        this.okText = okText;
        this.cancelText = cancelText;
        this.dialog = new Dialog(this.context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.text_input_dialog);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Dimming is cleared and replaced by a translucent colour background that fills the
        // full-size window set above.
        window.setBackgroundDrawable(new ColorDrawable(android.support.v4.content.ContextCompat.getColor(this.context, R.color.new_primary_translucent)));
    }
    public void show(int inputType, String initText) {
        CustomTextView titleView = (CustomTextView) dialog.findViewById(R.id.description);
        titleView.setText(title);

        EditText inputLine = (EditText) dialog.findViewById(R.id.input_line);
        // A null initText keeps whatever the field already holds, such as text typed during an
        // earlier show of the same dialog.
        if (initText != null)
            inputLine.setText(initText);
        // inputType takes android.text.InputType values, for example TYPE_CLASS_TEXT.
        inputLine.setInputType(inputType);

        Button button = (Button) dialog.findViewById(R.id.button_ok);
        button.setText(okText);
        button.setOnClickListener(okClickListener);

        button = (Button) dialog.findViewById(R.id.button_cancel);
        button.setText(cancelText);
        button.setOnClickListener(cancelClickListener);

        dialog.show();
    }

    public void setInputListener(InputListener listener) {
        this.listener = listener;
    }
}
