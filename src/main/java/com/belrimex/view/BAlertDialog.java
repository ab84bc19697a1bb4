/*
 * Builds its whole layout in code: a rounded white panel with a centred message, a divider, and a
 * row holding a no button, a vertical divider and a yes button. Each button stays hidden until its
 * setter is called, and the divider between them appears only once both are visible. The setters
 * return the dialog for chaining, and show sizes the window to 80% of the screen width.
 */
package com.belrimex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示框：一段文字，下面“取消”“确定”两个按钮
 */
public class BAlertDialog extends Dialog {

    private final TextView tv_message;
    private final TextView tv_yes;
    private final TextView tv_no;
    private final View v_line;

    /**
     * @param cancelable 能否用返回键或点外面关闭
     */
    public BAlertDialog(Context context, boolean cancelable) {
        super(context);
        // Must run before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);

        tv_message = new TextView(context);
        tv_message.setPadding(dp(20), dp(24), dp(20), dp(24));
        tv_message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv_message.setTextColor(0xFF333333);
        tv_message.setGravity(Gravity.CENTER);
        root.addView(tv_message, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // One pixel high regardless of density, giving a hairline above the buttons.
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout ll_btn = new LinearLayout(context);
        tv_no = button(context, 0xFF666666);
        v_line = new View(context);
        v_line.setBackgroundColor(0xFFDDDDDD);
        tv_yes = button(context, 0xFF3FC3A2);
        // Zero width with weight 1 splits the row equally between the two buttons, and a lone
        // visible button takes the full width because GONE views are skipped.
        ll_btn.addView(tv_no, new LinearLayout.LayoutParams(0, dp(45), 1));
        ll_btn.addView(v_line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        ll_btn.addView(tv_yes, new LinearLayout.LayoutParams(0, dp(45), 1));
        root.addView(ll_btn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // The window's own background would show around the rounded panel, so it is made
        // transparent to keep the corners visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView button(Context context, int color) {
        TextView tv = new TextView(context);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setTextColor(color);
        // Hidden until setYesButton or setNoButton is called, so an unused button takes no space.
        tv.setVisibility(View.GONE);
        return tv;
    }

    private int dp(float dp) {
        // Converts dp to pixels with the dialog's display density and truncates the result; for
        // example, 8dp at density 2 gives 16px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }

    /**
     * @param isHtml 内容按 html 显示
     */
    public BAlertDialog setMessage(String message, boolean isHtml) {
        // Null becomes empty text; with isHtml the message is rendered through Html.fromHtml.
        tv_message.setText(message == null ? "" : isHtml ? Html.fromHtml(message) : message);
        return this;
    }

    /**
     * @param keepShowing 点击后不关闭提示框
     */
    public BAlertDialog setYesButton(String text, final View.OnClickListener listener, final boolean keepShowing) {
        tv_yes.setText(text);
        tv_yes.setVisibility(View.VISIBLE);
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener unless keepShowing is set, in which case the
                // dialog stays open and the listener decides when to close it.
                if (!keepShowing) {
                    dismiss();
                }
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        updateLine();
        return this;
    }

    public BAlertDialog setNoButton(String text, final View.OnClickListener listener) {
        tv_no.setText(text);
        tv_no.setVisibility(View.VISIBLE);
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the yes button, this one always dismisses before calling its listener.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        updateLine();
        return this;
    }

    private void updateLine() {
        // Called after each button setter because visibility has just changed; a lone button needs
        // no separator.
        v_line.setVisibility(tv_yes.getVisibility() == View.VISIBLE && tv_no.getVisibility() == View.VISIBLE ? View.VISIBLE : View.GONE);
    }

    @Override
    public void show() {
        super.show();
        // The width is applied after super.show; for example, a 1080px wide screen gives an 864px
        // wide dialog.
        getWindow().setLayout((int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
