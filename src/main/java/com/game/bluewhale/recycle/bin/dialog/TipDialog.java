/*
 * Shows a centered popup with a title, a message and one button, all texts given to the
 * constructor. onCreate binds the views and copies the stored strings into them, and clicking the
 * button dismisses the popup.
 */
package com.game.bluewhale.recycle.bin.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.game.bluewhale.recycle.bin.R;
import com.lxj.xpopup.core.CenterPopupView;

public class TipDialog extends CenterPopupView {
    @BindView(R.id.tip_title)
    public TextView tipTitle;

    @BindView(R.id.tip_content)
    public TextView tipContent;

    @BindView(R.id.tip_ok)
    public Button tipOk;
    /**
     * Applied only in onCreate, so changing these afterwards does not update the text on screen.
     */
    private String titleText;
    private String contentText;
    private String okText;
    private final Activity activity;

    public TipDialog(@NonNull Context context, Activity activity, String titleText, String contentText, String btnOkText) {
        super(context);
        this.activity = activity;
        this.titleText = titleText;
        this.contentText = contentText;
        this.okText = btnOkText;
    }

    @Override
    public int getImplLayoutId() {
        return R.layout.dialog_tip;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ButterKnife.bind(this);
        // Must follow ButterKnife.bind, which fills the three view fields.
        applyContent();

    }

    private void applyContent() {
        tipTitle.setText(titleText);
        tipContent.setText(contentText);
        tipOk.setText(okText);
    }
    @OnClick({R.id.tip_ok})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tip_ok:
                dismiss();
                break;
            default:
                break;
        }
        // Runs whatever id arrived, so any click that reaches this method closes the dialog.
        dismiss();
    }
}
