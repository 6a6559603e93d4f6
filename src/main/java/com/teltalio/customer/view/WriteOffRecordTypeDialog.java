/*
 * Drop-down filter dialog that chooses one RecordType: all, success or error. It opens at the top
 * of the window, shifted down by the anchor view's measured height, and highlights the type passed
 * in. Tapping an option changes only the local type, its text colour and the selected states.
 * Confirm passes the current type to the listener and closes the dialog; cancel closes it without
 * telling the listener. onCreate reads both the anchor and the type, and only the five-argument
 * constructor sets them, so show only dialogs built with that constructor.
 */
package com.teltalio.customer.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.teltalio.customer.R;
import com.teltalio.customer.writeoff.RecordType;

public class WriteOffRecordTypeDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    /**
     * Current choice. It starts as the caller's value, changes on each option tap, and is reported
     * only on confirm.
     */
    RecordType type;
    TextView all;
    TextView success;
    TextView error;
    /**
     * Used only for its measured height, which sets the vertical offset.
     */
    View asDropDown;
    private OnCloseListener listener;
    public WriteOffRecordTypeDialog(Context context) {
        super(context);
        this.mContext=context;
    }

    public WriteOffRecordTypeDialog(Context context, int theme,View view,RecordType type,OnCloseListener listener){
        super(context,theme);
        this.mContext = context;
        this.type=type;
        this.asDropDown=view;
        this.listener=listener;
    }

    protected WriteOffRecordTypeDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext=context;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_write_off_type);
        Window win = getWindow();
        win.setGravity(Gravity.TOP);
        WindowManager.LayoutParams wl = win.getAttributes();
        wl.x = 0;
        // With TOP gravity, an anchor measured at 144 px places the dialog 144 px below the top of
        // the window. An anchor that has not been measured yet gives 0.
        wl.y = asDropDown.getMeasuredHeight();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(wl);
        getWindow().setAttributes(wl);
        setCanceledOnTouchOutside(false);
        initView();
    }

    private void initView() {
        all = (TextView) findViewById(R.id.all);
        success= (TextView) findViewById(R.id.success);
        error = (TextView) findViewById(R.id.error);
        success.setOnClickListener(this);
        error.setOnClickListener(this);
        all.setOnClickListener(this);
        findViewById(R.id.confirm).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        // Only the chosen option gets the highlight colour here; the others keep the colours from
        // the layout. A null type would throw in this switch.
        switch (type) {
            case SUCCESS:
                success.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                all.setSelected(false);
                success.setSelected(true);
                error.setSelected(false);
                break;
            case ERROR:
                error.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                all.setSelected(false);
                success.setSelected(false);
                error.setSelected(true);
                break;
            case ALL:
                all.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                all.setSelected(true);
                success.setSelected(false);
                error.setSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Each option case sets type, gives the tapped view the highlight colour, resets the other
        // two to the normal colour, and marks only the tapped view as selected.
        switch (v.getId()){
            case R.id.all:
                type=RecordType.ALL;
                all.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                success.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                error.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                all.setSelected(true);
                success.setSelected(false);
                error.setSelected(false);
                break;
            // The current type is reported even if the user changed nothing; the dialog closes
            // after the listener returns.
            case R.id.confirm:
                if(listener!=null){
                    listener.onClick(this,type);
                }
                dismiss();
                break;
            case R.id.success:
                type=RecordType.SUCCESS;
                success.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                error.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                all.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                success.setSelected(true);
                all.setSelected(false);
                error.setSelected(false);
                break;
            // The listener is not called, so the caller keeps its previous type.
            case R.id.cancel:
                dismiss();
                break;
            case R.id.error:
                type=RecordType.ERROR;
                error.setTextColor(mContext.getResources().getColor(R.color.write_off_color));
                success.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                all.setTextColor(mContext.getResources().getColor(R.color.textcolor_normal));
                all.setSelected(false);
                success.setSelected(false);
                error.setSelected(true);
                break;
        }
    }

    /**
     * Called only from the confirm button, with this dialog and the chosen type.
     */
    public interface OnCloseListener{
        void onClick(Dialog dialog, RecordType type);
    }
}
